package com.braroria.jcz.models;

public class UploadPersonInfo {
	public String companyId = "";
	public String deviceNum = ""; // 手机端唯一识别码 imei
	public String terminalType = "";
	public String personId = "";// 人员编号
	public String carId = "";// 车辆序号
	public String personType = "";// 人员类型
	public String name = "";// 姓名
	public String bName = "";// 曾用名
	public String sex = "";// 性别
	public String birthday = "";// 生日
	public String nation = "";// 民族
	public String cardId = "";// 身份证号
	public String homeRegion = "";// 户籍地区
	public String homeAddress = "";// 户籍地址
	public String nowAddress = "";// 现实地址
	public String tel = "";// 电话
	public String workPlace = "";// 工作地点
	public String bodyMemo = "";// 体貌特征
	public String checkPointId = "";
	public String policeName = "";
	public String policeId = "";
	public String addTime = "";
	public String operateId = "";
	public String operateTime = "";// 作业时间

	public String uploadTime = "";// 上传服务器时间
	public String photo = "";

}
