/*
 * Thin wrappers over android.util.Log that write each message at the chosen priority under one
 * fixed tag, so all of this output can be filtered by that tag.
 */
package com.galnelia.utils;

import android.util.Log;

public class MyConsoleLog {

	// 日志标签
	private static final String LOG_TAG = "MyLog";
	
	public static void v(String msg) {
		Log.v(LOG_TAG, msg);
	}
	
	public static void i(String msg) {
		Log.i(LOG_TAG, msg);
	}
	
	public static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}
	
	public static void w(String msg) {
		Log.w(LOG_TAG, msg);
	}
	
	public static void e(String msg) {
		Log.e(LOG_TAG, msg);
	}

}
