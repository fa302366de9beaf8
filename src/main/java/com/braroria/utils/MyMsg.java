/*
 * Thin entry points for user messages. Toasts, message boxes and the confirm box forward to
 * MyToast and MyMsgBox, error builds an AlertDialog directly, and uploadNotice posts a status-bar
 * notice through MyNotice.
 */
package com.braroria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyNotice;
import com.galnelia.utils.MyToast;

/**
 * 提示信息：短时提示、消息框、确认框和状态栏通知
 */
public class MyMsg {

	public static void toastS(Context context, String msg) {
		MyToast.bs(context, msg);
	}

	// 屏幕中央短时提示
	public static void toastSC(Context context, String msg) {
		MyToast.cs(context, msg);
	}

	public static void info(Context context, String msg) {
		MyMsgBox.info(context, msg);
	}

	// 消息框，点按钮时执行listener
	public static void infoClose(Context context, String msg, DialogInterface.OnClickListener listener) {
		MyMsgBox.info(context, msg, listener);
	}

	// 确认框，listener只在点“确定”时执行
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener listener) {
		MyMsgBox.confirm(context, msg, listener);
	}

	// 错误信息，detail可为null
	public static void error(Context context, String title, String detail) {
		// One dismiss button with no listener; a null detail shows only the title.
		new AlertDialog.Builder(context).setTitle(title).setMessage(detail)
				.setPositiveButton("我知道了", null).show();
	}

	// 上传状态栏通知
	public static void uploadNotice(String ticker, String title, String text) {
		// Every call passes id 1, the system upload-done icon and a null final argument.
		MyNotice.notice(1, android.R.drawable.stat_sys_upload_done, ticker, title, text, null);
	}
}
