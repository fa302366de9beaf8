package com.braroria.jcz.activity.personcheck.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 对象序列化及反序列化/深度克隆<br/>
 * 依赖google gson
 */
public class SerializerUtils {
	/**
	 * 对象序列化为json字符串
	 * @param src
	 * @return
	 */
	public static String jsonSerializer(Object src) {
		Gson gson = new Gson();
		String json = gson.toJson(src);
		return json;
	}
	
	/**
	 * json字符串反序列化为对象
	 * @param json
	 * @param type
	 * @return
	 */
	public static Object jsonDeserialize(String json, Type type) {
		Gson gson = new Gson();
		Object obj = gson.fromJson(json, type);
		return obj;
	}

	/**
	 * json字符串反序列化为对象
	 * @param json
	 * @param type
	 * @return
	 */
	public static <T> T jsonDeserialize(String json, Class<T> type) {
		Gson gson = new Gson();
		T obj = gson.fromJson(json, type);
		return obj;
	}

	/**
	 * 对象深度克隆
	 * @param <T>
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deepClone(T obj) {
		if (obj != null) {
			String json = jsonSerializer(obj);
			obj = (T) jsonDeserialize(json, obj.getClass());
		}
		return obj;
	}
}
