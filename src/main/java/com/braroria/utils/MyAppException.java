/*
 * A lazily created singleton chained in front of the previous default uncaught-exception handler.
 * init saves the current default and installs this object in its place, and each uncaught
 * throwable is logged and then passed on to the saved handler.
 */
package com.braroria.utils;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 自定义未捕获异常处理类，方便调试
 */
public class MyAppException implements UncaughtExceptionHandler {

	// 系统默认UncaughtExceptionHandler
	private UncaughtExceptionHandler defaultExceptionHandler;
	// 单例
	private static MyAppException instance;

	private MyAppException() {
	}

	/**
	 * 获取单例
	 */
	public static synchronized MyAppException getInstance() {
		if (instance == null) {
			instance = new MyAppException();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 调用系统默认异常处理
		if (defaultExceptionHandler != null) {
			// When no previous default existed, the throwable is neither logged nor handed on.
			MyLog.e(ex.getLocalizedMessage());
			defaultExceptionHandler.uncaughtException(thread, ex);
		}
	}
}
