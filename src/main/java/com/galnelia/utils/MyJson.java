/*
 * Parses JSON with a new Gson per call and turns any parsing exception into a null result.
 */
package com.galnelia.utils;

import com.google.gson.Gson;

/**
 * @breif JSON工具。
 */
public class MyJson {

	/**
	 * JSON文本转对象
	 * @return 对象；文本不是合法JSON时返回null
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		try {
			return new Gson().fromJson(json, classOfT);
		} catch (Exception x) {
			return null;
		}
	}
}
