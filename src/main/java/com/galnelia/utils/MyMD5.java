package com.galnelia.utils;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MyMD5 {

	/**
	 * 对字符串进行MD5加密
	 * @param txt 原始字符串
	 * @return 加密后的字符串
	 * @throws Exception 加密异常
	 */
	public static String encrypt(String txt) throws Exception {
		return encrypt(txt, "UTF-8");
	}

	/**
	 * 对字符串进行MD5加密
	 * @param txt 原始字符串
	 * @param charset 字符串编码，为空时使用UTF-8
	 * @return 加密后的字符串
	 * @throws Exception 加密异常
	 */
	public static String encrypt(String txt, String charset) throws Exception {
		if (txt == null || txt.length() <= 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(txt.getBytes(MyValidator.isEmptyStr(charset) ? "UTF-8" : charset));
			byte b[] = md.digest();
			for (byte aB : b) {
				int i = aB & 0xFF;
				if (i < 0x10) {
					strBuf.append(0);
				}
				strBuf.append(Integer.toHexString(i));
			}
		} catch (Exception x) {
			throw x;
		}
		return strBuf.toString();
	}

}
