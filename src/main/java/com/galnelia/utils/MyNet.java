package com.galnelia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络工具类
 */ 
public class MyNet {

	public static final int RET_OK = 0; // 网络可用
	public static final int RET_NONET = -1; // 无网络
	public static final int RET_TIMEOUT = -2; // 连接超时
	public static final int RET_ERROR = -9; // 其他错误

	private static final int INTERVAL = 500; // 两次尝试连接的间隔
	private static final int TIME_OUT = 20; // 20秒

	/**
	 * 判断网络是否可用
	 * @param context 上下文环境
	 * @param seconds 超时限制，以秒为单位
	 * @return 网络可用 -> true; 无网络、超时或被中断 -> false
	 */
	public static boolean checkNet(Context context, int seconds) {
		try {
			return connect(context, seconds) == RET_OK;
		} catch (InterruptedException x) {
			return false;
		}
	}

	/**
	 * 判断网络状态，默认超时时间为20秒
	 * @param context 上下文环境
	 * @return 网络可用 -> RET_OK; 无网络 -> RET_NONET; 连接超时 -> RET_TIMEOUT;
	 * @throws InterruptedException 等待连接时被中断
	 */
	public static int connect(Context context) throws InterruptedException {
		return connect(context, TIME_OUT);
	}

	/**
	 * 判断网络状态
	 * @param context 上下文环境
	 * @param seconds 超时限制，以秒为单位
	 * @return 网络可用 -> RET_OK; 无网络 -> RET_NONET; 连接超时 -> RET_TIMEOUT;
	 * @throws InterruptedException 等待连接时被中断
	 */
	public static int connect(Context context, int seconds) throws InterruptedException {
		int ret = RET_NONET;
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					ret = RET_OK;
				} else {
					// 开始连接
					try {
						int timein = 0;
						int timeout = seconds * 1000;
						// 判断网络
						do {
							info = connMgr.getActiveNetworkInfo();
							if (info != null && info.isConnected()) {
								if (!info.isConnected()) { 
									timein += INTERVAL;									
									Thread.sleep(INTERVAL);
									if (timein > timeout) {	// 超时
										break;
									}
								} else {
									break;	// 已连接
								}
							} else {
								timein += INTERVAL;
								Thread.sleep(INTERVAL);
							}
						} while (timein <= timeout);
						if (timein <= timeout) {
							ret = RET_OK;
						} else {
							ret = RET_TIMEOUT;
						}
					} catch (InterruptedException x) {
						x.printStackTrace();
						throw x;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 无线网络设置（WIFI/蜂窝移动网络）
	 */
	public static Intent wirelessSettings() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}
	
	/**
	 * WIFI网络设置
	 */
	public static Intent wifiSettings() {
		return new Intent(Settings.ACTION_WIFI_SETTINGS);
	}
	
	/**
	 * 当前是否为WIFI网络
	 * @param context 上下文对象
	 * @return true if WIFI -> true;
	 */
	public static boolean isWiFi(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
