/*
 * Converts strings to numbers with a fallback default, checking them with MyValidator first so
 * invalid text returns the default instead of throwing. The integer variants pass false to
 * isNumber and the floating ones pass true.
 */
package com.galnelia.utils;

import com.braroria.utils.MyDateTime;

// 类型转换器类
public class MyConvertor {
	
	public static int nowTimeToInt() {
		String tempDate = MyDateTime.getNowShort();
		// Only a 12-character value is accepted. Its last four characters, from index 8, are
		// parsed, and any other length gives 0.
		return (tempDate.length() != 12) ? 0 : Integer.parseInt(tempDate.substring(8));
	}
	
	public static int strToInt(String str, int defVal) {
		return !MyValidator.isEmptyStr(str) && MyValidator.isNumber(str, false) ? Integer.parseInt(str) : defVal;
	}
	
	public static long strToLong(String str, long defVal) {
		return !MyValidator.isEmptyStr(str) && MyValidator.isNumber(str, false) ? Long.parseLong(str) : defVal;
	}
	
	public static float strToFloat(String str, float defVal) {
		return !MyValidator.isEmptyStr(str) && MyValidator.isNumber(str, true) ? Float.parseFloat(str) : defVal;
	}
	
	public static double stroToDouble(String str, double defVal) {
		return !MyValidator.isEmptyStr(str) && MyValidator.isNumber(str, true) ? Double.parseDouble(str) : defVal;
	}
	
}
