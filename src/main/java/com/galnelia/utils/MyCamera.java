/*
 * Static helpers that build Intents for the system camera and crop screens and re-encode photo
 * files as JPEG. getIntent and getCropIntent only prepare Intents, so the caller must start them
 * and handle the result. Each returns null for a blank file name. The two compress methods read a
 * source file, shrink it either by subsampling or by exact scaling, and write a JPEG to the
 * destination path, closing the stream through closeQuietly.
 */
package com.galnelia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyCamera extends Activity {

	// 获取调用摄像机的Intent
	public static Intent getIntent(String imgFileName) {
		Intent intent = null;
		// A null or whitespace-only name yields null rather than an Intent, so callers must check
		// before starting an activity.
		if(imgFileName != null && !imgFileName.trim().equals("")) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 创建Intent，用于启动手机摄像头
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgFileName)));
		}
		return intent;
	}
	
	// 获取裁剪图片的Intent（大小单位是像素），文件不存在时返回null
	public static Intent getCropIntent(String imgFileName, int crop_aspectX, int crop_aspectY, int output_outputX, int output_outputY) {
		Intent intent = null;
		if(imgFileName != null && !imgFileName.trim().equals("")) {
			File file = new File(imgFileName); 
			// Cropping needs an existing file, so a missing file also returns null.
			if(file.exists()) {
				// 指定照片裁剪路径
				Uri uri = Uri.fromFile(file);
				
				// 创建Intent，用于启动裁剪图片的功能
				intent = new Intent("com.android.camera.action.CROP");
		        intent.setDataAndType(uri, "image/*");
		        intent.putExtra("crop", "true");
		        // 截图框的宽和高的比例
		        intent.putExtra("aspectX", crop_aspectX);
		        intent.putExtra("aspectY", crop_aspectY);
		        // 图片剪切的宽和高（截取实际像素）
		        intent.putExtra("outputX", output_outputX);
		        intent.putExtra("outputY", output_outputY);
		        intent.putExtra("scale", true);
		        // 取消人脸识别
		        intent.putExtra("noFaceDetection", true);
		        // The crop output targets the same URI as the input image.
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		        // 返回图片类型
		        intent.putExtra("outputFormat", "JPEG");
			}
		}
        return intent;
	}
	
	// 获取裁剪图片的Intent（默认比例为17:21，输出宽*高=102*126像素）
	public static Intent getCropIntent(String imgFileName) {
		// 17:21 matches 102:126 because both sides divide by 6 (102/6=17, 126/6=21), so the output
		// is not distorted.
		return getCropIntent(imgFileName, 17, 21, 102, 126);
	}
	
	// 照片压缩至D1尺寸
	public static void compressPhotoToD1(String srcPhoto, String desPhoto, int quality) {
		FileOutputStream fos = null;
		try {
			// 设定图片的压缩参数并压缩
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass decodes only the header, so outWidth is known without allocating
			// pixels, and bmp stays null here.
			opts.inJustDecodeBounds = true;// 只是刷新Options
			Bitmap bmp = BitmapFactory.decodeFile(srcPhoto, opts);
			// 缩放比例（480=D1）
			int scale = (int)(Math.rint(opts.outWidth * 100 / 480) / 100);
			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;// 恢复Options
			// The second pass decodes the real pixels, subsampled by that factor.
			bmp = BitmapFactory.decodeFile(srcPhoto, opts);
			
			// 储存图片文件对象
			File file = new File(desPhoto);
			// 图片输出流（文件流）
			fos = new FileOutputStream(file);
			// 图片按质量压缩
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} catch (Exception e) {
			// Any exception, including one caused by a failed decode, is printed and logged but
			// not rethrown, so the caller cannot tell whether the output was written.
			e.printStackTrace();
			MyLog.exception(e);
		} finally {
			closeQuietly(fos);
			System.gc();
		}
	}
	
	// 压缩照片到指定尺寸
	public static void compressPhoto(String srcPhoto, String desPhoto, int width, int height, int quality) {
		// Scales to exactly width by height without keeping the aspect ratio and with filtering
		// off.
		Bitmap bmp = null;
		FileOutputStream fos = null;
		try {
			// 解码图片
			bmp = BitmapFactory.decodeFile(srcPhoto);
			// An unreadable or non-image source returns without creating the destination file;
			// finally still runs.
			if (bmp == null) {
				return;
			}
			// 缩放到指定尺寸
			bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
			// 创建新照片
			File file = new File(desPhoto);
			// 图片输出流（文件流）
			fos = new FileOutputStream(file);
			// 图片按质量压缩
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			// Only IO failures are caught here. Runtime exceptions, such as a zero size reaching
			// createScaledBitmap, propagate to the caller.
			e.printStackTrace();
			MyLog.exception(e);
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.exception(e);
		} finally {
			closeQuietly(fos);
		}
	}
	
	// 关闭照片输出流
	private static void closeQuietly(FileOutputStream fos) {
		// Null means the stream was never opened. A close failure is logged and swallowed so it
		// does not replace the main outcome.
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				MyLog.exception(e);
			}
		}
	}
	
}
