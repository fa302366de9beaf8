package com.galnelia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * 视图工具类
 */
public class MyView {
	
	/**
	 * 
	 * @param view 视图对象
	 * @param allow 允许焦点为真；不允许焦点为假
	 */
	public static void setViewFocusable(View view, boolean allow) {
		view.setFocusable(allow);
		view.setFocusableInTouchMode(allow);
	}

	/**
	 * 获取进度条对话框
	 * @param context 上下文对象
	 * @return 样式为“旋转滚动”的进度条对话框。
	 */
	public static ProgressDialog getProgressDlg(Context context) {
		ProgressDialog progressDlg = new ProgressDialog(context);
		progressDlg.setTitle("");
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.hide();
		return progressDlg;
	}

	public static void setImageView(ImageView imageView, String photoFilePath, int imageViewWidth, int imageViewHeight) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath, bmOptions);

		bmOptions.inSampleSize = calculateInSampleSize(bmOptions , imageViewWidth, imageViewHeight);

		bmOptions.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(photoFilePath, bmOptions);
		imageView.setImageBitmap(bitmap);

	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			//超出屏幕显示的区域，就要设置缩放
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

}
