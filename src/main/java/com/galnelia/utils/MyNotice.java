package com.galnelia.utils;

import android.content.Intent;

/**
 * @brief 通知工具类
 */
public class MyNotice {

	public static void notice(int noticeId, int noticeIcon, String notice, String noticeTitle, String noticeContent,
							  Intent noticeIntent) {
	}
}
