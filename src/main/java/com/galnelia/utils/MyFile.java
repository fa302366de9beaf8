/*
 * Static file-system helpers on string paths: existence checks, directory and file creation,
 * reading raw or as Base64, saving, copying, deleting, moving, renaming and size lookup. Higher
 * operations are built from lower ones. Moves copy and then delete, folder copies recurse down to
 * copyFile, and createFile and copyFile create the parent directory first. Most methods report
 * failure through a boolean, and the catch blocks rethrow unchanged, so exceptions such as
 * SecurityException reach the caller.
 */
package com.galnelia.utils;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Android 提供了存储空间访问的方法：
 * 1、SharedPreferences 存取简单类型数据
 * 2、Internal Storage（内部存储空间/应用程序包空间/rom）
 * 3、External Sotorage（SDCard/ram）主要存放大量数据文件，如图片和视频文件
 * 4、SQLite Database 
 * 5、通过网络实现数据存储 
 * 读写权限：android.permission.WRITE_EXTERNAL_STORAGE
 */

// 文件操作工具类
public class MyFile {

	/* ===========================File Logic================================= */
	
	// 判断指定文件是否存在
	public static boolean isExistFile(String filePath) {
		File file = new File(filePath);
		try {
			return file.exists();
		} catch (Throwable e) {
			throw e;
		}
	}
	
	// 判断指定路径是否存在
	public static boolean isExistPath(String path) {
		File dir = new File(path);
		try {
			return dir.exists();
		} catch (Throwable e) {
			throw e;
		}
	}
	
