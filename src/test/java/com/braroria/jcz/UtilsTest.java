package com.braroria.jcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.braroria.jcz.activity.personcheck.utils.SpHelper;
import com.braroria.jcz.impls.Car;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.galnelia.utils.MyText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The file, date, id and preference helpers that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Application app;
    private String dir;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        dir = MyFile.getSDPath() + "utils/";
        new File(dir + "src/sub/deeper").mkdirs();
        new File(dir + "src/a.txt").createNewFile();
        new File(dir + "src/sub/deeper/c.txt").createNewFile();
        new File(dir + "dest").mkdirs();
        // a plain file stands where the copy of the folder sub would go, so sub/deeper can't be made
        new File(dir + "dest/sub").createNewFile();
    }

    @Test
    public void aFolderIsMovedOnlyWhenAllOfItWasCopied() throws Exception {
        assertFalse(MyFile.copyFolder(dir + "src", dir + "dest"));
        assertFalse(MyFile.moveFolder(dir + "src", dir + "dest"));
        assertFalse(com.galnelia.utils.MyFile.copyFolder(dir + "src", dir + "dest"));
        assertFalse(com.galnelia.utils.MyFile.moveFolder(dir + "src", dir + "dest"));
        assertTrue(new File(dir + "src/sub/deeper/c.txt").exists());
        assertFalse(MyFile.copyFolder(dir + "src/a.txt", dir + "copy"));
    }

    @Test
    public void aRenameOntoAKeptFileAndAFileWithoutAFolderFail() {
        assertFalse(MyFile.rename(dir + "src/a.txt", dir + "src/sub", false));
        assertFalse(com.galnelia.utils.MyFile.rename(dir + "src/a.txt", dir + "src/sub", false));
        assertTrue(new File(dir + "src/a.txt").exists());
        assertFalse(MyFile.createFile("plain.txt"));
    }

    @Test
    public void datesWithATimeCountByTheirDay() {
        assertEquals(2, MyDateTime.getIntervalDays("20240101130000", "20240103080000"));
        assertEquals("<", MyDateTime.compare("20240104235959", "20240105"));
        Time now = new Time();
        now.setToNow();
        String today = now.format("%Y%m%d");
        assertEquals("=", MyDateTime.compareToNow(today + "235959"));
    }

    @Test
    public void aPhoneWithoutADeviceIdStillNumbersItsCars() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        assertTrue(new Car().createCarId(app).startsWith("W00000000000"));
    }

    @Test
    public void galneliaHelpersTakeEmptyFilesAndLongIds() throws Exception {
        assertEquals("", com.galnelia.utils.MyFile.readFileToBase64(dir + "src/a.txt"));
        assertEquals("12345678902", MyText.getNextOrderId("12345678901", 11));
    }

    @Test
    public void longsAndFloatsKeepTheirTypeAndValue() {
        SpHelper sp = new SpHelper();
        long now = 1766059200123L;
        assertTrue(sp.setLong(app, "time", now));
        assertEquals(now, sp.getLong(app, "time"));
        assertTrue(sp.setFloat(app, "scale", 5));
        assertEquals(5f, sp.getFloat(app, "scale", 0f), 0f);
    }
}
