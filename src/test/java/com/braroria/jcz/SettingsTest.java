/*
 * Drives the settings, backup, log, system-information and about screens through their own views
 * and dialogs, the way a user would, and checks both what they show and what they store in
 * Settings, the user table and the SD card. Before each test, Phone.setUp runs and Login builds a
 * fresh database and config, with the administrator logged in and a fixed clock. The helpers tap a
 * view only after a pause longer than the double-tap guard, then run the main looper so that
 * posted work and dialogs appear. Work that runs on background threads, such as activation,
 * backup, restore and the password change, is awaited by polling. The helpers run the looper up to
 * 200 times, 50 ms apart, before they give up.
 */
package com.braroria.jcz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.jcz.activity.AboutActivity;
import com.braroria.jcz.activity.CardIdActivity;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.activity.SysInfoActivity;
import com.braroria.jcz.activity.settings.BackupActivity;
import com.braroria.jcz.activity.settings.LogActivity;
import com.braroria.jcz.activity.settings.SettingsActivity;
import com.braroria.jcz.impls.Login;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.impls.User;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import standin.JczWebService;

/**
 * Runs under Robolectric, so the activities, dialogs, toasts and the main looper are all simulated
 * in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept only so that the system-information test can reach the TelephonyManager of the same
     * application.
     */
    private Application app;
    /**
     * Set only by the activation test, so that tearDown can stop the local service when an
     * assertion fails before the test stops it itself.
     */
    private JczWebService service;

    @Before
    public void setUp() {
        // Runs first, so the SD card is mounted, the IMEI is set and the tap guards are reset
        // before the database and config are created.
        app = Phone.setUp();
        new Login().initDatabase(app);
        new Login().initConfig(app);
        // Logged in as the administrator, as LoginActivity leaves it.
        Settings.setUserId("admin");
        // The password that the password tests type as the old one.
        Settings.setUserName("管理员");
        Settings.setPassword("123456");
        // The phone's clock: 2024-03-05 10:20 local time.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 2, 5, 10, 20).getTimeInMillis());
    }

    @After
    public void tearDown() {
        // The activation test sets this back to null once it has stopped the service itself, so
        // the service is stopped only once.
        if (service != null) {
            service.stop();
        }
    }

    @Test
    public void settingsShowTheStoredConfigurationWhileNotActivated() {
        // setup() takes the activity through create, start and resume, so the rows are already
        // filled from the stored config.
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("设备未激活", text(s, R.id.tvCompanyIdMed));
        assertEquals("设备未激活", text(s, R.id.tvCompanyNameMed));
        assertEquals("设备未激活", text(s, R.id.tvDeviceIdMed));
        assertEquals("上传IP:upload.host.example", text(s, R.id.tvUploadIp));
        assertEquals("上传端口号:7025", text(s, R.id.tvUploadPort));
        assertEquals("上传时间间隔:1分", text(s, R.id.tvUploadInterval));
        assertEquals("最多保存5000条日志记录", text(s, R.id.tvLogMed));
        assertEquals("高级(验证包括校验位在内的所有条件)", text(s, R.id.tvLevelMed));
        assertEquals("未设置", text(s, R.id.tvPrefixMed));
        assertEquals("是", text(s, R.id.tvCheckMed));
        // The right-hand button offers activation because the device is not yet activated.
        assertEquals("激活", text(s, R.id.buttonRight));
    }

    @Test
    public void eachSettingDialogStoresItsValueAndShowsIt() {
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The five arrays are parallel: row i opens a dialog that starts with shown[i], takes
        // typed[i], and then labels[i] must read after[i].
        int[] rows = {R.id.rlUploadIp, R.id.rlUploadPort, R.id.rlUploadInterval, R.id.rlLog};
        String[] shown = {"upload.host.example", "7025", "1", "5000"};
        String[] typed = {"127.0.0.1", "8080", "15", "300"};
        int[] labels = {R.id.tvUploadIp, R.id.tvUploadPort, R.id.tvUploadInterval, R.id.tvLogMed};
        String[] after = {"上传IP:127.0.0.1", "上传端口号:8080", "上传时间间隔:15分", "最多保存300条日志记录"};
        for (int i = 0; i < rows.length; i++) {
            AlertDialog d = open(s, rows[i]);
            // The dialog starts with the stored value, so the interval shows 1, in minutes,
            // although 60 is what is stored.
            assertEquals(shown[i], edit(d, R.id.edit_text).getText().toString());
            edit(d, R.id.edit_text).setText(typed[i]);
            press(d, "确定");
            // A valid value closes the dialog.
            assertFalse(showing(d));
            assertEquals(after[i], text(s, labels[i]));
        }
        assertEquals("127.0.0.1", Settings.getUploadIP());
        assertEquals("8080", Settings.getUploadPort());
        // The interval is typed in minutes and stored in seconds: 15 × 60 = 900.
        assertEquals(900, Settings.getUploadInterval());
        assertEquals(300, Settings.getMaxLogNum());

        // The ID keypad refuses a wrong check digit at the high level and takes it at the low one.
        assertEquals(Activity.RESULT_CANCELED, keypadResult());
        assertEquals("身份证号码有误,请检查", ShadowToast.getTextOfLatestToast());
        AlertDialog d = open(s, R.id.rlLevel);
        assertTrue(radio(d, R.id.rbtHigh).isChecked());
        radio(d, R.id.rbtLow).setChecked(true);
        press(d, "确定");
        // The low level is stored as 1.
        assertEquals(1, Settings.getCardIdCheckLevel());
        assertEquals("低级(只验证位数是否正确)", text(s, R.id.tvLevelMed));
        // The same number is now accepted, because only its length is checked.
        assertEquals(Activity.RESULT_OK, keypadResult());

        d = open(s, R.id.rlCheck);
        assertTrue(radio(d, R.id.rbtIs).isChecked());
        radio(d, R.id.rbtNot).setChecked(true);
        press(d, "确定");
        // "No" is stored as the string "0".
        assertEquals("0", Settings.getSaveCheck());
        assertEquals("否", text(s, R.id.tvCheckMed));
    }

    @Test
    public void emptyOrWrongInputIsRefusedAndTheDialogStaysOpenWhileCancelStoresNothing() {
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The log row appears twice: once empty, and once with 0, which has its own message.
        int[] rows = {R.id.rlUploadIp, R.id.rlUploadPort, R.id.rlUploadInterval, R.id.rlLog, R.id.rlLog};
        String[] typed = {"", "", "", "", "0"};
        String[] refusals = {"请输入自动上传IP地址", "请输入自动上传端口号", "请输入自动上传时间间隔",
            "请输入日志保存条数", "日志保存条数必须大于零"};
        for (int i = 0; i < rows.length; i++) {
            AlertDialog d = open(s, rows[i]);
            edit(d, R.id.edit_text).setText(typed[i]);
            press(d, "确定");
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // A refused value leaves the dialog open, so the user can correct it.
            assertTrue(showing(d));
            press(d, "取消");
            assertFalse(showing(d));
        }
        // One password dialog serves all five cases, because every refusal keeps it open. The
        // checks run in order: old password missing, old password wrong against the stored 123456,
        // new password missing, repeat missing, and the two not matching.
        AlertDialog d = open(s, R.id.rlUserPwd);
        String[][] cases = {
            {"", "a", "a", "请输入旧密码"},
            {"654321", "a", "a", "旧密码错误，请重新输入旧密码"},
            {"123456", "", "a", "请输入新密码"},
            {"123456", "a", "", "请再次输入新密码"},
            {"123456", "a", "b", "新密码两次输入不一致，请重新输入"}};
        for (String[] c : cases) {
            edit(d, R.id.edit_user_old_pwd).setText(c[0]);
            edit(d, R.id.edit_user_new_pwd1).setText(c[1]);
            edit(d, R.id.edit_user_new_pwd2).setText(c[2]);
            press(d, "确定");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(showing(d));
        }
        press(d, "取消");
        // Picking the low level and then cancelling must leave the level at 3.
        d = open(s, R.id.rlLevel);
        radio(d, R.id.rbtLow).setChecked(true);
        press(d, "取消");

        // Nothing cancelled or refused was stored: the interval is still 60 seconds, which is the
        // shown 1 minute.
        assertEquals("upload.host.example", Settings.getUploadIP());
        assertEquals("7025", Settings.getUploadPort());
        assertEquals(60, Settings.getUploadInterval());
        assertEquals(5000, Settings.getMaxLogNum());
        assertEquals("123456", Settings.getPassword());
        assertEquals(3, Settings.getCardIdCheckLevel());
        assertEquals("上传IP:upload.host.example", text(s, R.id.tvUploadIp));
    }

    @Test
    public void aNewPasswordNeedsTheOldOneAndTheUserTableFollows() throws Exception {
        // The helper waits for this toast, since the change finishes in the background.
        changePassword("系统登录密码修改成功");
        assertEquals("abc", Settings.getPassword());
        // The user-table row with id 1 gets the new password as well as Settings.
        assertEquals("abc", User.getUserDetail("1").userPwd);
    }

    @Test
    public void aPasswordChangeTheUserTableRefusesEndsInAFailure() throws Exception {
        // the logged-in user's row is gone from the user table
        Settings.setUserId("1001");
        changePassword("修改失败");
        // After the failure, no dialog is left on the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePlatePrefixIsPickedFromTheDictionaryAndWjHidesTheLetter() {
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The region and the letter are each chosen from the dictionary list that their field
        // opens, not typed.
        AlertDialog d = open(s, R.id.rlPrefix);
        pick(s, edit(d, R.id.editTextRegion), "京");
        pick(s, edit(d, R.id.editTextLetter), "A");
        press(d, "确定");
        assertEquals("京", Settings.getCarRegion());
        assertEquals("A", Settings.getCarLetter());
        assertEquals("京A", text(s, R.id.tvPrefixMed));

        d = open(s, R.id.rlPrefix);
        // Reopening the dialog shows the stored region and letter.
        assertEquals("京", edit(d, R.id.editTextRegion).getText().toString());
        assertEquals("A", edit(d, R.id.editTextLetter).getText().toString());
        pick(s, edit(d, R.id.editTextRegion), "WJ");
        // Choosing WJ hides the letter field, and the letter is then stored as an empty string, so
        // the label shows WJ alone.
        assertEquals(View.GONE, edit(d, R.id.editTextLetter).getVisibility());
        press(d, "确定");
        assertEquals("WJ", Settings.getCarRegion());
        assertEquals("", Settings.getCarLetter());
        assertEquals("WJ", text(s, R.id.tvPrefixMed));
    }

    @Test
    public void activationIsRefusedByTheServiceAndFailsWithNothingListening() throws Exception {
        // Port 0 lets the service take any free port, which port() then reports so the upload-port
        // setting can point at it.
        service = JczWebService.start(0);
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlertDialog d = open(s, R.id.rlUploadIp);
        edit(d, R.id.edit_text).setText("127.0.0.1");
        press(d, "确定");
        d = open(s, R.id.rlUploadPort);
        edit(d, R.id.edit_text).setText(String.valueOf(service.port()));
        press(d, "确定");

        // Activation sends a request to the upload IP and port stored above.
        tap(s.findViewById(R.id.buttonRight));
        assertEquals("激活失败,软件未注册", awaitInfo());
        assertEquals("active", service.calls().get(0).method);
        // The request carries the IMEI that Phone.setUp gave the simulated phone.
        assertEquals(Phone.IMEI, service.calls().get(0).params.get("deviceId"));
        assertFalse(Settings.isActivated());
        assertEquals("设备未激活", text(s, R.id.tvCompanyIdMed));

        // With the service stopped, the same address has nothing listening, which gives a
        // different failure text.
        service.stop();
        // Cleared so tearDown does not stop the service a second time.
        service = null;
        tap(s.findViewById(R.id.buttonRight));
        assertEquals("激活失败,请重新激活", awaitInfo());
        assertFalse(Settings.isActivated());
    }

    @Test
    public void backupCopiesTheDataAndRestoreBringsBackTheChosenOne() throws Exception {
        String sd = MyFile.getSDPath();
        File photo = new File(sd + "HDJCZ/photo/car1.jpg");
        photo.getParentFile().mkdirs();
        // A one-byte photo whose content shows which backup a restore came from.
        Files.write(photo.toPath(), new byte[] {1});
        Activity b = Robolectric.buildActivity(BackupActivity.class).setup().get();
        Spinner spinner = b.findViewById(R.id.spinnerBakupFile);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        // With no backup on the card, the screen opens with a message box, disables restore and
        // shows a placeholder in the spinner.
        assertEquals("您还没有进行过数据备份", shadowOf(none).getMessage().toString());
        press(none, "我知道了");
        assertFalse(b.findViewById(R.id.buttonComeback).isEnabled());
        assertEquals("没有备份文件", spinner.getSelectedItem());

        backUp(b);
        // The backup folder is named after the clock's minute and mirrors the card's layout under
        // it.
        String bak = sd + "HDJCZ/BACKUP/202403051020/";
        for (String f : new String[] {"HDJCZ/database/jcz/jcz.db3", "HDJCZ/database/jcz/user.db3",
                "HDJCZ/database/jcz/log.db3", "HDAblacklist/database/check_jcz.db3", "HDJCZ/photo/car1.jpg"}) {
            assertTrue(f, new File(bak + f).exists());
        }
        assertTrue(b.findViewById(R.id.buttonComeback).isEnabled());
        assertEquals("2024-03-05 10:20", spinner.getSelectedItem());

        Files.write(photo.toPath(), new byte[] {2});
        // The photo changes and the clock moves one minute, so the second backup gets its own name
        // and the spinner holds two entries.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 2, 5, 10, 21).getTimeInMillis());
        backUp(b);
        assertEquals(2, spinner.getCount());

        // Removing the photo and one database makes the restore's effect visible.
        photo.delete();
        new File(sd + "HDJCZ/database/jcz/user.db3").delete();
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("2024-03-05 10:20".equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Lets the spinner's selection reach the screen before the restore button is tapped.
        idle();
        tap(b.findViewById(R.id.buttonComeback));
        press(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        assertEquals("数据恢复成功", awaitInfo());
        // The photo is back to the first backup's byte 1, not the second backup's byte 2.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(photo.toPath()));
        assertTrue(new File(sd + "HDJCZ/database/jcz/user.db3").exists());
    }

    @Test
    public void aBackupLeftWhileRunningShowsNoMoreDialogs() throws Exception {
        ActivityController<BackupActivity> c = Robolectric.buildActivity(BackupActivity.class).setup();
        press(ShadowAlertDialog.getLatestAlertDialog(), "我知道了");
        tap(c.get().findViewById(R.id.buttonBackup));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Clicks the button labelled OK directly rather than through press. Press would run the
        // whole looper, letting the backup's posted messages run while the screen is still open.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if ("确定".equals(confirm.getButton(which).getText().toString())) {
                confirm.getButton(which).performClick();
            }
        }
        // the looper runs the click, which starts the backup, while the screen is open;
        // what the backup posts waits on the looper until the screen is gone
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The screen is destroyed while the backup thread is still running.
        c.pause().stop().destroy();
        File log = new File(MyFile.getSDPath() + "HDJCZ/BACKUP/202403051020/HDJCZ/database/jcz/log.db3");
        // the backup's own result: its log copy, after which it posts its last messages
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads created without a name are called "Thread-" followed by a number, so only
            // the threads started since the snapshot are joined, for up to 10 s each.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        assertTrue(log.exists());
        // Runs the messages the backup posted after the screen was gone.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLogListsNewestFirstRefreshesLoadsMoreShowsARowAndQueriesByLevel() {
        // 61 entries in all: 60 verbose entries and then one error, which is the newest.
        for (int i = 1; i <= 60; i++) {
            MyLog.v("run " + i);
        }
        MyLog.e("failure");
        // A phone being touched is in touch mode.
        new Instrumentation().setInTouchMode(true);
        Activity a = Robolectric.buildActivity(LogActivity.class).setup().get();
        idle();
        ListView list = a.findViewById(R.id.listView);
        List<String> rows = rows(list, R.id.txt_memo);
        // The first page holds 50 entries, newest first.
        assertEquals(50, rows.size());
        assertEquals(Arrays.asList("failure", "run 60", "run 59"), rows.subList(0, 3));
        assertEquals("当前共计：50条记录", text(a, R.id.txt_list_msg));

        a.findViewById(R.id.loadMoreButton).performClick();
        idle();
        assertEquals("当前共计：61条记录", text(a, R.id.txt_list_msg));
        // After load more, all 61 are listed, and the oldest, run 1, is at index 60.
        assertEquals("run 1", rows(list, R.id.txt_memo).get(60));

        MyLog.v("latest");
        long t = SystemClock.uptimeMillis();
        // A drag down from y 10 to 1000 on the list triggers a refresh. The refresh reloads the
        // first page of 50, so the entry just logged comes first.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 20},
            {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] m : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
        }
        idle();
        assertEquals("当前共计：50条记录", text(a, R.id.txt_list_msg));
        assertEquals("latest", rows(list, R.id.txt_memo).get(0));

        // Keeps the item click clear of the double-tap guard after the drag.
        pause();
        // Adapter position 2 is the failure entry, which is data index 1 after latest. The
        // position runs one ahead of the data because of the list's header row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("failure", shadowOf(info).getMessage().toString());
        press(info, "我知道了");

        // The query dialog filters the list by log level. Choosing the error level leaves only the
        // failure entry, shown with the error-log title.
        tap(a.findViewById(R.id.buttonRight));
        AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
        radio(q, R.id.rbtELog).setChecked(true);
        press(q, "确定");
        assertEquals(Arrays.asList("failure"), rows(list, R.id.txt_memo));
        assertEquals(Arrays.asList("异常日志"), rows(list, R.id.txt_title));
    }

    @Test
    public void systemInfoShowsTheUserAndTheDevicePages() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM with a serial number, so both pages have a SIM serial to show.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimSerialNumber("89860012345678901234");
        Activity u = Robolectric.buildActivity(SysInfoActivity.class,
                new Intent().putExtra("type", SysInfoActivity.TYPE_USER)).setup().get();
        assertEquals("用户信息", text(u, R.id.textViewTitle));
        // The company rows show not-activated and the device number is empty, while the operator
        // is the user name set in setUp.
        assertEquals(Arrays.asList("企业编码=未激活", "企业名称=未激活", "设备编号=",
                "SIM卡序列号=89860012345678901234", "操作人=管理员"), sysInfo(u));

        Activity dv = Robolectric.buildActivity(SysInfoActivity.class,
                new Intent().putExtra("type", SysInfoActivity.TYPE_DEVICE)).setup().get();
        assertEquals("设备信息", text(dv, R.id.textViewTitle));
        DisplayMetrics dm = dv.getResources().getDisplayMetrics();
        // The resolution is listed height first, and the date comes from the fixed clock.
        assertEquals(Arrays.asList("设备编号=" + Phone.IMEI, "Android 版本=" + android.os.Build.VERSION.RELEASE,
                "程序目录=" + MyFile.getSDPath(), "屏幕分辨率=" + dm.heightPixels + " X " + dm.widthPixels,
                "SIM卡序列号=89860012345678901234", "手机类型=GSM信号", "设备当前日期=2024-03-05"), sysInfo(dv));
    }

    @Test
    public void aboutShowsTheVersionFromTheManifest() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", text(a, R.id.textViewTitle));
        // android:versionName="1.0"
        assertEquals("版本：V1.0 ", text(a, R.id.textViewBuild));
    }

    /**
     * Runs every task queued on the main looper, including work that clicks and background threads
     * posted there.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A user's taps lie further apart than the app's double-click guard (500 ms). */
    private void pause() {
        // Under Robolectric this moves the simulated clock on by 510 ms instead of waiting.
        SystemClock.sleep(510);
    }

    private void tap(View v) {
        pause();
        // performClick returns true only when a click listener handled the tap.
        assertTrue(v.performClick());
        idle();
    }

    private AlertDialog open(Activity s, int row) {
        tap(s.findViewById(row));
        // Assumes that the row's tap opens an AlertDialog, which is then the latest one shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether the dialog's window is still on the screen. */
    private boolean showing(AlertDialog d) {
        // A dismissed dialog's decor view is detached from its window, so false means the dialog
        // was closed.
        return d.getWindow().getDecorView().isAttachedToWindow();
    }

    private EditText edit(AlertDialog d, int id) {
        return (EditText) d.findViewById(id);
    }

    private RadioButton radio(AlertDialog d, int id) {
        return (RadioButton) d.findViewById(id);
    }

    private void press(AlertDialog d, String label) {
        // Looks for the label in all three button slots and skips hidden buttons, so the tests do
        // not depend on which slot the app uses. It fails when no visible button has the label.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Opens the ID keypad on a number whose check digit is wrong, presses OK and returns the result. */
    private int keypadResult() {
        Activity keypad = Robolectric.buildActivity(CardIdActivity.class,
                new Intent().putExtra("cardid", "110101199001011235")).setup().get();
        tap(keypad.findViewById(R.id.buttonOK));
        return shadowOf(keypad).getResultCode();
    }

    /** Taps a prefix field, picks the entry in the dictionary list and hands the choice back. */
    private void pick(Activity s, EditText field, String name) {
        tap(field);
        // Robolectric records the started activity but does not run it, so the dictionary list is
        // built by hand from the same intent.
        Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
        Activity dic = Robolectric.buildActivity(DicListActivity.class, request).setup().get();
        ListView list = dic.findViewById(R.id.listDic);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks the entry whose text ends with a space, the name and a closing brace.
            if (list.getItemAtPosition(i).toString().endsWith(" " + name + "}")) {
                list.performItemClick(null, i, i);
            }
        }
        // Picking an entry finishes the list.
        assertTrue(dic.isFinishing());
        // Hands the list's result back to the settings screen, as Android would when the list
        // closes.
        shadowOf(s).receiveResult(request, shadowOf(dic).getResultCode(), shadowOf(dic).getResultIntent());
        idle();
    }

    /** Changes the password 123456 to abc in the settings dialog and waits for the toast it ends in. */
    private void changePassword(String toast) throws InterruptedException {
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlertDialog d = open(s, R.id.rlUserPwd);
        edit(d, R.id.edit_user_old_pwd).setText("123456");
        edit(d, R.id.edit_user_new_pwd1).setText("abc");
        edit(d, R.id.edit_user_new_pwd2).setText("abc");
        press(d, "确定");
        // The dialog closes as soon as the input passes the checks, and the outcome arrives later
        // as a toast.
        assertFalse(showing(d));
        // Polls up to 200 times, 50 ms apart, and stops early once the expected toast is the
        // latest.
        for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void backUp(Activity b) throws InterruptedException {
        tap(b.findViewById(R.id.buttonBackup));
        press(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        // The backup runs in the background and ends in a message box.
        assertEquals("数据备份成功", awaitInfo());
    }

    /** Waits for the message box a background thread ends with, returns its text and closes it. */
    private String awaitInfo() throws InterruptedException {
        // Each round first runs the looper, so a box posted from a background thread can appear.
        for (int i = 0; i < 200; i++) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            Button ok = d == null ? null : d.getButton(AlertDialog.BUTTON_POSITIVE);
            // The box is recognised by its visible, still-showing positive button labelled 我知道了.
            if (d != null && d.isShowing() && ok != null && "我知道了".equals(ok.getText().toString())) {
                String msg = shadowOf(d).getMessage().toString();
                press(d, "我知道了");
                return msg;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message box");
    }

    private List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header and footer rows, such as a refresh header or a load-more footer, are skipped,
            // so the list holds data rows only.
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                // Builds each row's view fresh from the adapter, with no recycled view, and reads
                // the text of the given child.
                out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    private List<String> sysInfo(Activity a) {
        ListView list = a.findViewById(R.id.listViewSysInfo);
        List<String> titles = rows(list, R.id.textViewTitle);
        List<String> contents = rows(list, R.id.textViewContent);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // Titles and contents come from the same rows in the same order, so index i pairs them
            // up.
            out.add(titles.get(i) + "=" + contents.get(i));
        }
        return out;
    }
}