	// 创建文件夹
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		try {
			if(dir.exists()) {
				return true;
			} else {
				return dir.mkdirs();
			}
		} catch (Throwable e) {
			throw e;
		}
	}
	
	// 创建文件
	public static boolean createFile(String filePath) throws IOException {
		// The parent path is the text before the last separator, so "a/b/c.txt" gives "a/b". A
		// name with no separator gives an empty path, which neither exists nor can be created, so
		// false is returned.
		boolean result = false;
		// 创建文件所在的文件夹
		String path = filePath.substring(0, Math.max(0, filePath.lastIndexOf(File.separator)));
		// 如果目标文件夹存在或创建文件夹成功
		if(isExistPath(path) || createDirectory(path)) {
			File file = new File(filePath);
			try {
				// An existing file counts as success and is left untouched.
				result = file.exists() ? true : file.createNewFile();
			} catch (Throwable e) {
				throw e;
			}
		}
		return result;
	}
	
	// 读取文件内容
	public static byte[] readFile(String filePath) throws IOException {
		// Returns null for a missing or empty file, so callers must handle null. The array is
		// sized to the length at the time of the check.
		byte[] readData = null;
		File file = new File(filePath);
		if(file.exists()) {
			long length = file.length();
			if(length > 0) {
				try {
					readData = new byte[(int)length];
					FileInputStream inputStream = new FileInputStream(file);
					try {
						inputStream.read(readData);
					} finally {
						inputStream.close();
					}
				} catch (Throwable e) {
					throw e;
				}
			}
		}
		return readData;
	}
	
	// 指定文件内容进行编码
	public static String readFileToBase64(String filePath) throws IOException {
		String base64 = "";
		if(!isExistFile(filePath)) {
			return base64;
		} else {
			try {
				byte[] data = readFile(filePath);
				// DEFAULT wraps the output with line breaks, and an empty file gives an empty
				// string.
				base64 = data == null ? "" : Base64.encodeToString(data, Base64.DEFAULT);
			} catch (Throwable e) {
				throw e;
			}
		}
		return base64;
	}
	
	// 保存文件到指定目录
	public static void saveAsFile(byte[] fileBuffer, String saveAsPath, String fileName) throws IOException {
		FileOutputStream fos 	= null;
		BufferedOutputStream bos = null;
		try {
			// 不带分隔符补上
			if (!saveAsPath.endsWith(File.separator)) {
				// Keeps the concatenation below from joining the directory and the name without a
				// separator.
				saveAsPath = saveAsPath + File.separator;
			}
			// 创建目录
			createDirectory(saveAsPath);
			
			// If the directory could not be made, opening the stream throws FileNotFoundException.
			// An existing file is overwritten.
			File file 	= new File(saveAsPath + fileName);
			fos 		= new FileOutputStream(file);
			bos 		= new BufferedOutputStream(fos);
			bos.write(fileBuffer);
		} finally {
			// 关闭流（先关闭缓冲流，使缓冲数据写入文件）
			if (bos != null) {
				bos.close();
			}

			if (fos != null) {
				fos.close();
			}
		}
	}	
	
	/* ==============================Copy======================================= */
	
	// 复制文件
	public static boolean copyFile(String srcFilePath, String destFilePath) throws IOException {
		boolean result 		= false;
		// 读取的字节数（注意是字节，也可以是字符）
		int byteRead 		= 0;
		// Copies in 1024-byte chunks so the whole file is never held in memory.
		byte[] buffer 		= new byte[1024];
		InputStream in 		= null;
		FileOutputStream out= null;
		
		try {
			// 源文件存在
			if(isExistFile(srcFilePath)) {
				// 创建文件所在的文件夹
				String filePath = destFilePath.substring(0, Math.max(0, destFilePath.lastIndexOf(File.separator)));
				// Returns false without opening streams when the source is missing or the
				// destination folder cannot be made.
				if(isExistPath(filePath) || createDirectory(filePath)) {
					in 	= new FileInputStream(srcFilePath);
					// An existing destination is truncated and overwritten.
					out = new FileOutputStream(destFilePath);
					// 将源文件内容复制到目标文件
					while((byteRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteRead);
					}
					result = true;
				}
			}
		} finally {
			if(out != null) {
				out.flush();
				out.close();
			}
			if(in != null) {
				in.close();
			}
		}
		
		return result;
	}
	
	// 复制文件夹
	public static boolean copyFolder(String srcFolderPath, String destFolderPath) throws IOException {
		boolean result 	= false;
		File src 		= new File(srcFolderPath);
		File dest 		= new File(destFolderPath);
		
		try {
			// 源文件夹存在
			if(src.isDirectory()) {
				// 如果目标文件夹不存在，则创建目标文件夹
				if(dest.exists() || dest.mkdirs()) {
					File tempFile;
					// Starts true once the destination exists, then ANDs in each child's result.
					// One failed copy makes the whole result false while later entries are still
					// copied, and an empty folder returns true.
					result = true;
					String[] fileInSrc = src.list();
					// Entries that are neither a file nor a directory are skipped.
					for(String fileName : fileInSrc) {
						if(srcFolderPath.endsWith(File.separator)) {
							tempFile = new File(srcFolderPath + fileName);
						} else {
							tempFile = new File(srcFolderPath + File.separator + fileName);
						}
						
						// 如果folder本身是文件，则复制
						if(tempFile.isFile()) {
							result &= copyFile(srcFolderPath + File.separator + fileName, destFolderPath + File.separator + fileName);
						// 如果folder本身是文件夹，则递归
						} else if(tempFile.isDirectory()) {
							result &= copyFolder(srcFolderPath + File.separator + fileName, destFolderPath + File.separator + fileName);
						}
					}
				}
			}
		} catch (Throwable e) {
			throw e;
		}
		
		return result;
	}
	
	/* ==============================Remove====================================== */
	
	// 删除文件
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		try {
			// A path that does not exist counts as deleted.
			return file.exists() ? file.delete() : true;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	// 删除文件夹
	public static boolean deleteFolder(String folderPath) {
		// Starts true so a missing path reports success.
		boolean result 	= true;
		// 1.删除目录下的所有子目录
		File dir 		= new File(folderPath);
		try {
			if(dir.exists()) {
				// 如果是目录的话，先删除该目录下的文件
				if(dir.isDirectory()) {
					File temp;
					String[] fileInDir = dir.list();
					for(String file : fileInDir) {
						temp = new File(folderPath + File.separator + file);
						// 如果文件是文件夹的话，递归删除
						if(temp.isDirectory()) {
							// Subfolders are emptied first because delete only removes empty
							// directories. The child delete results are ignored, so only the final
							// delete of the folder itself decides the result.
							deleteFolder(folderPath + File.separator + file);
						}
						// 删除文件子文件\文件夹
						temp.delete();
					}
					// 删除文件夹本身
					result = dir.delete();
				} else {
					result = dir.delete();
				}
			}
		} catch (Throwable e) {
			throw e;
		}
		return result;
	}
	
	/* =============================Move========================================= */
	
	// 移动文件
	public static boolean moveFile(String oldPath, String newPath) throws IOException {
		// 复制文件
		if(!copyFile(oldPath, newPath)) {
			// A failed copy leaves the source untouched.
			return false;
		}
		// 删除原始文件
		if(!deleteFile(oldPath)) {
			// If deletion fails the copy remains, so both paths hold the file and false is
			// returned.
			return false;
		}
		
		return true;
	}
	
	// 移动文件夹
	public static boolean moveFolder(String oldPath, String newPath) throws IOException {
		// 复制文件夹
		if(!copyFolder(oldPath, newPath)) {
			return false;
		}
		// 删除原始文件夹
		if(!deleteFolder(oldPath)) {
			// As with moveFile, a failed delete leaves both folders in place and returns false,
			// though deleteFolder may already have removed part of the source.
			return false;
		}
		
		return true;
	}
	
	/* ================================Rename=========================================== */
	
	// 重命名文件或文件夹
	public static boolean rename(String oldName, String newName, boolean overwrite) {
		// 原文件
		File oldFile = new File(oldName);
		// 新文件
		File newFile = new File(newName);
		try {
			// 原始文件不存在
			if (!oldFile.exists()) {
				return false;
			}
			
			// 目标文件已存在且允许覆盖
			if(newFile.exists() && overwrite) {
				// 是文件
				if(newFile.isFile()) {
					// With overwrite set, the existing target is removed first so renameTo can
					// take its place. The results of that delete are not checked.
					newFile.delete();
				// 是文件夹
				} else {
					deleteFolder(newName);
				}
			}
			
			// The outcome comes solely from renameTo, which can fail, for example across file
			// systems.
			return oldFile.renameTo(newFile);
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/* ================================Info================================================ */
	// 获得文件大小
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		try {
			// -1 marks a missing file, distinct from 0 for an empty one.
			return !file.exists() ? -1 : file.length();
		} catch (Throwable e) {
			throw e;
		}
	}
}
