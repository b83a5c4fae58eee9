/*
 * Drives image picking, camera capture and cropping for an Activity or Fragment, and reports the
 * outcome to a TakePhotoResultCallback. Each entry method stores the state it will need later,
 * such as the output URI and crop options, then starts another screen with a request code.
 * onActivityResult dispatches on that code, turns the returned data into an ImgSelectorResult and
 * passes it through takeResult to the callback. Results are delivered only while compressConfig is
 * null, and each delivery clears the crop and compression state. The output URI and crop options
 * survive recreation only if the host forwards onSaveInstanceState and onCreate.
 */
package com.evvabex.healthy.photochoser.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import com.evvabex.libcore.ui.smart.MContextWrap;

import com.evvabex.healthy.photochoser.TImageUtil;
import com.evvabex.healthy.photochoser.UriParseUtils;
import com.evvabex.healthy.photochoser.constant.CompressConfig;
import com.evvabex.healthy.photochoser.constant.PhotoExceptionType;
import com.evvabex.healthy.photochoser.exceptions.PhotoException;
import com.evvabex.healthy.photochoser.model.CropConfig;
import com.evvabex.healthy.photochoser.model.CropOptions;
import com.evvabex.healthy.photochoser.model.ImageInfo;
import com.evvabex.healthy.photochoser.model.ImgSelectorResult;
import com.evvabex.healthy.photochoser.model.MultipleCrop;
import com.evvabex.healthy.photochoser.permission.PermissionManager;
import com.evvabex.healthy.photochoser.photopicker.SelectedPhotoIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TakePhotoImpl implements ITakePhoto {
	private int targetSdkVersion = 22;
	/**
	 * Where the camera writes its photo or the cropper its result; onActivityResult reads the file
	 * back from here, so it must be set before that screen is started.
	 */
	private Uri outPutUri;
	private Uri tempUri;
	private CropOptions cropOptions;
	private TakePhotoResultCallback resultCallback;
	/**
	 * While this is non-null, takeResult delivers nothing to the callback.
	 */
	private CompressConfig compressConfig;
	private MContextWrap contextWrap;
	/**
	 * Last state given through permissionNotify; while it is WAIT, onPickMultiple starts nothing.
	 */
	private PermissionManager.TPermissionType permissionType;
	/**
	 * Non-null while a batch crop is in progress; crop results then go to cropContinue instead of
	 * straight to the callback.
	 */
	private MultipleCrop multipleCrop;
	/**
	 * Picks the system pickers (true) over the built-in picker (false) in selectPicture;
	 * clearParams resets it to false.
	 */
	private boolean withOtherApp = false;

	/**
	 * Screens are started on the wrapped Activity, or its Fragment if the wrap has one, so the
	 * host must forward onActivityResult to this object.
	 */
	public TakePhotoImpl(Activity activity, TakePhotoResultCallback listener) {
		contextWrap = MContextWrap.of(activity);
		resultCallback = listener;

	}

	/**
	 * 多图选择,进入选择页
	 * 
	 * @param config
	 */
	@Override
	public void onPickMultiple(TakePhotoConfig config) {
		// While permission is still being requested, the call is dropped rather than queued, so
		// the caller must ask again after permissionNotify.
		if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
			return;
		}

		// A null config falls back to nine images, mode 1, no camera and nothing preselected.
		if (config == null) {
			config = TakePhotoConfig.getDefaultConfig();
		}
		SelectedPhotoIntent intent = new SelectedPhotoIntent(contextWrap.getActivity());
		intent.setSelectModel(config.getSelectmodel());
		intent.setShowCarema(config.isShowcarema());
		intent.setMaxTotal(config.getLimit());
		List<ImageInfo> imginfos = config.getDefaultSelectedList();
		// Only the paths are passed to the picker, so other ImageInfo fields of preselected images
		// are not carried over.
		if (imginfos != null && imginfos.size() > 0) {
			ArrayList<String> imagePaths = new ArrayList<>();
			for (ImageInfo info : imginfos){
				imagePaths.add(info.imagePath);
			}
			intent.setSelectedPaths(imagePaths);
		}
		// Request code 1008 routes the chosen paths to the matching case in onActivityResult.
		startActivityForResult(contextWrap, new TIntentWap(intent, 1008));
	}

	/**
	 * 通过文档选择图片
	 */
	@Override
	public void onPickFromDocuments() {
		// Index 0 makes the documents intent the first one tried when system pickers are used.
		selectPicture(0,false);
	}

	@Override
	public void onPickFromGallery() {
		// Index 1 starts with the gallery ACTION_PICK intent when system pickers are used.
		selectPicture(1,false);
	}

	/**
	 * 通过拍照获取图片
	 * 
	 * @param outPutUri
	 *            指定存储路径
	 */

	@Override
	public void onPickFromCapture(Uri outPutUri) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			this.outPutUri = outPutUri;
		}
		else {
			this.outPutUri = outPutUri;
		}
		try {
			// The output URI is stored before starting, so case 1003 can read the captured file
			// from it.
			captureBySafely(contextWrap, new TIntentWap(getCaptureIntent(this.outPutUri), 1003));
		} catch (PhotoException e) {
			// If no camera app resolves, the callback gets a failure with an empty-path image and
			// the exception's message.
			takeResult(ImgSelectorResult.of(new ImageInfo("")), e.getDetailMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onPickMultipleWithCrop(int limit, CropOptions options) {
		// Reuses the defaults with only the limit changed; for example, limit 3 gives up to three
		// images, no camera and nothing preselected.
		TakePhotoConfig config = TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setLimit(limit).build();
		onPickMultiple(config);
		this.cropOptions = options;
	}

	/**
	 * 通过文档选择图片剪切
	 * @param outPutUri
	 * @param options
     */
	@Override
	public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
		cropOptions = options;
		this.outPutUri = outPutUri;
		// As onPickFromGalleryWithCrop: while withOtherApp is false, the built-in single-image picker.
		selectPicture(0,true);
	}

	/**
	 * 通过相册选择图片剪切
	 * @param outPutUri
	 * @param options
     */
	@Override
	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		cropOptions = options;
		this.outPutUri = outPutUri;
		selectPicture(1,true);
	}
	@Override
	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
	}

	/**
	 * 裁剪图片
	 *  @param imageUri
	 * @param outPutUri
	 *            裁剪后的图片地址
	 * @param options
	 */
	@Override
	public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws PhotoException {
		// Stored so the REQUEST_CROP case can read the cropped file and so both are written out by
		// onSaveInstanceState.
		this.outPutUri = outPutUri;
		cropOptions = options;
		this.cropWithOwnApp(contextWrap,imageUri, outPutUri, options);
	}

	@Override
	public void onCrop(MultipleCrop multipleCrop, CropOptions options) throws PhotoException {
	}

	@Override
	public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores exactly the keys written by onSaveInstanceState; multipleCrop, permissionType
		// and withOtherApp are not saved, so a batch crop or a pending permission state is lost on
		// recreation.
		if (savedInstanceState != null) {
			cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
			outPutUri = savedInstanceState.getParcelable("outPutUri");
			tempUri = savedInstanceState.getParcelable("tempUri");
			compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("cropOptions", cropOptions);
		outState.putParcelable("outPutUri", outPutUri);
		outState.putParcelable("tempUri", tempUri);
		outState.putSerializable("compressConfig", compressConfig);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case matches the request code used when the screen was started: 1003 camera, 1004
		// documents, 1008 built-in picker, 1006 gallery, 1001 or REQUEST_CROP the cropper. Any
		// other code is ignored.
		switch (requestCode) {
		case 1003:
			Log.e("tag_photo", "outPutUri = " + outPutUri + " resultCode = " + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				try {
					Log.e("tag_photo", "outPutUri = " + outPutUri);
					// 纠正拍照图片的旋转方向
					TImageUtil.correctImage(contextWrap.getActivity(), outPutUri);
					String picPath = UriParseUtils.getFilePathWithUri(outPutUri, contextWrap.getActivity());
					//把图片保存后声明这个广播事件通知系统相册有新图片到来
					takeResult(ImgSelectorResult.of(new ImageInfo(picPath)));
					// The media scan runs after the callback, so the callback receives the path
					// before the gallery has indexed the file.
					galleryAddPic(contextWrap,picPath);
				} catch (PhotoException e) {
					// When the path can't be resolved from the URI, the raw URI path is reported
					// together with the failure message.
					takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())), e.getDetailMessage());
					e.printStackTrace();
				} catch (Exception e) {
					takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getMessage());
					e.printStackTrace();
				}
			} else {
				Log.e("tag_photo", "resultCallback = " + resultCallback + " resultCode = -1");
				resultCallback.takeCancel();
			}
			break;
		case 1004: // 文档返回
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Uses the documents-specific path resolver for URIs returned by
					// ACTION_GET_CONTENT.
					takeResult(ImgSelectorResult.of(new ImageInfo(UriParseUtils.getFilePathWithDocumentsUri(data.getData(),
							contextWrap.getActivity()))));
				} catch (PhotoException e) {
					// The fallback path here comes from outPutUri, not from the returned data.
					takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())), e.getDetailMessage());
					e.printStackTrace();
				}
			} else {
				resultCallback.takeCancel();
			}
			break;
		case 1008:
			// A null data Intent is treated as a cancel even when the result code is RESULT_OK.
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				ArrayList<String> selectedPaths = data.getStringArrayListExtra(SelectedPhotoIntent.EXTRA_RESULT);
				try
				{
					ArrayList<ImageInfo> images = new ArrayList<>();
					// An empty or missing selection still reaches the callback as an empty list,
					// as a success when no other failure state is set, rather than as a cancel.
					if (selectedPaths != null && selectedPaths.size() > 0)
					{
						int size = selectedPaths.size();
						for (int index = 0; index < size; index++){
							images.add(new ImageInfo(selectedPaths.get(index)));
						}
						takeResult(ImgSelectorResult.of(images));
					}
					else{
						takeResult(ImgSelectorResult.of(images));
					}

				}catch (Exception e){
					takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getMessage());
					e.printStackTrace();
				}
			}
			else
			{
				resultCallback.takeCancel();
			}
			break;
		case 1006: // 相册返回
			if (resultCode == Activity.RESULT_OK) {
				try {
					takeResult(ImgSelectorResult.of(new ImageInfo(UriParseUtils.getFilePathWithUri(data.getData(), contextWrap
							.getActivity()))));
				} catch (PhotoException e) {
					// On failure, the returned URI's raw path is reported with the message.
					takeResult(ImgSelectorResult.of(new ImageInfo(data.getData().getPath())), e.getDetailMessage());
					e.printStackTrace();
				}
			} else {
				resultCallback.takeCancel();
			}
			break;
		case 1001:
		case CropConfig.REQUEST_CROP:
			if (resultCode == Activity.RESULT_OK) {
				// During a batch crop, success moves on to the next image instead of reporting.
				if (this.multipleCrop != null) {
					cropContinue(true);
				} else {
					try {
						String picPath = UriParseUtils.getFilePathWithUri(outPutUri, contextWrap.getActivity());
						ImageInfo image = new ImageInfo(picPath);
						image.setCropped(true);
						takeResult(ImgSelectorResult.of(image));
					} catch (PhotoException e) {
						takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())), e.getDetailMessage());
						e.printStackTrace();
					} catch (Exception e) {
						takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getMessage());
						e.printStackTrace();
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A RESULT_CANCELED that still carries a "data" bitmap extra is treated as a crop:
				// the bitmap is written to outPutUri and counted as success. Without data it
				// counts as a failed batch step or a cancel.
				if (this.multipleCrop != null) {
					if (data != null){
						Bitmap bitmap = data.getParcelableExtra("data");
						TImageUtil.writeToFile(bitmap, outPutUri);
						cropContinue(true);
					}else {
						cropContinue(false);
					}
				} else {
					if (data != null) {
						Bitmap bitmap = data.getParcelableExtra("data");
						TImageUtil.writeToFile(bitmap, outPutUri);
						ImageInfo image = new ImageInfo(outPutUri.getPath());
						image.setCropped(true);
						takeResult(ImgSelectorResult.of(image));
					}else{
						resultCallback.takeCancel();
					}
				}

			} else {
				// Any other result code counts as a failed step in a batch, or as a cancel for a
				// single image.
				if (multipleCrop != null) {
					cropContinue(false);
				} else {
					resultCallback.takeCancel();
				}
			}
			break;
		}
	}


	@Override
	public void permissionNotify(PermissionManager.TPermissionType type) {
		this.permissionType = type;
	}

	/**
	 * Records the outcome for the current image through setCropWithUri, which returns the index
	 * just handled and whether it was the last. If it is not the last, the source and output URIs
	 * at index + 1 are cropped next; for example, after index 0 of three images the cropper opens
	 * for image 1 and outPutUri moves to its output. If it is the last, the whole list is
	 * reported, with a cancel message when the final step failed.
	 */
	private void cropContinue(boolean preSuccess) {
		Map<String, Object> result = this.multipleCrop.setCropWithUri(this.outPutUri, preSuccess);
		int index = (Integer) result.get("index");
		boolean isLast = (Boolean) result.get("isLast");
		if (isLast) {
			if (preSuccess) {
				this.takeResult(ImgSelectorResult.of(this.multipleCrop.getImages()));
			} else {
				this.takeResult(ImgSelectorResult.of(this.multipleCrop.getImages()), this.outPutUri.getPath() + "取消裁剪");
			}
		} else {
			this.outPutUri = this.multipleCrop.getOutUris().get(index + 1);
			this.cropWithOwnApp(contextWrap,this.multipleCrop.getUris().get(index + 1), this.outPutUri, this.cropOptions);
		}

	}


	/**
	 * 从相册、文档选中打开照片
	 */
	private void selectPicture(int default_index, boolean isCrop) {
		// On this branch default_index and isCrop play no part; the result returns through request
		// code 1008 with a limit of one.
		if (!withOtherApp) {
			TakePhotoConfig config = TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setLimit(1).build();
			onPickMultiple(config);
		}else {
			// 调用android系统的文件管理器
			ArrayList<TIntentWap> intentWapList = new ArrayList<>();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			Intent getAlbum = new Intent();
			getAlbum.setAction(Intent.ACTION_PICK);
			getAlbum.setType("image/*");
			// The request code encodes both the source and whether a crop follows: documents 1004
			// or 1005, gallery 1006 or 1007.
			intentWapList.add(new TIntentWap(intent, isCrop ? 1005 : 1004));
			intentWapList.add(new TIntentWap(getAlbum, isCrop ? 1007 : 1006));
			try {
				sendIntentBySafely(contextWrap, intentWapList, default_index, isCrop);
			} catch (PhotoException e) {
				takeResult(ImgSelectorResult.of(new ImageInfo("")), e.getDetailMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安全打开
	 * 
	 * @param list
	 * @param default_index
	 */
	public void sendIntentBySafely(MContextWrap contextWrap, List<TIntentWap> list, int default_index, boolean isCrop)
			throws PhotoException {
		// Recursion ends here once every intent from default_index on has failed to resolve. For
		// example, with two intents and index 0, an unresolved first intent leads to index 1, and
		// an unresolved second leads to index 2, which throws.
		if (default_index + 1 > list.size()) {
			throw new PhotoException(isCrop ? PhotoExceptionType.TYPE_NO_MATCH_PICK_INTENT
					: PhotoExceptionType.TYPE_NO_MATCH_CROP_INTENT);
		} else {
			TIntentWap tIntentWap = list.get(default_index);
			final List<ResolveInfo> states = contextWrap.getActivity().getPackageManager().queryIntentActivities(tIntentWap.getIntent(),
					PackageManager.GET_RESOLVED_FILTER);
			if (states.isEmpty()) {
				sendIntentBySafely(contextWrap, list, default_index + 1, isCrop);
			} else {
				startActivityForResult(contextWrap, tIntentWap);
			}
		}
	}

	public void startActivityForResult(MContextWrap contextWrap, TIntentWap tIntentWap) {
		if (contextWrap != null) {
			// Starting from the Fragment makes the result arrive in the Fragment's
			// onActivityResult rather than the Activity's; a null wrap starts nothing.
			if (contextWrap.getFragment() != null) {
				contextWrap.getFragment().startActivityForResult(tIntentWap.getIntent(), tIntentWap.getRequestCode());
			} else {
				contextWrap.getActivity().startActivityForResult(tIntentWap.getIntent(), tIntentWap.getRequestCode());
			}
		}
	}

	/**
	 * 调用系统照相机测试
	 */

	public void captureBySafely(MContextWrap contextWrap, TIntentWap tIntentWap) throws PhotoException {
		// Checks that some camera app resolves the intent before starting it, since starting an
		// intent nothing can handle throws ActivityNotFoundException.
		final List<ResolveInfo> states = contextWrap.getActivity().getPackageManager().queryIntentActivities(tIntentWap.getIntent(),
				PackageManager.GET_RESOLVED_FILTER);
		if (states.isEmpty())
			throw new PhotoException(PhotoExceptionType.TYPE_NO_CAMERA);
		else {
			startActivityForResult(contextWrap, tIntentWap);
		}
	}

	public static Intent getCaptureIntent(Uri outPutUri) {
		final Intent intent = new Intent();
		// EXTRA_OUTPUT makes the camera write the full-size photo to the given URI instead of
		// returning a thumbnail in the result.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
		return intent;
	}


	public void galleryAddPic(MContextWrap contextWrap,String mCurrentPhotoPath){
		// On API 19 and above the new file is scanned. Below that, a directory path triggers a
		// mounted-storage rescan and a file path a single-file scan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String [] paths = new String[]{mCurrentPhotoPath};
			MediaScannerConnection.scanFile(contextWrap.getActivity(), paths, null, null);
		}else {
			File f = new File(mCurrentPhotoPath);
			if (f.isDirectory()) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
				intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
				intent.setData(Uri.fromFile(Environment .getExternalStorageDirectory()));
				contextWrap.getActivity().sendBroadcast(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(f);
				intent.setData(uri);
				contextWrap.getActivity().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Results are passed on only while compressConfig is null; otherwise they are dropped here.
	 * When msg is given, its first entry is the failure message.
	 */
	private void takeResult(ImgSelectorResult result, String... msg) {
		if (compressConfig == null) {
			handleTakeCallBack(result, msg);
		}
	}

	private void handleTakeCallBack(ImgSelectorResult tResult, String... msg) {

		if (resultCallback == null) {
			// With no callback this returns before clearParams, so the crop and compression state
			// stay set.
			return;
		}
		// Checks run in this order: an explicit message wins, then a failed batch crop, then
		// per-image compression state, else success. For example, handleTakeCallBack(result, "x")
		// reports takeFail with "x" whatever the other state is.
		if (msg.length > 0) {
			resultCallback.takeFail(tResult, msg[0]);
		} else if (multipleCrop != null && multipleCrop.hasFailed) {
			resultCallback.takeFail(tResult, "图片裁剪失败");
		} else if (compressConfig != null) {
			boolean hasFailed = false;
			// A single null or uncompressed image fails the whole result.
			for (ImageInfo image : tResult.getImages()) {
				if (image == null || !image.isCompressed()) {
					hasFailed = true;
					break;
				}
			}
			if (hasFailed) {
				resultCallback.takeFail(tResult, "图片压缩失败");
			} else {
				resultCallback.takeSuccess(tResult);
			}
		} else {
			resultCallback.takeSuccess(tResult);
		}
		// Clearing after every delivery keeps options from one request out of the next; outPutUri
		// and tempUri are kept.
		clearParams();
	}

	/**
	 * Chooses the crop shape by the first positive product: aspect ratio, then maximum output
	 * size, then square. For example, aspect 4×3 gives 12 > 0, so the aspect is used; aspect 0×0
	 * with output 800×600 gives a maximum size of 800×600; all zeros give a square. Null options
	 * start nothing, so no crop result comes back.
	 */
	public static void cropWithOwnApp(MContextWrap contextWrap, Uri imageUri, Uri outPutUri, CropOptions options) {

		if (options == null) {
			return;
		}
        if (options.getAspectX() * options.getAspectY() > 0) {
            if (contextWrap.getFragment() != null) {
                CropConfig.of(imageUri, outPutUri).withAspect(options.getAspectX(), options.getAspectY())
                        .withToActivity(options.getTargetClass())
                        .start(contextWrap.getActivity(), contextWrap.getFragment());
            } else {
                CropConfig.of(imageUri, outPutUri).withAspect(options.getAspectX(), options.getAspectY())
                        .withToActivity(options.getTargetClass())
                        .start(contextWrap.getActivity());
            }
        } else if (options.getOutputX() * options.getOutputY() > 0) {
            if (contextWrap.getFragment() != null) {
                CropConfig.of(imageUri, outPutUri).withMaxSize(options.getOutputX(), options.getOutputY())
                        .withToActivity(options.getTargetClass())
                        .start(contextWrap.getActivity(), contextWrap.getFragment());
            } else {
                CropConfig.of(imageUri, outPutUri).withMaxSize(options.getOutputX(), options.getOutputY())
                        .withToActivity(options.getTargetClass())
                        .start(contextWrap.getActivity());
            }
        } else {
            if (contextWrap.getFragment() != null) {
                CropConfig.of(imageUri, outPutUri).asSquare()
                        .withToActivity(options.getTargetClass())
                        .start(contextWrap.getActivity(), contextWrap.getFragment());
            } else {
                CropConfig.of(imageUri, outPutUri).asSquare()
                        .withToActivity(options.getTargetClass())
                        .start(contextWrap.getActivity());
            }
        }

	}

	/**
	 * Called after each delivery; permissionType and the URIs persist across requests.
	 */
	private void clearParams() {
		compressConfig = null;
		cropOptions = null;
		multipleCrop = null;
		withOtherApp = false;
	}

}
