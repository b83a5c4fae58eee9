/*
 * Lets the user choose a square region of a local image and save it as a head icon. onCreate shows
 * a loading dialog and calls init, which decodes the image named by the "localPath" extra and
 * finishes the activity if the image is missing, too large to decode or too small. After a delay
 * the handler computes where the image sits inside root and a centred square selection, stores
 * them in static fields and reveals the overlay and buttons. Rotating rebuilds the bitmap and
 * recomputes those values; confirming maps the selection to bitmap pixels on a worker thread,
 * saves a JPEG and returns its path with result code 3.
 */
package com.evvabex.healthy.ui.user.headericon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.views.dialog.LoadingDialog;
import com.evvabex.libcore.database.Settings;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.images.MPhotoTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public  class SetHeadActivity extends Main implements OnClickListener {
	/**
	 * Assigned STORAGE_DIRECTORY in createCutImg before saveMyBitmap runs; saveMyBitmap builds
	 * every path from it.
	 */
	public static String CUTIMG_DIR = "";
	public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/evvabex/healthy/groupicon/";
	/**
	 * Minimum side in pixels: isFit rejects smaller bitmaps, and rotation is refused while the
	 * image view is shorter than this.
	 */
	public static final int minWidth = 100;
	public static final String CUTIMG_KEY = "cutimg_key";
	public static final String ISSET_CUTIMG = "isset_cutimg";
	public static final int CUT_OK = 22222;
	/**
	 * Width-to-height ratio of the decoded bitmap, set in creatBit.
	 */
	public static double ROOT_PERCENT = 1.0;

	/**
	 * Its measured size is the coordinate space for the limit and start values.
	 */
	private RelativeLayout root;
	/**宽度*/
	public  static int width = 0;
	/**高度*/
	public  static int height = 0;
	/**开始横坐标*/
	public static int startX = 0;
	/**开始竖坐标*/
	public static int startY = 0;
	/**开始宽度*/
	public static int startWidth = 0;
	/**开始高度*/
	public static int startHeight = 0;

	/** 限制 横坐标*/
	public static int limitX=0;
	/** 限制 竖坐标*/
	public static int limitY=0;
	/** 限制 宽*/
	public static int limitW=minWidth;
	/** 限制 高*/
	public static int limitH=minWidth;
	private SelectImgView bgImg;
	private ImageView rotateLeftBtn;
	private ImageView rotateRightBtn;

	private ImageView selectImg;
	private Matrix matrix;
	/**
	 * Replaced by each rotation; createCutImg crops from whatever it holds at that moment.
	 */
	private Bitmap bitmap;
	private ImageView okButton;
	private ImageView cancelButton;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.titleTxt)).setText("编辑头像");
		findViewById(R.id.goBackBtn).setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		selectImg = findViewById(R.id.selectImg);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built while the activity is constructed, so messages sent from the worker threads are
	 * handled on that thread's looper.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Dispatches on arg1: 1 shows the selection box, 101 the crop toast.
			switch(msg.arg1){
				case 1 :
					getStartValues();
					bgImg.setVisibility(View.VISIBLE);
					bgImg.setValues();
					bgImg.invalidate();
					addBtn();
					loadingDialog.dismiss();
					break;
				case 101 :
					MToastTool.info("裁剪图片");
					break;
			}
			return false;
		};
	});

	/**
	 * Finds the rectangle the image occupies inside root and a centred square selection. Example:
	 * root 1080x1920 with a 600x800 bitmap takes the last branch, so limit is 600x800 at (240,560)
	 * and the square of side 600 starts at (240,660).
	 */
	private void getStartValues() {
		height=root.getHeight();
		width=root.getWidth();

		double bitPer=this.bitmap.getWidth()*1.0/this.bitmap.getHeight();
		double rootPer=root.getWidth()*1.0/root.getHeight();

		boolean isVertical=false;

		// An image at least as wide as root and relatively wider fills the width and is centred
		// vertically.
		if (this.bitmap.getWidth()>=root.getWidth()&&bitPer>rootPer) {
			limitW=root.getWidth();
			limitY=(int) ((root.getHeight()-(limitW/bitPer))/2);
		}else if (bitPer<rootPer&&this.bitmap.getHeight()>root.getHeight()) {
			limitW=(int) (root.getHeight()*bitPer);
			limitY=0;
			isVertical=true;
		}else {
			limitW=this.bitmap.getWidth();
			limitY=(root.getHeight()-this.bitmap.getHeight())/2;
		}
		limitH=(int) (limitW/bitPer);
		limitX=(root.getWidth()-limitW)/2;

		// The square's side is the shorter side of the image rectangle, so the selection starts
		// inside the image.
		if (limitW>limitH) {
			startWidth=limitH;
			startHeight=limitH;
		}else {
			startWidth=limitW;
			startHeight=limitW;
		}

		// The three branches all centre the square in root.
		if (limitW==root.getWidth()) {
			startX=(root.getWidth()-startWidth)/2;
			startY=(root.getHeight()-startHeight)/2;
		}else if (isVertical) {
			startX=(int) ((root.getWidth()-startWidth)/2.0);
			startY=(int) ((root.getHeight()-startHeight)/2.0);
		}else {
			startX=(int) ((root.getWidth()-startWidth)/2.0);
			startY=(int) ((root.getHeight()-startHeight)/2.0);
		}
	}
	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes pixels with a
	 * sample size of width / 600. Widths under 600 decode at full size; a 2400-pixel width gives
	 * inSampleSize 4.
	 */
	private void creatBit() {
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap =null;
		}
		String pathString = getIntent().getStringExtra("localPath");
		final Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathString, opts);
		int sampleSize = 0;
		if (opts.outWidth >= 600) {
			sampleSize = opts.outWidth / 600;
		}
		opts.inJustDecodeBounds = false;
		if (sampleSize > 0) {
			opts.inSampleSize = sampleSize;
		}

		this.bitmap = BitmapFactory.decodeFile(pathString, opts);
		// When MPhotoTool reports a non-zero degree, the bitmap is replaced with the result of
		// rotaingBitmap.
		int degree = MPhotoTool.readPictureDegree(pathString);
		if (degree != 0) {
			bitmap = MPhotoTool.rotaingBitmap(degree, bitmap);
		}
		if (this.bitmap != null) {
			// 图片宽高比
			ROOT_PERCENT = 1.0 * this.bitmap.getWidth() / this.bitmap.getHeight();

			// isFit already toasts and finishes on failure.
			if (!isFit()) {
				return;
			}

			selectImg.setImageBitmap(bitmap);

			// getStartValues reads root's measured size, which is zero before layout, so the
			// selection is set up only after a 3-second pause on a worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.arg1 = 1;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			MToastTool.warning("格式有问题，请重新选择");
			finish();
		}
	}


	/**
	 * The image is decoded only for a non-empty "localPath"; an OutOfMemoryError during decoding
	 * ends the activity.
	 */
	private void init() {
		bgImg=findViewById(R.id.selectBgImg);
		root=findViewById(R.id.root);
		cancelButton = findViewById(R.id.rotateCancleBtn);
		okButton=findViewById(R.id.rotateOkBtn); //确定
		rotateLeftBtn = findViewById(R.id.rotateLeftBtn);
		rotateRightBtn = findViewById(R.id.rotateRightBtn);
		if (getIntent().getStringExtra("localPath") != null&&!getIntent().getStringExtra("localPath").equals("")) {
			try {
				creatBit();
			} catch (OutOfMemoryError e) {
				MToastTool.warning("图片太大");
				finish();
			}
		}else {
			MToastTool.warning("选择图片失败");
			finish();
		}
	}

	private void rotateLeft() {
		if (selectImg.getHeight()< minWidth) {
			MToastTool.warning("图片不够高，不能旋转");
		}else {
			// bitH holds the source width and bitW its height, so the whole source is covered; the
			// -90 degree matrix produces a bitmap with swapped dimensions.
			int bitW = this.bitmap.getHeight();
			int bitH = this.bitmap.getWidth();
			matrix = new Matrix();
			matrix.setRotate(-90);

            try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitH, bitW, matrix,	true);
				selectImg.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same as rotateLeft with a +90 degree rotation.
	 */
	private void rotateRight() {
		if (selectImg.getHeight()< minWidth) {
			MToastTool.warning("图片不够高，不能旋转");
		}else {
			int bitW = this.bitmap.getHeight();
			int bitH = this.bitmap.getWidth();
			matrix = new Matrix();
			matrix.setRotate(90);
			try {
                 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitH, bitW, matrix,	true);
				selectImg.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Called from handler case 1, so the buttons appear only once the start values exist.
	 */
	private void addBtn() {

		rotateLeftBtn.setVisibility(View.VISIBLE);
		rotateRightBtn.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);

		rotateLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The aspect ratio changed, so the image rectangle and selection are recomputed
				// and redrawn.
				rotateLeft();
				getStartValues();
				bgImg.setValues();
				bgImg.invalidate();
			}
		});
		rotateRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateRight();
				getStartValues();
				bgImg.setValues();
				bgImg.invalidate();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cropping and saving run off the UI thread. The toast is posted through the
				// handler (arg1 101).
				new Thread(new Runnable() {
					public void run() {
						try {
							okButton.setClickable(false);
							// what 0 and arg1 101, so the handler shows the crop toast on its own
							// thread.
							handler.sendMessage(handler.obtainMessage(0, 101, 0));
							createCutImg();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
	}

	/**
	 * Both sides must be at least minWidth; a 120x80 bitmap gets the height warning and the
	 * activity finishes.
	 */
	private boolean isFit() {
		boolean isFit = false;
		if (minWidth > this.bitmap.getWidth() && minWidth > this.bitmap.getHeight()) {
			MToastTool.warning("图片不够大哦，亲");
			finish();
		} else if (minWidth > this.bitmap.getWidth()) {
			MToastTool.warning("图片不够宽哦，亲");
			finish();
		} else if (minWidth > this.bitmap.getHeight()) {
			MToastTool.warning("图片不够高哦，亲");
			finish();
		}else {
			isFit = true;
		}
		return isFit;
	}


	/**
	 * 按选框裁出方形头像并保存
	 */
	private void createCutImg() {
		Bitmap outBt = null;

		// Converts the selection from root coordinates to bitmap pixels by subtracting the image
		// origin and scaling by the bitmap-to-displayed ratio. With the example from
		// getStartValues, startX 240 and limitX 240 give x = 0. It reads SelectImgView's static
		// fields, not this class's.
		int x = bitmap.getWidth() * (SelectImgView.startX - limitX) / limitW;
		int y = bitmap.getHeight() * (SelectImgView.startY - limitY) / limitH;
		int width = bitmap.getWidth() * SelectImgView.startWidth / limitW;
		int height = bitmap.getHeight() * SelectImgView.startHeight / limitH;



		try {
			outBt = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas canvas = new Canvas(outBt);
			// A source square with side twice the radius, the shorter side rounded down to an even
			// number, is drawn at the top-left of outBt.
			int radius = (int) (Math.min(width, height)/ 2f);
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			canvas.drawBitmap(this.bitmap, new Rect(x, y, x + radius * 2, y + radius * 2), new Rect(0, 0, radius * 2, radius * 2),
					paint);


		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			CUTIMG_DIR =  SetHeadActivity.STORAGE_DIRECTORY;
			// The millisecond timestamp in the name keeps each save distinct.
			String fileName = System.currentTimeMillis() + "headicon.jpeg";
			saveMyBitmap(outBt,fileName);

			Intent intent = new Intent();
			intent.putExtra("path",CUTIMG_DIR + fileName);
			// The caller receives result code 3 with the saved file's full path under "path".
			setResult(3,intent);
			this.bitmap = null;
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			MToastTool.error("请重试");
		}

	}




	public void saveMyBitmap(Bitmap mBitmap,String bitName)  throws IOException {
		// Nothing is written unless external storage is mounted; otherwise, and when writing fails, it
		// throws, so that no path is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


			// 创建
			File rootFile = new File(CUTIMG_DIR);
			// 如果 文件夹 不存在 就创建文件夹 目录
			if (!rootFile.exists())
				rootFile.mkdirs();

			// The file is created before the old icon is deleted and before the pixels are
			// written.
			File f = new File( CUTIMG_DIR+bitName);
			f.createNewFile();
			// 每次加载的时候 首先删除 以前的 图片
			try {
				// The previous icon's name comes from Settings under CUTIMG_KEY; failing to delete
				// it does not stop the save.
				if(Settings.get(CUTIMG_KEY) != null && !Settings.get(CUTIMG_KEY).equals("")){
					File delFile = new File(CUTIMG_DIR+Settings.get(CUTIMG_KEY)+ ".jpeg");
					if (delFile.exists())
						delFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/* 保存截图 */
			try {
				FileOutputStream fOut = new FileOutputStream(f);
				// JPEG at quality 30 keeps the icon file small.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
				fOut.flush();
				fOut.close();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				throw new IOException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			throw new IOException("external storage not mounted");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}


	/**
	 * Only the title bar's back button is routed here; the editing buttons get their own listeners
	 * in addBtn.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goBackBtn:
				finish();
				break;
		}
	}
}
