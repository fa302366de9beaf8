package com.braroria.jcz.activity.personcheck.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 设置/取值封装类
 * 
 * @des 开发者可直接调用SpHelper的实例进行操作，类内部进行了synchronized 加锁
 */
public class SpHelper {
	private String configName = "hdcwv1";
	protected SharedPreferences shared = null;
	protected SharedPreferences.Editor editor = null;
	protected final String stringDefValue = "";
	protected final boolean booleanDefValue = false;
	protected final int intDefValue = 0;
	protected final float floatDefValue = 0f;
	protected final long longDefValue = 0l;

	/**
	 * 获取SharedPreferences实例
	 * 
	 * @param context
	 *            上下文
	 * @return SharedPreferences实例
	 */
	public synchronized SharedPreferences getSharedInstance(Context context) {
		return getSharedInstance(context, configName);
	}

	/**
	 * 获取SharedPreferences实例(始终使用默认配置文件名称)
	 * 
	 * @param context
	 *            上下文
	 * @param configName
	 *            配置文件名称
	 * @return SharedPreferences实例
	 */
	private synchronized SharedPreferences getSharedInstance(Context context,
			String configName) {
		shared = context.getSharedPreferences(this.configName,
				Context.MODE_PRIVATE);
		return shared;
	}

	/**
	 * 获取Editor实例
	 * 
	 * @param context
	 *            上下文
	 * @return Editor实例
	 */
	private synchronized SharedPreferences.Editor getEditorInstance(Context context) {
		editor = getSharedInstance(context).edit();
		return editor;
	}

	/**
	 * 获取默认SharedPreferences配置文件名称
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * 查询某个key是否存在
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            查询的key
	 * @return true：表示存在；false：表示不存在
	 */
	public boolean contains(Context context, String key) {
		return getSharedInstance(context).contains(key);
	}

	/**
	 * 比较SharedPreferences实例与提供的key是否相等
	 * @param context
	 * @param key
	 * @return
	 */
	public boolean equals(Context context, String key) {
		return getSharedInstance(context).equals(key);
	}

	/**
	 * 移除key
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置key
	 */
	public boolean remove(Context context, String key) {
		return getEditorInstance(context).remove(key).commit();
	}

	/**
	 * 设置字符串值
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param value
	 *            配置key对应的值
	 */
	public boolean setString(Context context, String key, String value) {
		return getEditorInstance(context).putString(key, value).commit();
	}

	/**
	 * 设置int类型
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param value
	 *            配置key对应的值
	 */
	public boolean setInt(Context context, String key, int value) {
		return getEditorInstance(context).putInt(key, value).commit();
	}

	/**
	 * 设置boolean类型
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param value
	 *            配置key对应的值
	 */
	public boolean setBoolean(Context context, String key, Boolean value) {
		return getEditorInstance(context).putBoolean(key, value).commit();
	}

	/**
	 * 设置float类型
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param value
	 *            配置key对应的值
	 */
	public boolean setFloat(Context context, String key, float value) {
		return getEditorInstance(context).putFloat(key, value).commit();
	}

	/**
	 * 设置long类型
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param value
	 *            配置key对应的值
	 */
	public boolean setLong(Context context, String key, long value) {
		return getEditorInstance(context).putLong(key, value).commit();
	}

	/**
	 * 获取String类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @return 返回的值
	 */
	public String getString(Context context, String key) {
		return getString(context, key, stringDefValue);
	}

	/**
	 * 获取String类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param defValue
	 *            如果不存在key所包含的配置项时，返回默认值
	 * @return 返回的值
	 */
	public String getString(Context context, String key, String defValue) {
		return getSharedInstance(context).getString(key, defValue);
	}

	/**
	 * 获取int类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @return 返回的值
	 */
	public int getInt(Context context, String key) {
		return getInt(context, key, intDefValue);
	}

	/**
	 * 获取int类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param defValue
	 *            如果不存在key所包含的配置项时，返回默认值
	 * @return 返回的值
	 */
	public int getInt(Context context, String key, int defValue) {
		return getSharedInstance(context).getInt(key, defValue);
	}

	/**
	 * 获取boolean类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @return 返回的值
	 */
	public boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, booleanDefValue);
	}

	/**
	 * 获取boolean类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param defValue
	 *            如果不存在key所包含的配置项时，返回默认值
	 * @return 返回的值
	 */
	public boolean getBoolean(Context context, String key, boolean defValue) {
		return getSharedInstance(context).getBoolean(key, defValue);
	}

	/**
	 * 获取float类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @return 返回的值
	 */
	public float getFloat(Context context, String key) {
		return getFloat(context, key, floatDefValue);
	}

	/**
	 * 获取float类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param defValue
	 *            如果不存在key所包含的配置项时，返回默认值
	 * @return 返回的值
	 */
	public float getFloat(Context context, String key, float defValue) {
		return getSharedInstance(context).getFloat(key, defValue);
	}

	/**
	 * 获取long类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @return 返回的值
	 */
	public long getLong(Context context, String key) {
		return getLong(context, key, longDefValue);
	}

	/**
	 * 获取long类型配置项
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            配置对应的key
	 * @param defValue
	 *            如果不存在key所包含的配置项时，返回默认值
	 * @return 返回的值
	 */
	public long getLong(Context context, String key, long defValue) {
		return getSharedInstance(context).getLong(key, defValue);
	}

}
