package com.galnelia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {

	/**
	 * 显示长时提示信息
	 * @param context 上下文环境
	 * @param msg 要显示的消息
	 */
	public static void bl(Context context, String msg) {
	    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
		
	/**
	 * 显示短时提示信息
	 * @param context 上下文环境
	 * @param msg 要显示的消息
	 */
	public static void bs(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在屏幕中央显示长时提示信息
	 * @param context 上下文环境
	 * @param msg 要显示的消息
	 */
	public static void cl(Context context, String msg) {
		Toast toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 在屏幕中央显示短时提示信息
	 * @param context 上下文环境
	 * @param msg 要显示的消息
	 */
	public static void cs(Context context, String msg) {
		Toast toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
