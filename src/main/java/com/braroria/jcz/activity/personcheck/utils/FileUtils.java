/*
 * File and folder helpers: create, read, write, delete, copy from assets, and existence checks.
 * Most methods treat a null or blank path as failure and return false or null instead of throwing,
 * while writeToFile and saveBitmap pass their I/O exceptions to the caller. createFile builds on
 * isExistPath and createDirectory to make the parent folders first.
 */
package com.braroria.jcz.activity.personcheck.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类<br/>
 * <li>包含文件、目录创建删除</li> 
 * <li>文件读写</li>  
 */
public class FileUtils {
	/**
	 * 在指定路径创建文件，如果不存在其父文件夹，则会自动创建父文件夹;
	 * 如果文件已存在，则不会新建文件只有返回true；
	 * 
	 * @param filePath
	 *            文件路径(含文件名,如:d:/myFile/123.txt)
	 * @return
	 */
	public static boolean createFile(String filePath) {
		boolean isSuc = false;
		if (filePath != null && filePath.trim().length() > 0) {
			// The parent is everything before the last separator, e.g. "/sdcard/a/b.txt" gives
			// "/sdcard/a". With no separator the parent is "", which neither check accepts, so the
			// method returns false.
			String parentPath = filePath.substring(0,
					Math.max(0, filePath.lastIndexOf(File.separator)));
			if (isExistPath(parentPath) || createDirectory(parentPath)) {
				File myFile = new File(filePath);
				// An existing file counts as success and is left unchanged.
				if (myFile.exists()) {
					isSuc = true;
				} else {
					try {
						isSuc = myFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuc;
	}

	/**
	 * 读文件<br>
	 * 
	 * @param filePath
	 *            完整路径，包含文件名
	 */
	public static byte[] readFile(String filePath) {

		byte[] readData = null;
		if (filePath != null && filePath.trim().length() > 0) {
			File myFile = new File(filePath);
			// A missing or zero-length file returns null.
			if (myFile.exists() && myFile.length() > 0) {
				try {
					// The size is taken from File.length() and cast to int; readFully fills the
					// whole buffer or throws.
					readData = new byte[(int) myFile.length()];
					FileInputStream inputStream = new FileInputStream(myFile);
					try {
						new DataInputStream(inputStream).readFully(readData);
					} finally {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return readData;
	}

	/**
	 * 删除文件<br>
	 * 
	 * @param str
	 *            文件路径(含名称)
	 */
	public static boolean deleteFile(String str) {
		boolean isSuc = false;
		if (str != null && str.trim().length() > 0) {
			File myFile = new File(str);
			// A path that does not exist counts as deleted and returns true.
			if (!myFile.exists()) {
				isSuc = true;
			} else {
				isSuc = myFile.delete();
			}
		}
		return isSuc;
	}

	/**
	 * 删除指定文件夹及其下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 */
	public static boolean deleteFolder(String path) {
		boolean isSuc = false;
		if (path != null && path.trim().length() > 0) {
			File myFile = new File(path);
			if (myFile.exists()) {
				if (myFile.isDirectory()) {
					String[] filelist = myFile.list();
					int filelistLength = filelist.length;
					// Each child is removed before the folder itself; subfolders are emptied by
					// recursion first and then removed by delFile.delete().
					for (int i = 0; i < filelistLength; i++) {
						File delFile = new File(path + File.separator
								+ filelist[i]);
						if (delFile.isDirectory()) {
							deleteFolder(path + File.separator + filelist[i]);
						}
						delFile.delete();
					}
					myFile.delete();
					// Reports true once the folder is processed, whatever the individual delete
					// calls returned.
					isSuc = true;
				} else {
					isSuc = myFile.delete();
				}
			} else {
				// A missing path counts as success.
				isSuc = true;
			}
		}
		return isSuc;
	}

	/**
	 * 在指定路径创建文件夹
	 * 
	 * @param path
	 *            路径
	 * @return true：创建成功
	 */
	public static boolean createDirectory(String path) {
		boolean isSuc = false;
		if (path != null && path.trim().length() > 0) {
			File folder = new File(path);
			if (folder.exists()) {
				isSuc = true;
			} else {
				// mkdirs also creates any missing parent folders.
				isSuc = folder.mkdirs();
			}
		}
		return isSuc;
	}

	/**
	 * 将assets文件夹下的指定文件拷贝到指定目录下
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            文件名(含后缀,例：xx.txt;xx.jpg;xx.apk等)
	 * @param targetPath
	 *            目标文件夹（为空时不拷贝，返回false）
	 * @return
	 */
	public static boolean copyAssets(Context context, String fileName,
			String targetPath) {
		boolean isSuc = false;
		if (targetPath != null && targetPath.trim().length() > 0) {
			// A trailing separator is added if missing, e.g. "/sdcard/models" becomes
			// "/sdcard/models/", so the file name can be appended directly.
			String tempPath = targetPath.substring(targetPath.trim().length() - 1);
			if (!tempPath.equals(File.separator)) {
				targetPath += File.separator;
			}
			if (createDirectory(targetPath)) {
				byte[] buffer = new byte[1024];
				// try-with-resources closes both streams; an existing target file is overwritten.
				try (InputStream in = context.getAssets().open(fileName);
						OutputStream out = new FileOutputStream(targetPath
								+ fileName)) {
					int ret = -1;
					// Copies in 1 KB chunks until read reports no more bytes.
					while ((ret = in.read(buffer)) > 0) {
						out.write(buffer, 0, ret);
					}
					out.flush();
					isSuc = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuc;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param path
	 *            文件完整路径(含后缀,例：xx.txt;xx.jpg;xx.apk等)
	 * @return
	 */
	public static boolean isExistFile(String path) {
		boolean isExist = false;
		if (path != null && path.trim().length() > 0) {
			File file = new File(path);
			// Returns true for both files and folders; isExistPath makes the same check.
			isExist = file.exists();
		}
		return isExist;
	}

	/**
	 * 文件路径是否存在
	 * 
	 * @param path
	 *            路径
	 * @return
	 */
	public static boolean isExistPath(String path) {
		boolean isExist = false;
		if (path != null && path.trim().length() > 0) {
			File file = new File(path);
			isExist = file.exists();
		}
		return isExist;
	}

	/**
	 * 以默认编码写入字符串数据到指定文件，当文件不存在时自动创建文件
	 * 
	 * @param content
	 *            数据内容
	 * @param filePathAndName
	 *            文件完整路径+文件名
	 */
	public static boolean writeToFile(String content, String filePathAndName)
			throws Exception {
		// getBytes() uses the platform default charset.
		return writeToFile(content.getBytes(), filePathAndName);

	}

	/**
	 * 写入数据到指定文件，当文件不存在时自动创建文件
	 * 
	 * @param content
	 *            数据内容
	 * @param filePathAndName
	 *            文件完整路径+文件名
	 */
	public static boolean writeToFile(byte[] content, String filePathAndName)
			throws Exception {
		FileOutputStream out = new FileOutputStream(filePathAndName); // 创建输出管道。
		try {
			out.write(content); // 输出数据到文件。
		} finally {
			out.close(); // 关闭输出管道。
		}
		// Returns true whenever no exception escapes; parent folders are not created, so a missing
		// folder makes the stream constructor throw.
		return true;
	}

	/**
	 * 将Bitmap写入指定路径的文件
	 * 
	 * @param savePath
	 *            生成的文件完整路径+文件名(例：D://myPicture/1.jpg)
	 * @param saveBitmpa
	 *            要写入的bitmap
	 * @param quality
	 *            图片压缩比(0-100),0压缩率最高,解析度最差;100压缩率最低,解析度最高
	 */
	public static void saveBitmap(String savePath, Bitmap saveBitmpa, int quality)
			throws IOException {
		File file = new File(savePath);
		// createNewFile does nothing if the file exists and throws IOException if the parent
		// folder is missing; that exception reaches the caller.
		file.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}

		// Always writes JPEG whatever the path's extension; quality runs from 0 to 100.
		saveBitmpa.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		try {
			// Flush and close errors are printed and not rethrown.
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
