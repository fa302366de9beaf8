/*
 * Data holder for one carried-item record, with every field a String that defaults to empty so
 * none starts null; the four photo fields give fixed slots rather than a list.
 */
package com.braroria.jcz.models;

public class ArticleInfo {
	public String companyId = "";
	public String deviceNum = ""; // 手机端唯一识别码 imei
	public String terminalType = "";
	public String articleId = "";// 随身物品编号
	public String carId = "";// 车辆序号
	public String articleType = "";// 物品类型
	public String drugType = "";
	public String memo = "";
	public String number = "";
	public String unit = "";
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
