package com.galnelia.utils;

/**
 * 日志工具类
 */
public class MyLog {
	
	/**
	 * 输出Info日志
	 * @param msg 消息
	 */
	public static void info(String msg) {
		MyConsoleLog.i(msg);
	}
	
	/**
	 * 输出调试输出日志
	 * @param msg 消息
	 */
	public static void debug(String msg) {
		MyConsoleLog.d(msg);
	}

	/**
	 * 输出警告日志
	 * @param msg 消息
	 */
	public static void warn(String msg) {
		MyConsoleLog.w(msg);
	}

	/**
	 * 输出错误日志
	 * @param msg 消息
	 */
	public static void error(String msg) {
		MyConsoleLog.e(msg);
	}

	/**
	 * 输出失败日志
	 * @param msg 消息
	 */
	public static void failt(String msg) {
		MyConsoleLog.e(msg);
	}

	/**
	 * 输出异常日志
	 * @param x 异常对象
	 */
	public static void exception(Exception x) {
		MyConsoleLog.e(x.getMessage());
	}
	
}
