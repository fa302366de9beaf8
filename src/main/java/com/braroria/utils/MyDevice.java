/*
 * Reads device and telephony facts through Android system services: device ID, network and phone
 * type, SIM state and serial, external storage mount state and OS release. Each TelephonyManager
 * method looks the service up afresh from the Context and returns a placeholder ("" or 0) when the
 * Context is null.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class MyDevice {

	/**
	 * 得到当前手机内部机身唯一号码，通常为IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}
		String ret = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		ret = tm.getDeviceId();
		return ret;
	}

	/**
	 * 得到语音专网所用的手机识别号：从当前手机机身唯一号码中后十一位得到，不足11位时在前面补0
	 * 
	 * @param context
	 * @return
	 */
	public static String getImeiLast(Context context) {
		String imeiLast = "";
		// Pads with leading zeros until there are at least 11 characters, then keeps the last 11.
		// For example "12345" becomes "00000012345", and a 15-digit ID keeps its final 11 digits;
		// a device without an ID gives eleven zeros.
		imeiLast = getDeviceId(context);
		if (imeiLast == null) {
			imeiLast = "";
		}
		while (imeiLast.trim().length() < 11) {
			imeiLast = "0" + imeiLast;
		}
		imeiLast = imeiLast.substring(imeiLast.trim().length() - 11);
		return imeiLast;
	}

	/**
	 * 得到网络类型，当context为空时，则返回0<br>
	 * 数字含义参考常量：NETWORK_TYPE_UNKNOWN、NETWORK_TYPE_GPRS、NETWORK_TYPE_EDGE等
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		if (context == null) {
			// A return of 0 here cannot be told apart from the platform's own 0 constants for
			// these values.
			return 0;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkType();
	}

	/**
	 * 得到手机电话网络类型，当context为空时，则返回0<br>
	 * 数字含义参考常量：PHONE_TYPE_NONE、PHONE_TYPE_GSM、PHONE_TYPE_CDMA
	 * 
	 * @param context
	 * @return
	 */
	public static int getPhoneType(Context context) {
		if (context == null) {
			return 0;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType();
	}

	/**
	 * 得到手机上sim卡状态，当context为空时，则返回0<br>
	 * 数字含义参考常量：SIM_STATE_ABSENT、SIM_STATE_PUK_REQUIRED、
	 * SIM_STATE_PIN_REQUIRED等
	 * 
	 * @param context
	 * @return
	 */
	public static int getSimSate(Context context) {
		if (context == null) {
			return 0;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState();
	}

	/**
	 * 得到手机上sim卡的序列号（ICCID），只有sim卡状态在PIN_REQUIRED到READY之间时才能得到，否则返回空
	 * 
	 * @param context
	 * @return
	 */
	public static String getSimSerialNumber(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerialNumber = "";
		int simState = tm.getSimState();
		// Relies on the numeric order of the SIM_STATE constants: only states from PIN_REQUIRED
		// through READY read the serial, and every other state returns "".
		if (simState >= TelephonyManager.SIM_STATE_PIN_REQUIRED
				&& simState <= TelephonyManager.SIM_STATE_READY) {
			simSerialNumber = tm.getSimSerialNumber();
		} else {
			simSerialNumber = "";
		}
		return simSerialNumber;
	}

	/**
	 * 判断手机是否装有SD卡<br>
	 * true表示有SD卡
	 * 
	 * @return
	 */
	public static boolean isHasSD() {
		// Only MEDIA_MOUNTED counts; read-only or other states return false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 得到操作系统版本
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

}
