/*
 * String helpers that increment a zero-padded numeric order id, split a string at the first
 * separator, and count wide characters as two.
 */
package com.galnelia.utils;

import java.math.BigInteger;

/**
 * @breif 文字工具。
 */
public class MyText {

	/**
	 * Returns empty unless orderId is all digits and size is positive; BigInteger avoids overflow,
	 * and %0Nd pads but never truncates, e.g. ("0099", 4) gives "0100" and ("9999", 4) gives
	 * "10000".
	 */
	public static String getNextOrderId(String orderId, int size) {
		String nextId = "";
		if (!MyValidator.isEmptyStr(orderId) && size > 0) {
			if (MyValidator.isNumber(orderId, false)) {
				BigInteger id = new BigInteger(orderId);
				nextId = String.format("%0" + size + "d", id.add(BigInteger.ONE));
			}
		}
		return nextId;
	}
	
	/**
	 * 获取左侧子字符串
	 * @param str 原始字符串
	 * @param separator 左侧子字符串与右侧子字符串的分隔符
	 * @return 获取到的左侧子字符串
	 */
	public static String getBeforeStr(String str, String separator) {
		// Whitespace-only input also yields empty.
		if (MyValidator.isEmptyStr(str)) {
			return "";
		}
		int index = str.indexOf(separator);
		if (index >= 0) {
			return str.substring(0, index);
		}
		return str;
	}

	/**
	 * 获取右侧子字符串
	 * @param str 原始字符串
	 * @param separator 左侧子字符串与右侧子字符串的分隔符
	 * @return 获取到的右侧子字符串
	 */
	public static String getAfterStr(String str, String separator) {
		if (MyValidator.isEmptyStr(str)) {
			return "";
		}
		int index = str.indexOf(separator);
		if (index >= 0) {
			return str.substring(index + separator.length());
		}
		return str;
	}
	
	/**
	 * 获取字符串的字节长度
	 * @param str 字符串
	 * @return 字节长度
	 */
	public static int length(String str) {
		int retLen = 0;
		if (MyValidator.isEmptyStr(str)) {
			return 0;
		}
		int txtLen = str.length();
		for (int i = 0; i < txtLen; i++) {
			// Any char outside 0x00-0xFF counts as two, e.g. "a中" gives 3.
			if (MyValidator.isWidechar(str.substring(i, i+1))) {
				retLen += 2;
			} else {
				retLen++;
			}
		}
		return retLen;
	}

}
