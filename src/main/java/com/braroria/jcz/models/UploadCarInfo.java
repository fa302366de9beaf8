/*
 * Vehicle record shaped for upload, matching CarInfo field for field except that plateType and
 * carProperty replace NumType and property. All fields are Strings defaulting to empty.
 */
package com.braroria.jcz.models;

public class UploadCarInfo {
	public String carId = "";// 车辆序号
	public String companyId = "";
	public String deviceNum = ""; // 手机端唯一识别码 imei
	public String terminalType = "";// 交通工具类型
	public String plateType = "";// 车牌类别
	public String carType = "";// 车辆类型
	public String brand = "";// 车辆牌子
	public String color = "";// 车辆颜色
	public String carNumber = "";// 车牌号码
	public String engineId = "";// 引擎号
	public String vin = "";// 车辆识别码
	public String useNature = "";// 使用性质
	public String owner = "";// 车主
	public String carProperty = "";// 车辆性质
	public String checkPointId = "";
	public String policeName = "";
	public String policeId = "";
	public String addTime = "";
	public String operateId = "";
	public String operateTime = "";// 作业时间
	public String uploadTime = "";// 上传服务器时间
	public String photo1 = "";
	public String photo2 = "";
	public String photo3 = "";
	public String photo4 = "";
}
