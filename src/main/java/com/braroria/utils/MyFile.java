/*
 * Static helpers for creating, reading, copying, moving, renaming and deleting files and
 * directories by path, plus lookups for external storage, app preference files and asset copying.
 * Every method checks its string arguments for null or blank first and then returns false, null or
 * 0 instead of throwing. Failures are reported through MyLog.e rather than exceptions. The
 * compound operations reuse the simple ones: createFile and copyFile build missing parent
 * directories with isExistPath and createDirectory, and the move methods run a copy and then a
 * delete.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作类
 */
public class MyFile {
	// 创建目录
	public static boolean createDirectory(String path) {
		boolean isSuccess = false;
		if (path == null || path.trim().length() <= 0) {
			MyLog.e("MyFile->createDirectory()目录为空");
			return isSuccess;
		}
		File directory = new File(path);
		// A directory that already exists counts as success; mkdirs also creates any missing
		// parents, so "/a/b/c" works when only "/a" exists.
		if (directory.exists()) {
			isSuccess = true;
		} else {
			isSuccess = directory.mkdirs();
		}
		directory = null;
		return isSuccess;
	}

	// 创建文件
	public static boolean createFile(String fileName) {
		boolean isSuccess = false;
		if (fileName == null || fileName.trim().length() <= 0) {
			MyLog.e("MyFile->createFile()文件名为空");
			return isSuccess;
		}
		// The parent directory is everything before the last separator, e.g. "/sdcard/a/b.txt"
		// gives "/sdcard/a".
		String path = fileName.substring(0,
				Math.max(0, fileName.lastIndexOf(File.separator)));
		if (!isExistPath(path) && !createDirectory(path)) {
			MyLog.e("MyFile->createFile()目录:" + path + "创建失败");
			return isSuccess;
		}
		File file = new File(fileName);
		// An existing file is left untouched and reported as success, so repeated calls never
		// truncate it.
		if (file.exists()) {
			isSuccess = true;
		} else {
			try {
				isSuccess = file.createNewFile();
			} catch (IOException e) {
				MyLog.e("MyFile->createFile()" + e.getMessage());
			} finally {
				file = null;
			}
		}
		return isSuccess;
	}

