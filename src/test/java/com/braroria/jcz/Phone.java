package com.braroria.jcz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part under Robolectric: an SD card is mounted and the device has an IMEI. Each test
 * is a fresh start of the app, so the double-tap guards, whose static fields outlive a test while
 * the clock starts again, start as if the last tap was long ago.
 */
public class Phone {
    public static final String IMEI = "860123456789012";

    public static Application setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        resetTapGuards();
        return app;
    }

    /** The app's double-tap guards, as if the last tap was long ago. */
    public static void resetTapGuards() {
        for (Class<?> guard : new Class<?>[] {MyClickUtils.class, MyCameraPic.class}) {
            try {
                Field last = guard.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, -1000);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
