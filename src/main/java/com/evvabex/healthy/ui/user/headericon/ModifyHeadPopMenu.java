/*
 * Offers a popup for setting a new avatar from the camera or the gallery. The camera item goes
 * through the generated permission dispatcher to showCamera, which makes an output file and starts
 * a capture. The gallery item starts ACTION_PICK and falls back to ACTION_GET_CONTENT.
 * onActivityResult turns the chosen or captured image into a local path and opens SetHeadActivity
 * with it. When that activity returns code 3 with a path, the file is uploaded; on errno 0 the new
 * URL is stored, a UserChangeEvent is posted and RESULT_SUCCESS is returned. fileUri survives
 * recreation through the saved state.
 */
package com.evvabex.healthy.ui.user.headericon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.domain.home.UserChangeEvent;
import com.evvabex.healthy.ui.popmenu.PopMenuBase;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;
import com.yoloho.utils.picuri.PicUriProvider;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 修改头像
 */
@RuntimePermissions
public class ModifyHeadPopMenu extends PopMenuBase {
    /**
     * Each request code tells onActivityResult which sub-activity answered; REQUEST_SET_HEAD marks
     * the answer from SetHeadActivity.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_GET_CONTENT = 1002;
    private static final int REQUEST_TAKE_PHOTO = 1003;
    private static final int REQUEST_SET_HEAD = 1004;
    /**
     * Chooses the file prefix and extension in getOutputMediaFile; any other value gives a null
     * file, and showCamera then finishes.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Set by showCamera before the capture and read back for REQUEST_TAKE_PHOTO, because the
     * camera writes to this Uri rather than returning the image.
     */
    private Uri fileUri; // file url to store image/video

