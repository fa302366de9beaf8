/*
 * Plain data holder for one module entry: an order number, a display name, an icon resource name
 * and two display flags, each set through its own setter. The two text fields start as empty
 * strings.
 */
package com.braroria.jcz.models;

public class AppInfo {
	/**
	 * 序号（模块编号）
	 */
	private int orderId;

	/**
	 * 名称
	 */
	private String appName = "";

	/**
	 * 图标资源名称
	 */
	private String imgName = "";

	/**
	 * 是否显示
	 */
	private boolean isShowApp;

	/**
	 * 是否显示数量
	 */
	private boolean isShowNum;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * Starts as an empty string, so this returns null only after setAppName(null).
	 */
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setIsShowApp(boolean isShowApp) {
		this.isShowApp = isShowApp;
	}

	public void setIsShowNum(boolean isShowNum) {
		this.isShowNum = isShowNum;
	}
}
