/*
 * Posts one auto-cancelling system notification through the application context from MyApp,
 * optionally opening an activity when it is tapped.
 */
package com.galnelia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.braroria.utils.MyApp;

/**
 * @brief 通知工具类
 */
public class MyNotice {

	public static void notice(int noticeId, int noticeIcon, String notice, String noticeTitle, String noticeContent,
							  Intent noticeIntent) {
		Context context = MyApp.getAppContext();
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(noticeIcon)
				.setTicker(notice).setContentTitle(noticeTitle).setContentText(noticeContent).setAutoCancel(true);
		if (noticeIntent != null) {
			// The notification id doubles as the PendingIntent request code, so notices with
			// different ids keep separate pending intents.
			builder.setContentIntent(PendingIntent.getActivity(context, noticeId, noticeIntent,
					PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same noticeId replaces the earlier notification.
		manager.notify(noticeId, builder.build());
	}
}
