/*
 * Static helpers for the person-check flow: folder paths under MyFile.getSDPath(), the list of
 * model file names, a camera launch that writes into the temp folder, and bitmap conversion, face
 * cropping, saving and downscaling. cutBitmap works out a crop box around a face rectangle and
 * calls getScale to shrink its scale factors until the box fits inside the image.
 */
package com.braroria.jcz.activity.personcheck.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import com.braroria.utils.MyFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 配置类，提供模型数据路径、拍照及图片处理方法
 */
public class Config {
	/**
	 * 获取模型数据的存储路径
	 * 
	 * @return
	 */
	public static String getCWFileSaveDir() {
		// The folder name is appended with no separator added, so the result has one only if
		// getSDPath ends with one.
		String fileDir = MyFile.getSDPath() + "CWModels/";
		return fileDir;
	}
	/**
	 * 获取拍照临时文件路径
	 * @return
	 */
	public static String getCWTempSaveDir() {
		String fileDir = MyFile.getSDPath() + "PersonCheckTemps/";
		return fileDir;
	}

	/**
	 * 获取项目需要初始化模型名称数组
	 * 
	 * @return
	 */
	public static String[] getCWFileNames() {
		// A new array is built on each call, so callers may change it without affecting later
		// calls.
		String[] arrFileNames ={ 
		 "Age.bin",
		 "CWR_Config_attribute.txt",
		 "CWR_Config_feature.txt",
		 "CWR_Config_recog.txt",
		 "detection-model-9pts-sift.bin",
		 "face_quality.bin",
		 "faceDetector.mdl",
		 "feature.bin",
		 "featureWeight.bin",
		 "Gender.bin",
		 "KeyPtDet31s.bin",
		 "mdl.bin",
		 "pca_proj.bin"
		 }; 
		return arrFileNames;
	}
	/**
	 * 启动拍照
	 */
	public static void showCamera(Context context,String fileName,int resultCode) {
		// The temp folder is created first so the camera app has somewhere to write the photo.
		FileUtils.createDirectory(Config.getCWTempSaveDir());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to tempDir + fileName, not returned in the result intent; the
		// caller reads that file when onActivityResult fires with resultCode as its request code.
		// context must be an Activity because of the cast below.
		cameraIntent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Config
						.getCWTempSaveDir() + fileName)));
		((Activity) context).startActivityForResult(cameraIntent,
				resultCode);
	}
	/**
	 * bitmap转byte[]<br/>
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * byte[]转bitmap</br>
	 * 
	 * @param bytes
	 * @return
	 */
	public static Bitmap bytes2Bimap(byte[] bytes) {
		// BitmapFactory returns null when the bytes cannot be decoded.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	/**
	 * 裁减图片<br/>
	 * @param frameAngle 未使用
	 * @param bmp 原始的照片
	 * @param iPos 最佳人脸的位置
	 * @return
	 */
	public static Bitmap cutBitmap(ImageView frameAngle,Bitmap bmp,int[] iPos){
		// iPos holds the left, top, right and bottom of the face box; width and height come from
		// their differences.
		int bestFaceX = iPos[0];
		int bestFaceY = iPos[1];
		int bestFaceWidth = iPos[2] - iPos[0];
		int bestFaceHeight = iPos[3] - iPos[1];
		Bitmap facemap;
		int srcH = bmp.getHeight();
		int srcW = bmp.getWidth();
		int x;
		int y;
		int width;
		int height;
		// The crop starts a quarter of the face width to the left and half the face height above
		// the face, clamped at 0. Example: iPos {100, 200, 300, 400} gives a 200x200 face, x = 100
		// - 50 = 50 and y = 200 - 100 = 100.
		x = bestFaceWidth / 4;
		y = bestFaceHeight / 2;

		if ((bestFaceX - x) > 0) {
			x = bestFaceX - x;
		} else {
			x = 0;
		}

		if ((bestFaceY - y) > 0) {
			y = bestFaceY - y;
		} else {
			y = 0;
		}

		double xScale = 1.5;
		double yScale = 2;

		// The crop is 1.5 face widths by 2 face heights unless that runs past the image edge; for
		// the example on a 480x640 bitmap, 50 + 300 ≤ 480 and 100 + 400 ≤ 640, so the result is
		// 300x400 from (50, 100).
		xScale = getScale(x, bestFaceWidth, srcW, xScale);
		yScale = getScale(y, bestFaceHeight, srcH, yScale);

		width = (int) (bestFaceWidth * xScale);
		height = (int) (bestFaceHeight * yScale);

		facemap = Bitmap.createBitmap(bmp, x, y, width, height);
		return facemap;

	}
	
    /***
     * 根据图片尺寸动态计算
     * @param start 截取起始位置
     * @param size 截取长度
     * @param totalSize 总大小
     * @param scale 截取的比例
     * @return 修正后的比例
     */
    public static double getScale(int start,int size,int totalSize,double scale){
    	 // Steps the scale down by 0.1 until start + size * scale is at most totalSize. Example:
    	 // start 100, size 200, total 350, scale 1.5 tries 400, 380, 360, then 340 and returns
    	 // about 1.2, since float steps are not exact.
    	 double temScale = scale;
          double resultScale = temScale;
    	while (true) {
            if (start + size * temScale > totalSize) {              
                temScale -= 0.1;                
                resultScale = temScale;
            } else {
                break;
            }
        }
    	return resultScale;
    }

    /***
	 * 将图片保存到拍照临时目录
	 * @param bitmap 原始的照片
	 * @param picName 保存的名字
	 */
    public static void saveBitmap(Bitmap bitmap,String picName){
		// Writes into the temp folder without creating it; if the folder is missing the stream
		// fails and the exception is printed.
		File f = new File(getCWTempSaveDir(), picName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        } 
    }    

	/**
	 * 裁剪图像,并将裁剪后的图像保存
	 * 
	 * @param src 图片路径
	 * @return
	 */
	public static Bitmap cropPhoto(String src) {
		Bitmap bitmap = null;
		byte[] photoByte;
		try {
			// A missing file skips all work and returns null.
			if (FileUtils.isExistFile(src)) {
				photoByte = FileUtils.readFile(src);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				bitmap = BitmapFactory.decodeByteArray(photoByte, 0,
						photoByte.length, opt);
				// Scaled to a fixed 480x640 whatever the source aspect ratio, then written back
				// over src as JPEG at quality 75, so the original file is replaced.
				bitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
				File file = new File(src);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				bos.flush();// 输出
				bos.close();// 关闭
			}
		} catch (Exception e) {
			// On any exception the bitmap reached so far is returned, which may be null or the
			// unscaled decode.
			e.printStackTrace();
		}
		return bitmap;
	}
}
