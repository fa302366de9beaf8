/*
 * An activity that shoots one photo, shows it, and returns its file path to the caller. Optional
 * extras src, width, height and quality set where the picture goes, the size it is scaled to and
 * its JPEG quality. The camera is opened 200 ms after onResume and released in onPause, and
 * mIsPreview tracks whether a preview is running so initCamera and resetCamera can be called
 * repeatedly. Save returns RESULT_OK with src, Cancel returns RESULT_CANCELED, and Delete goes
 * back to the live preview.
 */
package com.braroria.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroria.jcz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照公用类
 */
public class MyCameraPic extends Activity implements Callback {
	// 记录TAG
	private static String TAG = "MyCamera";
	// 暂存快速双击操作判断的时间
	private static long lastClickTime;

	private ImageView mImageView;
	private LinearLayout mSurLayout;
	private LinearLayout mImgLayout;
	private TextView mShootPic;
	private TextView mSavePic;
	private TextView mDeletePic;
	private TextView mCancel;

	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True only between a successful startPreview in initCamera and stopPreview in resetCamera;
	 * takePicture requires it, and initCamera does nothing while it is set.
	 */
	private boolean mIsPreview = false;

	// 传过来的临时存放路径
	private String mTempPicSrc = null;
	// 传过来的照片宽度
	private int mPicWidth = 320;
	// 传过来的照片高度
	private int mPicHeight = 240;
	// 传过来的照片质量
	private int mPicQuality = 65;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// 判断存储卡是否就绪
		if (!checkSDCard()) {
			showMsg("存储卡不存在");
		}
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("src")) {
				mTempPicSrc = intent.getStringExtra("src");
			}
			if (mTempPicSrc == null || mTempPicSrc.length() <= 0) {
				// An empty or absent src falls back to this name; getSDPath gives an empty prefix
				// when storage is not mounted, leaving the bare name camera_temp.jpg.
				mTempPicSrc = getSDPath() + "camera_temp.jpg";
			}
			// 参数提取
			if (intent.hasExtra("width")) {
				mPicWidth = intent.getIntExtra("width", mPicWidth);
			}
			if (intent.hasExtra("height")) {
				mPicHeight = intent.getIntExtra("height", mPicHeight);
			}
			if (intent.hasExtra("quality")) {
				mPicQuality = intent.getIntExtra("quality", mPicQuality);
			}
		}
		// Only views and listeners are bound here; the camera is opened later, from onResume.
		setCameraPriview();
		setCamareControl();
	}

	protected void onResume() {
		super.onResume();
		// The camera is opened 200 ms after resume, and the shoot button is enabled only after
		// initCamera has run.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initCamera();
				mShootPic.setEnabled(true);
			}
		}, 200);
	}

	protected void onPause() {
		try {
			resetCamera();
			// If opening failed, mCamera is null, so release throws; the catch only logs it, so
			// super.onPause still runs.
			mCamera.release();
			mCamera = null;
		} catch (Exception ex) {
			Log.e(TAG, "onPause->" + ex.getMessage());
		}
		super.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 预览区域设置
	 */
	private void setCameraPriview() {
		mImageView = (ImageView) findViewById(R.id.imgPriveiw);
		mSurLayout = (LinearLayout) findViewById(R.id.llSurfaceView);
		mImgLayout = (LinearLayout) findViewById(R.id.llImageView);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer surface type, which older Android versions need for a camera preview.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 按钮区域设置
	 */
	private void setCamareControl() {
		mShootPic = (TextView) findViewById(R.id.tvShoot);
		mSavePic = (TextView) findViewById(R.id.tvSave);
		mDeletePic = (TextView) findViewById(R.id.tvDelete);
		mCancel = (TextView) findViewById(R.id.tvCancel);
		mShootPic.setOnClickListener(mControlCameraClickListener);
		mSavePic.setOnClickListener(mControlCameraClickListener);
		mDeletePic.setOnClickListener(mControlCameraClickListener);
		mCancel.setOnClickListener(mControlCameraClickListener);
	}

	/**
	 * 初始化照相机
	 */
	private void initCamera() {
		// The camera is opened only when no preview runs and none is held; a failed open leaves
		// mCamera null, so the next block is skipped.
		if (!mIsPreview) {
			try {
				if (mCamera == null) {
					mCamera = Camera.open();
				}
			} catch (Exception ex) {
				Log.e(TAG, "initCamera->open->" + ex.getMessage());
			}
		}
		if (mCamera != null && !mIsPreview) {
			try {
				Log.i(TAG, "initCamera->inside the camera");
				mCamera.setPreviewDisplay(mSurfaceHolder);
				Camera.Parameters parameters = mCamera.getParameters();
				// JPEG format so jpegCallback receives compressed bytes that BitmapFactory can
				// decode.
				parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				mIsPreview = true;
				Log.i(TAG, "initCamera->startPreview");
			} catch (Exception ex) {
				// Any failure while configuring releases and clears the camera, so the next
				// initCamera opens a fresh one.
				mCamera.release();
				mCamera = null;
				Log.e(TAG, "initCamera->startPreview->" + ex.getMessage());
			}
		}
	}

	/**
	 * 拍摄一张照片
	 */
	private void takePicture() {
		if (mCamera != null && mIsPreview) {
			// The shutter and raw callbacks are empty; only jpegCallback acts on the image.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	/**
	 * 重置照相机
	 */
	private void resetCamera() {
		// Does nothing unless a preview runs, so onPause, surfaceDestroyed and the picture
		// callback can all call it in any order.
		if (mCamera != null && mIsPreview) {
			mCamera.stopPreview();
			Log.i(TAG, "resetCamera->stopPreview");
			mIsPreview = false;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera stays held until onPause releases it.
		resetCamera();
	}

	// 拍照快门开始
	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	// 原始照片数据
	private PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	// 照片处理（获取数据）
	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				if (data != null && data.length > 0) {
					Log.i(TAG, "准备获取照片");
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel instead of 4, so a 2048×1536 capture decodes
					// to about 6 MB rather than 12 MB before scaling.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
							data.length, opt);
					// The image is scaled to exactly the requested size whatever its aspect ratio,
					// with filtering on: a 2048×1536 frame becomes 320×240 by default.
					bm = Bitmap.createScaledBitmap(bm, mPicWidth, mPicHeight,
							true);
					Log.i(TAG, "Bitmap对象创建完成");
					// FileOutputStream truncates any existing file at mTempPicSrc, so each shot
					// replaces the previous one.
					File myCaptureFile = new File(
							mTempPicSrc);
					Log.i(TAG, "File对象创建完成");
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, mPicQuality, bos);
						bos.flush();
					} finally {
						// Closing in finally releases the file handle even when compress or flush
						// throws.
						bos.close();
					}
					Log.i(TAG, "BufferedOutputStream对象创建完成");

					mImageView.setImageBitmap(bm);
					Log.i(TAG, "ImageView预览完成");
					// Taking a picture stops the preview on its own while mIsPreview is still
					// true, so resetCamera clears the flag and initCamera restarts the preview for
					// a retake after Delete.
					resetCamera();
					initCamera();
					mSurLayout.setVisibility(View.INVISIBLE);
					mImgLayout.setVisibility(View.VISIBLE);
					mSavePic.setVisibility(View.VISIBLE);
					mDeletePic.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				Log.e(TAG, "onPictureTaken->" + ex.getMessage());
				// On failure the preview restarts and the shoot button shows again so the user can
				// retry.
				resetCamera();
				initCamera();
				mShootPic.setVisibility(View.VISIBLE);
			} finally {
				Log.i(TAG, "完成获取照片");
			}
		}
	};

	// 按钮控制
	private final OnClickListener mControlCameraClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 快速双击判断
			if (isFastDoubleClick()) {
				return;
			}
			int vId = v.getId();
			if (mShootPic.getId() == vId) {
				try {
					if (checkSDCard()) {
						// The button is hidden so a second shot cannot start while one is in
						// progress; Delete or a failed capture shows it again.
						mShootPic.setVisibility(View.INVISIBLE);
						takePicture();
					} else {
						showMsg("存储卡不存在");
					}
				} catch (Exception ex) {
					Log.e(TAG,
							"mControlCameraClickListener->mShootPic->"
									+ ex.getMessage());
				}
			} else if (mSavePic.getId() == vId) {
				Intent intent = new Intent();
				// The Save button is made visible only after jpegCallback has written the file, so
				// the returned path points to the current shot.
				intent.putExtra("src", mTempPicSrc);
				setResult(RESULT_OK, intent);
				finish();
			} else if (mDeletePic.getId() == vId) {
				// Views are switched back only; the file at mTempPicSrc stays on disk until the
				// next shot overwrites it.
				mSurLayout.setVisibility(View.VISIBLE);
				mImgLayout.setVisibility(View.INVISIBLE);
				mShootPic.setVisibility(View.VISIBLE);
				mSavePic.setVisibility(View.INVISIBLE);
				mDeletePic.setVisibility(View.INVISIBLE);
			} else if (mCancel.getId() == vId) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	/**
	 * 提示信息
	 * 
	 * @param msg
	 *            消息内容
	 */
	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}

	/**
	 * 判断是否有存储卡
	 * 
	 * @return bool 存储卡是否存储
	 */
	private boolean checkSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取存储卡路径
	 * 
	 * @return String 存储卡路径
	 */
	private String getSDPath() {
		// The trailing slash lets a file name be appended directly.
		return checkSDCard() ? Environment.getExternalStorageDirectory()
				.getPath() + "/" : "";
	}

	/**
	 * 判断是否是快速双击
	 * 
	 * @return bool 是否是快速双击
	 */
	private static boolean isFastDoubleClick() {
		// uptimeMillis counts from boot and is unaffected by wall-clock changes.
		long currentTime = SystemClock.uptimeMillis();
		long temp = currentTime - lastClickTime;
		// For example, a click at 1000 ms is stored; a click at 1500 gives 500 and is ignored
		// without updating the time; a click at 1900 gives 900 and is accepted. lastClickTime is
		// static, so it is shared across instances.
		if (0 < temp && temp < 800) {
			return true;
		} else {
			lastClickTime = currentTime;
			return false;
		}
	}
}
