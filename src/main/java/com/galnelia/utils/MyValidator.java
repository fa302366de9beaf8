package com.galnelia.utils;

import com.braroria.utils.MyDateTime;

/**
 * @brief 验证工具类
 */
public class MyValidator {

	/**
	 * 验证是否为数字
	 * @param text 文本字符串
	 * @param canFloat 是否允许浮点数
	 * @return true if is a number; otherwise false;
	 */
	public static boolean isNumber(String text, boolean canFloat) {
		if (isEmptyStr(text)) {
			return false;
		}
		String regx = "^[\\d]{1,}$";
		if (canFloat) {
			regx = "^[\\d]{1,}\\.[\\d]{1,}$|^[\\d]{1,}$";	// 支持浮点数的整数和小数
		}
		return text.matches(regx);
	}
	
	/**
	 * 判断是否为合法的国内电话号码
	 */
	public static boolean isPhoneNumber(String str) {
		if (isEmptyStr(str)) {
			return false;
		}
		String regx = "^([\\d]{6,12})$|^(\\d{3,4}-)?(\\d{7,8})(-(\\d{3,4}))?$";
		return str.matches(regx);
	}
	
	/**
	 * 判断是否为合法的电子邮箱地址
	 * @param text 文本字符串
	 * @return true if is valid email address; otherwise false;
	 */
	public static boolean isEmail(String text) {
		if (isEmptyStr(text)) {
			return false;
		}
		// 电子邮箱地址不能包含汉字和宽字符
		if (containWidechar(text)) {
			return false;
		}
		String regx = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
		return text.matches(regx);
	}
	
	/**
	 * 判断是否为合法的邮政编码
	 * @param str 文本字符串
	 * @return true if is valid postcode; otherwise false;
	 */
	public static boolean isPostcode(String str) {
		if (isEmptyStr(str)) {
			return false;
		}
		String regx = "^\\d{6}$";
		return str.matches(regx);
	}
	
	/**
	 * 判断是否为全汉字字符串
	 * @param str 文本字符串
	 * @return true if is chinese; otherwise false;
	 */
	public static boolean isChinese(String str) {
		if (isEmptyStr(str)) {
			return false;
		}
		String regx = "^[\u4e00-\u9fa5]+$";
		return str.matches(regx);
	}
	
	/**
	 * 判断是否包含汉字
	 * @param str 文本
	 * @return 包含汉字则返回true；否则为false。
	 */
	public static boolean containChinese(String str) {
		if (isEmptyStr(str)) {
			return false;
		}
		String regx = ".*[\u4e00-\u9fa5]+.*";
		return str.matches(regx);
	}
	
	/**
	 * 判断是否为全宽字符串
	 * @param str 文本字符串
	 * @return true if is widchar; otherwise false;
	 */
	public static boolean isWidechar(String str) {
		if (isEmptyStr(str)) {
			return false;
		}
		String regx = "^[^\\x00-\\xff]+$";
		return str.matches(regx);
	}
	
	/**
	 * 判断是否包含宽字符
	 * @param str 文本字符串
	 * @return true if contain widechar; otherwise false;
	 */
	public static boolean containWidechar(String str) {
		if (isEmptyStr(str)) {
			return false;
		}
		String regx = "^.*[^\\x00-\\xff]+.*$";
		return str.matches(regx);
	}

	/**
	 * 判断是否为合法的IP地址
	 * @param text 文本字符串
	 * @return true if is valid IP address; otherwise false;
	 */
	public static boolean isIPAddress(String text) {
		if (isEmptyStr(text)) {
			return false;
		}
		String regx = "\\b" +
				"((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])" +
				"\\b";
		return text.matches(regx);
	}
	
	/**
	 * 判断是否为合法的汉人姓名
	 * @param text 文本字符串
	 * @return true if is chinese name; otherwise false;
	 */
	public static boolean isChineseName(String text) {
		if (isEmptyStr(text)) {
			return false;
		}
		String regx = "^[\u4e00-\u9fa5]+([\u00b7][\u4e00-\u9fa5]+)*[\u4e00-\u9fa5]*$";
		return text.matches(regx);
	}

	/**
	 * 判断字符串是否为空
	 * @param text 要判断的文本字符串
	 * @return true if is null or empty; otherwise false;
	 */
	public static boolean isEmptyStr(String text) {
		return (text == null || text.trim().length() <= 0);
	}
	
	/**
	 * 判断是否为合法的DateTime数据
	 * @param str 日期时间数据，有效格式为：
     * 	yyyyMMdd
	 * 	yyyyMMddHH
	 * 	yyyyMMddHHmm
	 * 	yyyyMMddHHmmss
	 * @return 合法数据返回true；否则false。
	 */
	public static boolean isDateTime(String str) {
		if (isEmptyStr(str) || !isNumber(str, false)) {
			return false;
		}
		int size = str.length();
		if (size < 8) {
			return false;
		}
		int year = Integer.parseInt(str.substring(0, 4));
		int month = Integer.parseInt(str.substring(4, 6));
		int day = Integer.parseInt(str.substring(6, 8));
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (size >= 10) {
			hour = Integer.parseInt(str.substring(8, 10));
		}
		if (size >= 12) {
			minute = Integer.parseInt(str.substring(10, 12));
		}
		if (size >= 14) {
			second = Integer.parseInt(str.substring(12, 14));
		}
		// 开始验证
		// 年份验证
		if (year < 1900 || year > 3000) {
			return false;
		}
		// 月份验证
		if (month <= 0 || month > 12) {
			return false;
		}
		// 日期验证
		// 大月日期
		if (day <= 0 || day > 31) {
			return false;
		}
		// 小月日期
		if (MyDateTime.isSmallMonth(month) && day == 31) {
			return false;
		}
		// 二月日期
		if (month == 2) {
			if (MyDateTime.isLeapyear(year)) {
				if (day > 29) {
					return false;
				}
			} else {
				if (day >= 29) {
					return false;
				}
			}
		}
		// 时间验证
		// 小时验证
		if (hour < 0 || hour > 23) {
			return false;
		}
		// 分钟验证
		if (minute < 0 || minute > 59) {
			return false;
		}
		// 秒钟验证
		if (second < 0 || second > 59) {
			return false;
		}
		return true;
	}
}
