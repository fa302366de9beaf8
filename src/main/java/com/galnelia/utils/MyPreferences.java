/*
 * Reports whether a named preference store exists as a file under the app's shared_prefs folder.
 */
package com.galnelia.utils;

import android.content.Context;

/**
 * @breif 首选项工具。
 */
public class MyPreferences {
	
	public static boolean isExist(Context ctx, String name) {
		// The parent of getFilesDir is the app data directory; a .json name is tried before .xml.
		String path = ctx.getFilesDir().getParent() + "/shared_prefs/";
		String strFile = String.format("%s%s.json", path, name);
		if (!MyFile.isExistFile(strFile)) {
			strFile = String.format("%s%s.xml", path, name);
			if (!MyFile.isExistFile(strFile)) {
				return false;
			}
		}
		return true;
	}

}
