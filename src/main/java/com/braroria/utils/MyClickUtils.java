/*
 * Rejects taps that come less than 500 ms of uptime after the last accepted tap, keeping that time
 * in one static field shared by every caller under a class lock.
 */
package com.braroria.utils;

import android.os.SystemClock;

/**
 * 点击工具类
 */
public class MyClickUtils {

	// 两次点击的最小间隔（毫秒）
	private static final long MIN_CLICK_INTERVAL = 500;
	// 上次点击时间
	private static long lastClickTime;

	/**
	 * 判断是否是快速双击
	 * 
	 * @return bool 是否是快速双击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long currentTime = SystemClock.uptimeMillis();
		long temp = currentTime - lastClickTime;
		// Example: a tap accepted at 1000 and a call at 1300 give 300, so the result is true and
		// lastClickTime stays 1000; a call at 1600 is accepted. A difference of 0 counts as a new
		// tap.
		if (0 < temp && temp < MIN_CLICK_INTERVAL) {
			return true;
		} else {
			lastClickTime = currentTime;
			return false;
		}
	}
}
