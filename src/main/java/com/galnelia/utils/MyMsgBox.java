package com.galnelia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 消息框工具类
 */
public class MyMsgBox {
	
	/**
	 * 输出消息
	 * @param context 上下文环境
	 * @param msg 消息字符串
	 * @param know 确定按钮文字
	 * @param listener 按钮点击事件监听器
	 */
	public static void info(Context context, String msg, String know, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(know, listener);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	/**
	 * 输出消息，按钮文字为“我知道了”
	 * @param context 上下文环境
	 * @param msg 消息字符串
	 * @param listener 按钮点击事件监听器
	 */
	public static void info(Context context, String msg, DialogInterface.OnClickListener listener) {
		info(context, msg, "我知道了", listener);
	}
	
	/**
	 * 输出消息，无按钮点击事件
	 * @param context 上下文环境
	 * @param msg 消息字符串
	 * @param know 按钮文字
	 */
	public static void info(Context context, String msg, String know) {
		info(context, msg, know, null);
	}
	
	/**
	 * 输出消息，按钮文字为“我知道了”，无按钮点击事件
	 * @param context 上下文环境
	 * @param msg 消息字符串
	 */
	public static void info(Context context, String msg) {
		info(context, msg, "我知道了", null);
	}
	
	/**
	 * 输出确认对话框
	 * @param context 上下文环境
	 * @param msg 消息字符串
	 * @param cancel 左侧（中性）按钮文字
	 * @param confirm 右侧（肯定）按钮文字
	 * @param listener 肯定按钮点击事件监听器
	 */
	public static void confirm(Context context, String msg, 
			String cancel, String confirm, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton(confirm, listener);
		alertDlg.setNeutralButton(cancel, null);
		alertDlg.setCancelable(false);
		alertDlg.show();
	}
	
	/**
	 * 输出确认对话框，按钮分别为“确定”和“取消”
	 * @param context 上下文环境
	 * @param msg 消息字符串
	 * @param listener 按钮点击事件监听器
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener listener) {
		confirm(context, msg, "取消", "确定", listener);
	}

}
