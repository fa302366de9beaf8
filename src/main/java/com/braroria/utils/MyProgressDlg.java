/*
 * Wraps one ProgressDialog obtained from MyView. Repeated show or close calls do nothing extra,
 * and errors are logged through MyLog instead of thrown.
 */
package com.braroria.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.galnelia.utils.MyView;

/**
 * 进度条对话框（对ProgressDialog的简单封装）
 */
public class MyProgressDlg {

	private ProgressDialog progressDlg = null;

	/**
	 * 构造方法
	 * 
	 * @param context 上下文对象
	 * @param message 提示信息
	 */
	public MyProgressDlg(Context context, String message) {
		progressDlg = MyView.getProgressDlg(context);
		progressDlg.setMessage(message);
	}

	/**
	 * 设置提示信息
	 * 
	 * @param message 提示信息
	 */
	public void setMessage(String message) {
		if (progressDlg != null)
			progressDlg.setMessage(message);
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		try {
			// The isShowing test makes a second show do nothing; any exception from the window is
			// logged with the method name.
			if (progressDlg != null && !progressDlg.isShowing())
				progressDlg.show();
		} catch (Exception x) {
			MyLog.e("MyProgressDlg->show()" + x.getMessage());
		}
	}

	/**
	 * 关闭对话框
	 */
	public void close() {
		try {
			// Dismisses only a visible dialog, so close before show does nothing.
			if (progressDlg != null && progressDlg.isShowing())
				progressDlg.dismiss();
		} catch (Exception x) {
			MyLog.e("MyProgressDlg->close()" + x.getMessage());
		}
	}
}
