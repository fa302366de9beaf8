/*
 * User's database methods map Id, userId, userName and userPwd to F_ID, F_USER_ID, F_USER_NAME and
 * F_USER_PWD.
 */
package com.braroria.jcz.models;

public class UserInfo {
	/**
	 * 编号
	 */
	public String Id = "";

	/**
	 * 账号
	 */
	public String userId = "";

	/**
	 * 姓名
	 */
	public String userName = "";

	/**
	 * 密码
	 */
	public String userPwd = "";

	/**
	 * 用户类型
	 */
	public String userType = "";
}
