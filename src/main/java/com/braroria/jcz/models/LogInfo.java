package com.braroria.jcz.models;

public class LogInfo {
	// 日志编号
	public String logId = "";
	// 日志类别
	public String level = "";
	// 日志内容
	public String content = "";
	// 日志所属用户
	public String userId = "";
	public String userName = "";
	// 日志生成时间
	public String time = "";
}
