package com.braroria.jcz.models;

/**
 * 采集记录统计
 * 
 */
public class StatInfo {
	/**
	 * 未上传车辆记录数
	 */
	public String carNoUpload = "0";
	/**
	 * 未上传人员记录数
	 */
	public String personNoUpload = "0";
	/**
	 * 未上传物品记录数
	 */
	public String articleNoUpload = "0";
	/**
	 * 已上传车辆记录数
	 */
	public String carUpload = "0";
	/**
	 * 已上传人员记录数
	 */
	public String personUpload = "0";
	/**
	 * 已上传物品记录数
	 */
	public String articleUpload = "0";
}