    /**
     * RESULT_SUCCESS goes back to the caller with the local file path under "iocnPath" after an
     * upload with errno 0.
     */
    public final static int RESULT_SUCCESS = 8;
    public final static int RESULT_FAILED = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restored before any result is handled, so a photo result that arrives after recreation
        // still finds its output Uri.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
        addItem(new Item("拍照", BUTTON_STYLE.NORAML,
                new ButtonCallback() {

                    @Override
                    public void onclick() {
                        // Goes through the generated dispatcher, which asks for CAMERA before
                        // calling showCamera.
                        ModifyHeadPopMenuPermissionsDispatcher.showCameraWithPermissionCheck(ModifyHeadPopMenu.this);
                    }
                }));
        addItem(new Item("从相册中选择", BUTTON_STYLE.NORAML, new ButtonCallback() {
            @Override
            public void onclick() {
                pullDownNotFinish();
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (android.content.ActivityNotFoundException e) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ModifyHeadPopMenu.this.startActivityForResult(intent, REQUEST_GET_CONTENT);
                }
            }
        }));
        addItem(new Item("取消", BUTTON_STYLE.RED,
                new ButtonCallback() {
                    @Override
                    public void onclick() {
                        pullDown();
                    }
                }));
    }

    /** 打开系统相机拍照 */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera() {
        pullDownNotFinish();
        // With no camera feature, the menu warns and closes without starting a capture.
        if (!checkCameraHardware(this)) {
            MToastTool.warning("您的手机上没有照相机");
            finish();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Null when the storage folder cannot be made, in which case the menu closes.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            finish();
        }
    }

    /**
     * Answering "允许" makes the dispatcher request the permission; answering "延迟" cancels the
     * request, which the dispatcher reports through the denied handler.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("需要相机的许可来显示相机的预览")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("延迟", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {
        MToastTool.info("相机被拒绝许可,请考虑给予它以进入相机!");
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        MToastTool.info("相机的许可被拒绝了，不再询问授权");
    }

    /**
     * Forwards the grant results so the dispatcher can call showCamera or the denied or never-ask
     * handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModifyHeadPopMenuPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may be in front while this activity is recreated.
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from any sub-activity, SetHeadActivity included, closes the menu.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // Picked images are resolved through the MediaStore DATA column of the first row; a
            // null Uri or null cursor just returns and leaves the menu open.
            final Uri selectedImage = data.getData();
            if (selectedImage == null) {
                return;
            }
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);

            // On KitKat and above an empty DATA value falls back to PicUriProvider.getPath for the
            // same Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TextUtils.isEmpty(picturePath)) {
                picturePath = PicUriProvider.getPath(getApplicationContext(), selectedImage);
            }

            Intent intent = new Intent();
            intent.putExtra("localPath", picturePath);
            intent.setClass(ModifyHeadPopMenu.this, SetHeadActivity.class);
            startActivityForResult(intent, REQUEST_SET_HEAD);
            // The cursor is closed only after SetHeadActivity has been started.
            cursor.close();

        } else if (requestCode == REQUEST_GET_CONTENT && resultCode == RESULT_OK && data != null) {
            // Uri 形如 content:///0/media/external/images/media/638907，取 "///" 之后的部分作为路径；
            // 其他 Uri 经 PicUriProvider 解析
            final Uri uri = data.getData();
            if (uri.toString() != null) {
                // For example, a Uri holding "///" twice splits into three parts, so it also goes
                // to PicUriProvider rather than the "/" + second part rule.
                final String[] strs = uri.toString().split("///");
                String path = strs.length == 2 ? "/" + strs[1] : PicUriProvider.getPath(getApplicationContext(), uri);

                Intent intent = new Intent();
                intent.putExtra("localPath", path);
                intent.setClass(this, SetHeadActivity.class);
                startActivityForResult(intent, REQUEST_SET_HEAD);
            }

        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // A camera result that is neither OK nor CANCELED does nothing here.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setClass(this, SetHeadActivity.class);
                // The capture result carries no image, so the path is rebuilt from the saved
                // fileUri.
                String imagePath = parseOwnUri(fileUri);
                intent.putExtra("localPath", imagePath);
                startActivityForResult(intent, REQUEST_SET_HEAD);

            }
        } else if (requestCode == REQUEST_SET_HEAD && resultCode == 3) {
            // 选择头像
            if (data != null && data.getStringExtra("path") != null && !data.getStringExtra("path").equals("")) {
                // SetHeadActivity must answer with code 3 and a non-empty "path"; any other code
                // from it falls to the final else and closes the menu.
                String url = data.getStringExtra("path");
                uploadUserAvatat(url);
            }
        } else {
            // Also reached by a pick or content result that is not OK or has no data, and it
            // closes the menu.
            finish();
        }

    }


    /**
     * Sends the file as the multipart field "file" with the common headers, then handles the reply
     * in the subscriber below.
     */
    private void uploadUserAvatat(final String userIconPath) {

        HttpParams params = new HttpParams();

        File file = new File(userIconPath);

        params.put("file", file);

        final Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {

                // Any failure toasts and closes without setting a result.
                MToastTool.error("头像上传失败！");

                finish();
            }

            @Override
            public void onNext(JSONObject jsonObject) {

                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno==0) {
                        // Unlike registration, the new icon URL is read from the top level of the
                        // reply, not from a "data" object.
                        Settings.set("user_icon", jsonObject.optString("url"));
                        EventBus.getDefault().post(new UserChangeEvent());

                        Intent intent = new Intent();

                        // The key is spelled "iocnPath", and callers must read it with that exact
                        // spelling.
                        intent.putExtra("iocnPath", userIconPath);

                        setResult(RESULT_SUCCESS, intent);

                        MToastTool.info("恭喜，有了一个新头像~~");

                        finish();
                    }
                }
            }
        };


        // Upload runs on the io scheduler with results on the main thread. Transport errors reach
        // the subscriber through newErrorAction, and other replies go through flatStrResponse.
        OkGo.<String>post(ApiUrlConfig.MY_PROFILE_UPDATE_USERICON_URL)
                .params(params)
                .isMultipart(true)
                .converter(new StringConvert())
                .headers(HttpHeaderTool.getCommonHttpHeaders())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));

    }

    /**
     * For the app's own FileProvider authority, "camera_photos/" is removed from the Uri path. For
     * example, "/camera_photos/Pictures/camera_temp/IMG_1.jpg" becomes
     * "/Pictures/camera_temp/IMG_1.jpg". A file Uri gives its path unchanged, and null gives null.
     */
    private String parseOwnUri(Uri imageuri) {
        if (imageuri == null)
            return null;
        String authority = imageuri.getAuthority();
        if (TextUtils.equals(authority, "com.evvabex.healthy.fileprovider")) {
            File path = new File(imageuri.getPath().replace("camera_photos/", ""));
            return path.getAbsolutePath();
        }
        return imageuri.getPath();
    }

    /**
     * Check if this device has a camera
     */
    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * Create a file Uri for saving an image or video
     */
    private Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        if (file == null)
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "com.evvabex.healthy.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Create a File for saving an image or video
     */
    public static File getOutputMediaFile(int type) {

        // The "camera_temp" folder under the public Pictures directory is created when missing; if
        // it cannot be made, null is returned.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera_temp");
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // Create a media file name
            String timeStamp = String.valueOf(System.currentTimeMillis());

            File mediaFile = null;
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }

            return mediaFile;
        }

        return null;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