	// 读文件
	public static byte[] readFile(String fileName) {
		byte[] result = null;
		if (fileName == null || fileName.trim().length() <= 0) {
			MyLog.e("MyFile->readFile()文件名为空");
			return result;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			MyLog.e("MyFile->readFile()文件:" + fileName + "不存在");
			return result;
		}
		// Missing and zero-length files both return null, so callers cannot tell an empty file
		// from an error by the result alone.
		long fileLength = file.length();
		if (fileLength <= 0) {
			MyLog.e("MyFile->readFile()文件大小为0");
			return result;
		}
		try {
			// The buffer is sized to the whole file, with the long length cast to int.
			result = new byte[(int) fileLength];
			FileInputStream in = new FileInputStream(file);
			try {
				in.read(result);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			MyLog.e("MyFile->readFile()" + e.getMessage());
		} finally {
			file = null;
		}
		return result;
	}

	// 复制文件
	public static boolean copyFile(String srcFileName, String desFileName) {
		boolean isSuccess = false;
		if (srcFileName == null || desFileName == null
				|| srcFileName.trim().length() <= 0
				|| desFileName.trim().length() <= 0) {
			MyLog.e("MyFile->copyFile()源文件或目标文件路径为空");
			return isSuccess;
		}
		if (!isExistFile(srcFileName)) {
			MyLog.e("MyFile->copyFile()源文件:" + srcFileName + "不存在");
			return isSuccess;
		}
		// The destination's parent directory is built before the stream opens, because opening an
		// output stream needs that directory to exist.
		String path = desFileName.substring(0,
				Math.max(0, desFileName.lastIndexOf(File.separator)));
		if (!isExistPath(path) && !createDirectory(path)) {
			MyLog.e("MyFile->copyFile()目录:" + path + "创建失败");
			return isSuccess;
		}
		int byteread = 0;
		byte[] buffer = new byte[1024];
		try (InputStream inStream = new FileInputStream(srcFileName);
				FileOutputStream fs = new FileOutputStream(desFileName)) {
			// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
			// read. Opening FileOutputStream overwrites any existing destination file.
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
			isSuccess = true;
		} catch (Exception e) {
			MyLog.e("MyFile->copyFile()" + e.getMessage());
		}
		return isSuccess;
	}

	// 复制文件夹
	public static boolean copyFolder(String srcDir, String desDir) {
		boolean isSuccess = false;
		if (srcDir == null || desDir == null || srcDir.trim().length() <= 0
				|| desDir.trim().length() <= 0) {
			MyLog.e("MyFile->copyFolder()源文件夹或目标文件夹路径为空");
			return isSuccess;
		}
		File dir = new File(srcDir);
		if (!dir.isDirectory()) {
			MyLog.e("MyFile->copyFolder()源文件夹:" + srcDir + "不存在");
			return isSuccess;
		}
		File des = new File(desDir);
		if (des.exists() || des.mkdirs()) {
			isSuccess = true;
			String[] fileList = dir.list();
			for (int i = 0; i < fileList.length; i++) {
				File tmp;
				// The trailing-separator check only affects the File used to test the entry's
				// type; the paths passed to the recursive calls always add a separator.
				if (srcDir.endsWith(File.separator)) {
					tmp = new File(srcDir + fileList[i]);
				} else {
					tmp = new File(srcDir + File.separator + fileList[i]);
				}
				// Files go to copyFile and subdirectories recurse back into copyFolder, so the
				// whole tree is copied depth-first.
				if (tmp.isFile()) {
					isSuccess &= copyFile(srcDir + File.separator + fileList[i], desDir
							+ File.separator + fileList[i]);
				} else if (tmp.isDirectory()) {
					isSuccess &= copyFolder(srcDir + File.separator + fileList[i], desDir
							+ File.separator + fileList[i]);
				}
			}
		} else {
			MyLog.e("MyFile->copyFolder()目标文件夹:" + desDir + "创建失败");
		}
		return isSuccess;
	}

	// 删除文件
	public static boolean deleteFile(String fileName) {
		boolean isSuccess = false;
		if (fileName == null || fileName.trim().length() <= 0) {
			MyLog.e("MyFile->deleteFile()文件名为空");
			return isSuccess;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			// A file that is already absent counts as deleted, so deleting twice still returns
			// true.
			isSuccess = true;
		} else {
			isSuccess = file.delete();
		}
		file = null;
		return isSuccess;
	}

	// 删除文件夹
	public static boolean deleteFolder(String folderPath) {
		// Starts true, so a path that does not exist reports success; it turns false when the
		// folder or plain file itself is not deleted.
		boolean isSuccess = true;
		if (folderPath == null || folderPath.trim().length() <= 0) {
			MyLog.e("MyFile->deleteFolder()文件夹路径为空");
			return false;
		}
		File folderFile = new File(folderPath);
		if (folderFile.exists()) {
			if (folderFile.isDirectory()) {
				String[] tempFileList = folderFile.list();
				for (int i = 0; i < tempFileList.length; i++) {
					File file = new File(folderPath + File.separator
							+ tempFileList[i]);
					// Subdirectories are emptied recursively before the entry is deleted, because
					// a directory can only be deleted once it is empty.
					if (file.isDirectory()) {
						deleteFolder(folderPath + File.separator
								+ tempFileList[i]);
					}
					file.delete();
				}
				// The folder itself is removed last, after all of its entries; it fails if any
				// entry is left.
				isSuccess = folderFile.delete();
			} else {
				isSuccess = folderFile.delete();
			}
		}
		return isSuccess;
	}

	// 移动文件
	public static boolean moveFile(String srcFileName, String desFileName) {
		boolean isSuccess = false;
		if (srcFileName == null || desFileName == null
				|| srcFileName.trim().length() <= 0
				|| desFileName.trim().length() <= 0) {
			MyLog.e("MyFile->moveFile()源文件夹或目标文件夹路径为空");
			return isSuccess;
		}
		// Copy first and delete the source only after the copy succeeded, so a failed copy leaves
		// the original in place.
		isSuccess = copyFile(srcFileName, desFileName);
		if (!isSuccess) {
			MyLog.e("MyFile->moveFile()移动:" + srcFileName + "到:" + desFileName
					+ "失败");
			return isSuccess;
		}
		isSuccess = deleteFile(srcFileName);
		return isSuccess;
	}

	// 移动文件夹
	public static boolean moveFolder(String srcDir, String desDir) {
		boolean isSuccess = false;
		if (srcDir == null || desDir == null || srcDir.trim().equals("")
				|| desDir.trim().equals("")) {
			MyLog.e("MyFile->moveFolder()源文件夹或目标文件夹路径为空");
			return isSuccess;
		}
		// Same copy-then-delete order as moveFile, applied to a whole tree through copyFolder and
		// deleteFolder.
		isSuccess = copyFolder(srcDir, desDir);
		if (!isSuccess) {
			MyLog.e("MyFile->moveFolder()移动:" + srcDir + "到:" + desDir + "失败");
			return isSuccess;
		}
		isSuccess = deleteFolder(srcDir);
		return isSuccess;
	}

	// 文件重命名
	public static boolean rename(String oldFileName, String newFileName,
			boolean isOverwrite) {
		boolean isSuccess = false;
		if (oldFileName == null || oldFileName.trim().length() <= 0) {
			MyLog.e("MyFile->rename()旧文件名为空");
			return isSuccess;
		}
		if (newFileName == null || newFileName.trim().length() <= 0) {
			MyLog.e("MyFile->rename()新文件名为空");
			return isSuccess;
		}
		File oldFile = new File(oldFileName);
		if (!oldFile.exists()) {
			MyLog.e("MyFile->rename()文件:" + oldFileName + "不存在");
			return isSuccess;
		}
		File newFile = new File(newFileName);
		// An existing target is removed only when isOverwrite is set; deleteFolder handles the
		// case where the target is a directory.
		if (newFile.exists() && isOverwrite) {
			if (newFile.isFile()) {
				newFile.delete();
			} else {
				deleteFolder(newFileName);
			}
		}
		isSuccess = oldFile.renameTo(newFile);
		oldFile = null;
		newFile = null;
		return isSuccess;
	}

	// 获取SD卡的完整路径
	public static String getSDPath() {
		// Returns an empty string when MyDevice reports no SD card; otherwise the external storage
		// path with a trailing "/" so callers can append names directly.
		if (!MyDevice.isHasSD())
			return "";

		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	// 判断文件是否存在
	public static boolean isExistFile(String fileName) {
		boolean isSuccess = false;
		if (fileName == null || fileName.trim().length() <= 0) {
			return isSuccess;
		}
		File file = new File(fileName);
		isSuccess = file.exists();
		file = null;
		return isSuccess;
	}

	// 判断目录是否存在
	public static boolean isExistPath(String path) {
		boolean isSuccess = false;
		if (path == null || path.trim().length() <= 0) {
			return isSuccess;
		}
		File directory = new File(path);
		isSuccess = directory.exists();
		directory = null;
		return isSuccess;
	}

	// 判断配置文件是否存在
	public static boolean isExistConfig(Context context, String config) {
		boolean isSuccess = false;
		if (context == null || config == null || config.trim().length() <= 0) {
			return isSuccess;
		}
		// Preference files sit in shared_prefs beside the files directory, e.g. files dir
		// "/data/data/pkg/files" and config "cfg" give "/data/data/pkg/shared_prefs/cfg.xml".
		String filePath = String.format("%s/shared_prefs/%s.xml", context
				.getFilesDir().getParent(), config);
		isSuccess = isExistFile(filePath);
		return isSuccess;
	}

	// 复制assets文件
	public static boolean copyAssets(Context context, String assetsName,
			String path) {
		boolean isSuccess = false;
		if (path == null || path.trim().length() <= 0) {
			MyLog.e("MyFile->copyAssets()目标路径为空");
			return isSuccess;
		}
		// Makes sure the path ends in a separator, e.g. "/sdcard/x" becomes "/sdcard/x/", so that
		// appending assetsName forms a valid file path.
		if (!path.substring(path.trim().length() - 1).equals(File.separator)) {
			path += File.separator;
		}
		if (!createDirectory(path)) {
			MyLog.e("MyFile->copyAssets()目标目录:" + path + "创建失败");
			return isSuccess;
		}
		int byteRead = 0;
		// The asset keeps its own name inside the target directory.
		String assetsFile = path + assetsName;
		byte[] buffer = new byte[1024];
		try (InputStream in = context.getAssets().open(assetsName);
				FileOutputStream out = new FileOutputStream(assetsFile)) {
			// Stops on a read of 0 or -1 and writes the assets stream to the file in 1024-byte
			// chunks.
			while ((byteRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, byteRead);
			}
			out.flush();
			isSuccess = true;
		} catch (IOException e) {
			MyLog.e("MyFile->copyAssets()" + e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			MyLog.e("MyFile->copyAssets()" + e.getMessage());
		}
		return isSuccess;
	}

	// 获取文件大小
	public static long getFileSize(String fileName) {
		long result = 0;
		if (fileName == null || fileName.trim().length() <= 0) {
			MyLog.e("MyFile->getFileSize()文件名为空");
			return result;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			MyLog.e("MyFile->getFileSize()文件:" + fileName + "不存在");
			return result;
		}
		// Returns 0 both for blank or missing names and for empty files.
		result = file.length();
		return result;
	}
}
