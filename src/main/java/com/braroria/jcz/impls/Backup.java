/*
 * Copies the app's database files and photo folder between the storage root returned by
 * MyFile.getSDPath() and a caller-given backup root, in both directions, and lists the backup
 * directory. Each backup or recover method appends one fixed relative path to both roots, so a
 * backup root mirrors the storage layout and the matching recover method reads from the same
 * place. The methods share no state and can be called in any order.
 */
package com.braroria.jcz.impls;

import com.braroria.utils.MyFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Backup {

	/**
	 * 备份主数据文件。如若备份成功，返回True。
	 * */
	public boolean backupJCZ(String _pSavePath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		// A missing source file leaves ret false and the target untouched. The root is joined by
		// plain concatenation, so it must end with a separator: "/bk/" gives
		// "/bk/HDJCZ/database/jcz/jcz.db3".
		if(MyFile.isExistFile(_fSDPath + "HDJCZ/database/jcz/jcz.db3")) {
			ret = MyFile.copyFile(_fSDPath + "HDJCZ/database/jcz/jcz.db3", 
								  _pSavePath + "HDJCZ/database/jcz/jcz.db3");
		}
		
		return ret;
	}

	/**
	 * 备份检查数据文件。如若备份成功，返回True。
	 * */
	public boolean backupCheck(String _pSavePath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistFile(_fSDPath + "HDAblacklist/database/check_jcz.db3")) {
			ret = MyFile.copyFile(_fSDPath + "HDAblacklist/database/check_jcz.db3", 
								  _pSavePath + "HDAblacklist/database/check_jcz.db3");
		}
		
		return ret;
	}

	/**
	 * 备份用户数据文件。如若备份成功，返回True。
	 * */
	public boolean backupUser(String _pSavePath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistFile( _fSDPath + "HDJCZ/database/jcz/user.db3")) {
			ret = MyFile.copyFile(_fSDPath + "HDJCZ/database/jcz/user.db3", 
								  _pSavePath + "HDJCZ/database/jcz/user.db3");
		}
		
		return ret;
	}

	/**
	 * 备份日志文件。如若备份成功，返回True。
	 * */
	public boolean backupLog(String _pSavePath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistFile(_fSDPath + "HDJCZ/database/jcz/log.db3")) {
			ret = MyFile.copyFile(_fSDPath + "HDJCZ/database/jcz/log.db3", 
								  _pSavePath + "HDJCZ/database/jcz/log.db3");
		}
		
		return ret;
	}

	/**
	 * 备份照片文件。如若备份成功，返回True。
	 * */
	public boolean backupPhoto(String _pSavePath) {
		// Starting at true makes a missing photo folder count as success, unlike the database
		// methods, which report false when their file is absent.
		boolean retNowPhoto = true;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistPath(_fSDPath + "HDJCZ/photo/")) {
			retNowPhoto = MyFile.copyFolder(_fSDPath + "HDJCZ/photo/", 
										    _pSavePath + "HDJCZ/photo/");
		}
		
		return retNowPhoto;
	}

	/**
	 * 恢复主数据文件。如若恢复成功，返回True。
	 * */
	public boolean recoverJCZ(String _pBackupPath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		// The existence test is made on the backup root itself, not on the database file under it,
		// so the result of copyFile decides ret.
		if(MyFile.isExistFile(_pBackupPath)) {
			ret = MyFile.copyFile(_pBackupPath + "HDJCZ/database/jcz/jcz.db3",
								  _fSDPath + "HDJCZ/database/jcz/jcz.db3");
		}
		
		return ret;
	}

	/**
	 * 恢复检查数据文件。如若恢复成功，返回True。
	 * */
	public boolean recoverCheck(String _pBackupPath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistFile(_pBackupPath)) {
			ret = MyFile.copyFile(_pBackupPath + "HDAblacklist/database/check_jcz.db3",
						 _fSDPath + "HDAblacklist/database/check_jcz.db3");
		}
		
		return ret;
	}

	/**
	 * 恢复用户数据文件。如若恢复成功，返回True。
	 * */
	public boolean recoverUser(String _pBackupPath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistFile(_pBackupPath)) {
			ret = MyFile.copyFile(_pBackupPath + "HDJCZ/database/jcz/user.db3",
								  _fSDPath + "HDJCZ/database/jcz/user.db3");
		}
		
		return ret;
	}

	/**
	 * 恢复日志文件。如若恢复成功，返回True。
	 * */
	public boolean recoverLog(String _pBackupPath) {
		boolean ret = false;
		
		String _fSDPath = MyFile.getSDPath();
		
		if(MyFile.isExistFile(_pBackupPath)) {
			ret = MyFile.copyFile(_pBackupPath + "HDJCZ/database/jcz/log.db3",
								  _fSDPath + "HDJCZ/database/jcz/log.db3");
		}
		
		return ret;
	}

	/**
	 * 恢复照片文件。如若恢复成功，返回True。
	 * */
	public boolean recoverPhoto(String _pBackupPath) {
		boolean retNowPhoto = true;
		
		String _fSDPath = MyFile.getSDPath();
		
		// Nothing is deleted unless the backup actually holds a photo folder.
		if(MyFile.isExistPath(_pBackupPath + "HDJCZ/photo/")) {
			// Clearing the local folder before copying means photos that are not in the backup do
			// not survive the restore.
			MyFile.deleteFolder(_fSDPath + "HDJCZ/photo/");
			retNowPhoto = MyFile.copyFolder(_pBackupPath + "HDJCZ/photo/", 
											_fSDPath + "HDJCZ/photo/");
		}

		return retNowPhoto;
	}

	/**
	 * 获取备份文件列表。
	 * */
	public List<String> getBackupFiles() {
		List<String> list = new ArrayList<>();
		
		String _fSDPath = MyFile.getSDPath();
		String _wPath = _fSDPath + "HDJCZ/BACKUP/";

		// With no backup directory, the caller gets an empty, modifiable ArrayList.
		if (!MyFile.isExistPath(_wPath)) {
			return list;
		}

		File file = new File(_wPath);
		// The filter accepts every name, so this returns bare entry names, files and folders
		// alike, not full paths.
		String[] dirs = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return true;
			}
		});
		if (dirs != null) {
			// Arrays.asList gives a fixed-size list backed by the array, so unlike the empty case,
			// callers cannot add or remove entries.
			list = Arrays.asList(dirs);
		}
		return list;
	}

}
