package com.braroria.jcz.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;

public class Settings {
	/**
	 * 判断警务通单位ID是否存在
	 * @return 警务通单位ID存在true，否则false
	 */
	public static boolean isActivated() {
		String companyId = getCompanyId(); // 获取警务通单位ID
		if (companyId.equals(null) || companyId.equals("") 
				|| companyId.equals("-1")) 
		{
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 获取警务通检查点ID
	 * @return 警务通检查点ID
	 */
	public static String getCheckPointId() {
		return getValueStr("check_point_id");
	}
	
	/**
	 * 获取管理员权限操作密码(permit_pwd)
	 * @return 管理员权限操作密码
	 */
	public static String getPermitPwd() {
		return getValueStr("permit_pwd");
	}
	
	/**
	 * 设置警务通单位ID
	 * @param companyId	警务通单位ID
	 * @return	设置成功true，失败false
	 */
	public static boolean setCompanyId(String companyId) {
		return setValue("company_id", companyId);
	}
	
	/**
	 * 获取警务通单位ID
	 * @return 警务通单位ID
	 */
	public static String getCompanyId() {
		return getValueStr("company_id");
	}

	/**
	 * 设置警务通设备号
	 * @param deviceNum	警务通设备号
	 * @return	设置成功true，失败false
	 */
	public static boolean setDeviceNum(String deviceNum) {
		return setValue("device_num", deviceNum);
	}
	
	/**
	 * 获取警务通设备号
	 * @return 警务通设备号
	 */
	public static String getDeviceNum() {
		return getValueStr("device_num");
	}

	/**
	 * 设置警务通单位名称
	 * @param companyName	警务通单位名称
	 * @return	设置成功true，失败false
	 */
	public static boolean setCompanyName(String companyName) {
		return setValue("company_name", companyName);
	}
	
	/**
	 * 获取警务通单位名称
	 * @return 警务通单位名称
	 */
	public static String getCompanyName() {
		return getValueStr("company_name");
	}
	
	/**
	 * 设置用户登录名
	 * @param userName	用户登录名
	 * @return	设置成功true，失败false
	 */
	public static boolean setUserName(String userName) {
		return setValue("user_name", userName);
	}
	
	/**
	 * 获取用户登录名
	 * @return 用户登录名
	 */
	public static String getUserName() {
		return getValueStr("user_name");
	}
	
	/**
	 * 设置用户密码
	 * @param password	用户密码
	 * @return	设置成功true，失败false
	 */
	public static boolean setPassword(String password) {
		return setValue("password", password);
	}
	
	/**
	 * 获取用户密码
	 * @return 用户密码
	 */
	public static String getPassword() {
		return getValueStr("password");
	}

	/**
	 * 设置用户编号
	 * @param userId	用户编号
	 * @return	设置成功true，失败false
	 */
	public static boolean setUserId(String userId) {
		return setValue("user_id", userId);
	}
	
	/**
	 * 获取用户编号
	 * @return 用户编号
	 */
	public static String getUserId() {
		return getValueStr("user_id");
	}
	
	/**
	 * 设置用户类型
	 * @param userType	用户类型
	 * @return	设置成功true，失败false
	 */
	public static boolean setUserType(String userType) {
		return setValue("user_type", userType);
	}
	
	/**
	 * 获取用户类型
	 * @return 用户类型
	 */
	public static String getUserType() {
		return getValueStr("user_type");
	}
	
	/**
	 * 设置登录时是否对用户密码进行保存
	 * @param saveCheck	登录时是否保存密码
	 * @return	设置成功true，失败false
	 */
	public static boolean setSaveCheck(String saveCheck) {
		return setValue("save_check", saveCheck);
	}
	
	/**
	 * 获取登录时是否对用户密码进行保存
	 * @return 登录时是否保存密码
	 */
	public static String getSaveCheck() {
		return getValueStr("save_check");
	}
	
	/**
	 * 设置最大日志数量
	 * @param maxLogNum	最大保存日志数量
	 * @return	设置成功true，失败false
	 */
	public static boolean setMaxLogNum(int maxLogNum) {
		return setValue("log_max_num", maxLogNum);
	}
	
	/**
	 * 获取最大日志数量
	 * @return 最大保存日志数量
	 */
	public static int getMaxLogNum() {
		return getValueInt("log_max_num");
	}

	/**
	 * 设置身份证号验证级别
	 * @param checkLevel	身份证号验证级别，1低，2中，3高
	 * @return	设置成功true，失败false
	 */
	public static boolean setCardIdCheckLevel(int checkLevel) {
		boolean ret = setValue("cardId_check_level", checkLevel);
		if (ret) {			
			String level = "";
			if (checkLevel == 3) {
				level = "高";
			} else if (checkLevel == 2) {
				level = "中";
			} else if (checkLevel == 1) {
				level = "低";
			}
			MyLog.v("设置身份证号验证级别为:" + level);
		} else {
			MyLog.v("设置身份证号验证级别失败");
		}
		
		return ret;
	}
	
	/**
	 * 读取身份证号验证级别
	 * @return 身份证号验证级别，1低，2中，3高
	 */
	public static int getCardIdCheckLevel() {
		return getValueInt("cardId_check_level");
	}
	
	/**
	 * 设置警务通上传IP
	 * @param uploadIP	警务通上传IP
	 * @return	设置成功true，失败false
	 */
	public static boolean setUploadIP(String uploadIP) {
		return setValue("upload_ip", uploadIP);
	}
	
	/**
	 * 获取警务通上传IP
	 * @return 警务通上传IP
	 */
	public static String getUploadIP() {
		return getValueStr("upload_ip");
	}

	/**
	 * 设置警务通上传端口
	 * @param uploadPort	警务通上传端口
	 * @return	设置成功true，失败false
	 */
	public static boolean setUploadPort(String uploadPort) {
		return setValue("upload_port", uploadPort);
	}
	
	/**
	 * 获取警务通上传端口
	 * @return 警务通上传端口
	 */
	public static String getUploadPort() {
		return getValueStr("upload_port");
	}
	
	/**
	 * 自动上传间隔时间
	 * @param interval	自动上传间隔时间
	 * @return	设置成功true，失败false
	 */
	public static boolean setUploadInterval(int interval) {
		return setValue("upload_interval", interval);
	}
	
	/**
	 * 获得自动上传间隔时间
	 * @return 自动上传间隔时间
	 */
	public static int getUploadInterval() {
		return getValueInt("upload_interval");
	}
	
	/**
	 * 设置常用车牌号前缀
	 * @param prefixRegion	地名
	 * @param prefixLetter  字母
	 * @return	设置成功true，失败false
	 */
	public static boolean setCarPrefix(String prefixRegion, String prefixLetter) {
		boolean retRegion = setValue("car_region", prefixRegion);
		boolean retLetter = setValue("car_letter", prefixLetter);
		
		if (retRegion && retLetter) {
			MyLog.v("设置常用车牌号前缀为:" + prefixRegion + prefixLetter);
		} else {
			MyLog.v("设置常用车牌号前缀失败");
		}
		
		return (retRegion && retLetter);
	}
	
	/**
	 * 获取常用车牌号前缀(地名)
	 * @return	常用车牌号前缀(地名)
	 */
	public static String getCarRegion() {
		return getValueStr("car_region");
	}
	
	/**
	 * 获取常用车牌号前缀(字母)
	 * @return	常用车牌号前缀(字母)
	 */
	public static String getCarLetter() {
		return getValueStr("car_letter");
	}
	
	/**
	 * 判断配置文件是否存在
	 * @return 存在true，不存在false
	 */
	private static boolean isExistConfig() {
		return MyFile.isExistConfig(MyApp.getAppContext(), "config");
	}
	
	/**
	 * 设置Integer类型
	 * @param key	键
	 * @param value	值
	 * @return 设置成功true，失败false
	 */
	private static boolean setValue(String key, int value) {
		boolean ret = false;
		Context context = MyApp.getAppContext();
		
		if (isExistConfig()) {
			SharedPreferences spConfig = 
					context.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putInt(key, value);
			ret = editConfig.commit();
		}
		
		return ret;
	}
	
	/**
	 * 设置String类型
	 * @param key	键
	 * @param value	值
	 * @return 设置成功true，失败false
	 */
	private static boolean setValue(String key, String value) {
		boolean ret = false;
		Context context = MyApp.getAppContext();
		
		if (isExistConfig()) {		
			SharedPreferences spConfig = 
					context.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putString(key, value);
			ret = editConfig.commit();
		}
		
		return ret;
	}
	
	/**
	 * 获取String类型
	 * @param key 键
	 * @return 对应键的值
	 */
	private static String getValueStr(String key) {
		String value = "";
		Context context = MyApp.getAppContext();
		
		if (isExistConfig()) {
			SharedPreferences spConfig = 
					context.getSharedPreferences("config", Context.MODE_PRIVATE);
			value = spConfig.getString(key, "");
		}
		
		return value;
	}

	/**
	 * 获取Integer类型
	 * @param key 键
	 * @return 对应键的值
	 */
	private static int getValueInt(String key) {
		int value = 0;
		Context context = MyApp.getAppContext();
		
		if (isExistConfig()) {
			SharedPreferences spConfig = 
					context.getSharedPreferences("config", Context.MODE_PRIVATE);
			value = spConfig.getInt(key, 0);
		}
		
		return value;
	}
}
