/*
 * Reads device identity, telephony state, storage availability, OS version and screen size from
 * Android system services, returning readable labels instead of raw constants. Each telephony
 * method fetches TelephonyManager from the given Context on every call. No state is kept between
 * calls.
 */
package com.galnelia.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

// 移动设备工具类
public class MyDevice {

	// 获得设备序列号
	/*
	 * GSM手机的IMEI和CDMA手机的MEID.
	 * Return null if device ID is not available.
	 * 需要添加android.permission.READ_PHONE_STATE权限
	 * 
	 * isTest = true 时返回固定的测试序列号
	 */
	public static String getDeviceId(Context context, boolean isTest) {
	    String strDeviceId;
	    if(isTest) {
	    	// Test mode skips the telephony lookup entirely, so it needs no permission and never
	    	// touches the Context.
	    	strDeviceId = "000000000000000";
	    } else {
	    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    strDeviceId = tm.getDeviceId();
	    }
	    return strDeviceId;
	}
	
	// 获得网络类型
	/*
     * NETWORK_TYPE_GPRS 	1
     * NETWORK_TYPE_EDGE 	2
     * NETWORK_TYPE_UMTS 	3
     * NETWORK_TYPE_CDMA 	4
     * NETWORK_TYPE_EVDO_0 	5
     * NETWORK_TYPE_EVDO_A 	6
     * NETWORK_TYPE_1xRTT 	7
     * NETWORK_TYPE_HSDPA 	8
     * NETWORK_TYPE_HSUPA 	9
     * 其他类型返回“未知”
	 */
	public static String getNetworkType(Context context) {
		String networkTypeName = "";
		// 获取手机的SystemService
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the nine listed types get names. Any other value, including newer types such as
		// LTE, falls to the default label.
		switch (tm.getNetworkType()) {
        // 如果当前是GPRS网络
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        	networkTypeName = "GPRS";
	                break;
	        // 如果当前是GSM网络(2G网络)
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        	networkTypeName = "EDGE";
	                break;
	        // 如果当前是WCDMA网络
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        	networkTypeName = "UMTS";
	                break;
	        // 如果当前是CDMA网络
	        case TelephonyManager.NETWORK_TYPE_CDMA: 
	        	networkTypeName = "CDMA";
	                break;
	        // 电信的3G网络（2）
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        	networkTypeName = "EVD0-0";
	                break;
	        // 电信的3G网络（2）
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        	networkTypeName = "EVD0-A";
	                break;
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        	networkTypeName = "lxRTT";
	                break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        	networkTypeName = "HSDPA";
	                break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        	networkTypeName = "HSUPA";
	                break;
	        default:
	        	networkTypeName = "未知";
	                break;
        }
		
		return networkTypeName;
	}
	
	// 获得手机类型
	/*
     * PHONE_TYPE_NONE  无信号
     * PHONE_TYPE_GSM   GSM信号
     * PHONE_TYPE_CDMA  CDMA信号
	 */
	public static String getPhoneType(Context context) {
		String phoneTypeName = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE and any other type, such as SIP, fall to the default label.
		switch (tm.getPhoneType()) {
	        case TelephonyManager.PHONE_TYPE_GSM:
	        	phoneTypeName = "GSM";
	        	break;
	        case TelephonyManager.PHONE_TYPE_CDMA:
	        	phoneTypeName = "CDMA";
	        	break;
	        default:
	        	phoneTypeName = "无信号";
	        	break;
		}
		
		return phoneTypeName;		
	}
	
	// 获得SIM卡状态
	/*
     * SIM_STATE_UNKNOWN		 0
     * SIM_STATE_ABSENT			无SIM卡
     * SIM_STATE_PIN_REQUIRED	锁定状态，需要用户的PIN码解锁	
     * SIM_STATE_PUK_REQUIRED	锁定状态，需要用户的PUK码解锁
     * SIM_STATE_NETWORK_LOCKED	锁定状态，需要网络的PIN码解锁
     * SIM_STATE_READY			就绪状态
	 */
	public static String getSimState(Context context) {
		String simStateName = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PIN, PUK and network locks share one label, so callers cannot tell which unlock is
		// needed.
		switch (tm.getSimState()) {
	        case TelephonyManager.SIM_STATE_UNKNOWN:
	        	simStateName = "未知SIM卡";
	        	break;
	        case TelephonyManager.SIM_STATE_ABSENT:
	        	simStateName = "未插卡";
	        	break;
	        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
	        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
	        	simStateName = "SIM卡已锁定";
	        	break;
	        case TelephonyManager.SIM_STATE_READY:
	        	simStateName = "SIM卡已就绪";
	        	break;
	        default:
	        	simStateName = "未知";
	        	break;
		}
		
		return simStateName;
	}
	
	// 获得SIM卡的序列号
	public static String getSimSerialNumber(Context context) {
		String simSerialNum = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		// Relies on the SDK ordering PIN_REQUIRED (2) through READY (5). Locked or ready cards are
		// read, while unknown (0), absent (1) and any higher state leave the empty string.
		if(simState >= TelephonyManager.SIM_STATE_PIN_REQUIRED && simState <= TelephonyManager.SIM_STATE_READY) {
			simSerialNum = tm.getSimSerialNumber();
		}
		
		return simSerialNum;
	}
	
	/* ===========================Storage========================== */
	
	// 存储卡（外部存储器）是否存在
	public static boolean isExistExStorage() {
		// Only a read-write mount counts, so a card mounted read-only reports as absent.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	// 存储卡路径（不存在返回空）
	public static String getExStoragePath() {
		if(isExistExStorage() == false) {
			return "";		
		} else {
			// The trailing separator lets callers append a file name directly.
			return (Environment.getExternalStorageDirectory().getPath() + File.separator);
		}
	}
	
	// 获得系统版本
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	// 获得屏幕高度
	public static int getHeightPixels(Context context) {
		// Values come from the current resource configuration, so width and height swap when the
		// orientation changes.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	// 获得屏幕宽度
	public static int getWidthPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
}
