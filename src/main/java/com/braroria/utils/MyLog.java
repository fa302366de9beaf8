/*
 * Writes log messages as rows in a SQLite log database instead of the system log; MyFile and other
 * helpers report their failures through e. Each call opens the database, clears any pending
 * values, sets level, message, current user id and name and a timestamp, inserts one row into the
 * Log table and closes the database in finally. When openLog fails, the message is dropped without
 * any error.
 */
package com.braroria.utils;

import android.app.Activity;

public class MyLog extends Activity {

	public static void v(String message) {
		MySqlite db = new MySqlite("HDJCZ/database/jcz/log.db3");
		// The database is opened again for every message, and the finally block closes it even if
		// the insert throws.
		if (db.openLog()) {
			try {
				// Clearing first stops values from a previous row from leaking into this one.
				db.clearValues();
				db.setValue("Level", "V");
				db.setValue("Content", message);
				db.setValue("UserId", MyApp.getInstance().UserId);
				db.setValue("UserName", MyApp.getInstance().UserName);
				db.setValue("Time", MyDateTime.getNowShort());
				db.insert("Log");
			} finally {
				db.close();
			}
		}
	}

	public static void e(String message) {
		MySqlite db = new MySqlite("HDJCZ/database/jcz/log.db3");
		if (db.openLog()) {
			try {
				db.clearValues();
				db.setValue("Level", "E");
				db.setValue("Content", message);
				db.setValue("UserId",MyApp.getInstance().UserId);
				db.setValue("UserName", MyApp.getInstance().UserName);
				db.setValue("Time", MyDateTime.getNowShort());
				db.insert("Log");
			} finally {
				db.close();
			}
		}
	}
}
