/*
 * Builds an Intent that opens the system date and time settings screen; the caller must start it.
 */
package com.galnelia.utils;

import android.content.Intent;
import android.provider.Settings;

public class MyIntent {
	
	public static Intent actionDateSettings() {
		return new Intent(Settings.ACTION_DATE_SETTINGS);
	}

}
