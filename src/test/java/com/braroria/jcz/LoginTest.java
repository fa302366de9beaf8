/*
 * Robolectric tests of the first screens: the launcher's login screen, registering and picking
 * users, and the home screen with its tabs, grids, counts and services. Each test takes its
 * application from Phone.setUp. State passes between screens through Settings and through database
 * files on external storage, and the helpers read and write those files directly with MySqlite.
 * Screens are driven by clicks and touches, each followed by idling the main looper. Work that
 * finishes off the main thread is polled for with waitFor. Started activities are read back from
 * the shadows and built by hand, because Robolectric does not start them itself.
 */
package com.braroria.jcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.jcz.activity.AboutActivity;
import com.braroria.jcz.activity.ShiftUserActivity;
import com.braroria.jcz.activity.SysInfoActivity;
import com.braroria.jcz.activity.home.HomeActivity;
import com.braroria.jcz.activity.login.LoginActivity;
import com.braroria.jcz.activity.settings.SettingsActivity;
import com.braroria.jcz.impls.Home;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.StatInfo;
import com.braroria.jcz.net.UploadService;
import com.braroria.utils.MySqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The toast and tip text shown while the device is not activated; several tests compare
     * against it.
     */
    private static final String NOT_ACTIVATED = "设备未激活，请先激活设备！";
    private Application app;

    /**
     * The helpers below use this application for the launch intent and the package name.
     */
    @Before
    public void setUp() {
        app = Phone.setUp();
    }

    /**
     * The manifest's launcher entry must name LoginActivity. Building the activity from that
     * intent then checks that the name field, the password field and the login button exist with
     * the right types and label.
     */
    @Test
    public void theLauncherIsTheLoginScreenWithItsFieldsAndButton() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), main.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertTrue(login.findViewById(R.id.edtPoliceName) instanceof EditText);
        assertTrue(login.findViewById(R.id.edtPwd) instanceof EditText);
        assertEquals("登录", ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void firstStartCopiesTheDatabasesMakesTheConfigAndLaterShowsTheLastUser() throws Exception {
        LoginActivity login = launch();
        File sd = Environment.getExternalStorageDirectory();
        // One launch must leave all five app databases and the blacklist database as files under
        // the external storage directory.
        for (String db : new String[] {"dic", "log", "region", "user", "jcz"}) {
            assertTrue(db, new File(sd, "HDJCZ/database/jcz/" + db + ".db3").isFile());
        }
        assertTrue(new File(sd, "HDAblacklist/database/check_jcz.db3").isFile());
        // With no saved user the name field is empty and the configuration holds its starting
        // values, and the company row carries the device id Phone.IMEI.
        assertEquals("", text(login, R.id.edtPoliceName));
        assertEquals("upload.host.example", Settings.getUploadIP());
        assertEquals("", Settings.getCompanyId());
        assertEquals(Phone.IMEI, sql("SELECT F_DeviceId FROM T_Company").get(0));

        // A user saved in Settings appears on the next launch, in both the name field and the
        // number field.
        Settings.setUserName("张三");
        Settings.setUserId("007");
        login = launch();
        assertEquals("张三", text(login, R.id.edtPoliceName));
        assertEquals("007", text(login, R.id.edtPoliceId));
    }

    /**
     * Registering uses the same login button with the new-user box ticked. It adds the user after
     * the built-in administrator row, opens home and stores the user in Settings.
     */
    @Test
    public void aNewUserRegistersAndTheHomeScreenOpens() throws Exception {
        LoginActivity login = launch();
        Intent home = register(login, "张三", "007", "pw");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Each row's columns are joined with '|', so one SQL column compares a whole row as a
        // single string.
        assertEquals(Arrays.asList("管理员|admin|123456", "张三|007|pw"),
                sql("SELECT F_USER_NAME||'|'||F_USER_ID||'|'||F_USER_PWD FROM T_User"));
        assertEquals("张三", Settings.getUserName());
        assertEquals("007", Settings.getUserId());
    }

    @Test
    public void registrationRefusesAnEmptyNameAnEmptyPasswordAndATakenNumber() throws Exception {
        LoginActivity login = launch();
        // A refused registration starts no screen and shows a toast naming the problem. The number
        // admin belongs to the administrator row, so it counts as taken. The final count of one
        // shows that none of the three attempts wrote a row.
        assertNull(register(login, "", "007", "pw"));
        assertEquals("请填写用户姓名", ShadowToast.getTextOfLatestToast());
        assertNull(register(login, "张三", "007", ""));
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        assertNull(register(login, "张三", "admin", "pw"));
        assertEquals("该用户已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1"), sql("SELECT COUNT(*) FROM T_User"));
    }

    @Test
    public void anExistingUserPicksTheirNameFromTheListAndLogsIn() throws Exception {
        LoginActivity login = launch();
        // Tapping the name field opens the user list for a result.
        Intent list = tapName(login);
        assertEquals(ShiftUserActivity.class.getName(), list.getComponent().getClassName());
        ShiftUserActivity users = Robolectric.buildActivity(ShiftUserActivity.class, list).setup().get();
        ListView rows = users.findViewById(R.id.listViewRegion);
        // Rows fill in after the list is built, so the test polls until the administrator's single
        // row is laid out.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("管理员 admin", rowName(rows, 0));
        // Picking a row finishes the list. Its result intent is handed back to the login screen by
        // hand, and that fills both fields.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(users.isFinishing());
        shadowOf(login).receiveResult(list, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        assertEquals("管理员", text(login, R.id.edtPoliceName));
        assertEquals("admin", text(login, R.id.edtPoliceId));

        // A wrong password is refused with a toast and clears the password field. The right one
        // opens home and stores the user number.
        assertNull(logIn(login, "654321"));
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.edtPwd));
        Intent home = logIn(login, "123456");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("admin", Settings.getUserId());
    }

    @Test
    public void withNoUserYetTheListDoesNotOpen() throws Exception {
        LoginActivity login = launch();
        // Emptying T_User after launch leaves the name tap nothing to list, so a dialog explains
        // instead of a screen opening.
        sql("DELETE FROM T_User");
        assertNull(tapName(login));
        assertEquals("暂无用户，请添加新用户！", dialogMessage());
    }

    @Test
    public void aUserIsDeletedFromTheListButNotTheAdministratorNorOnCancel() throws Exception {
        launch();
        // A second user is written straight into user.db3 so that the list shows two rows, with
        // the administrator first.
        insert("user", "T_User", "F_ID", "2", "F_USER_NAME", "张三", "F_USER_ID", "007", "F_USER_PWD", "pw");
        ShiftUserActivity users = Robolectric.buildActivity(ShiftUserActivity.class).setup().get();
        ListView rows = users.findViewById(R.id.listViewRegion);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("管理员 admin", rowName(rows, 0));
        // The administrator row gives no menu on a long press. For the other row, cancelling the
        // confirmation keeps both rows and confirming removes just that user. The count is polled
        // because the list may change after the click returns.
        assertNull(longPress(rows, 0));
        AlertDialog menu = longPress(rows, 1);
        assertEquals("删除该用户", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        assertEquals("确定要删除吗?", dialogMessage());
        click(DialogInterface.BUTTON_NEUTRAL, "取消");
        assertEquals(Arrays.asList("2"), sql("SELECT COUNT(*) FROM T_User"));
        shadowOf(longPress(rows, 1)).clickOnItem(0);
        click(DialogInterface.BUTTON_POSITIVE, "确定");
        waitFor(() -> rows.getCount() == 1);
        assertEquals(Arrays.asList("admin"), sql("SELECT F_USER_ID FROM T_User"));
    }

    @Test
    public void homeHasThreeTabsTheCompanyTipAndRefreshesOnTheUploadBroadcast() {
        HomeActivity home = home("张三", "007");
        ViewPager pager = home.findViewById(R.id.pager);
        // The first tab starts selected, and while the device is not activated both tip views show
        // the activation notice.
        assertTrue(home.findViewById(R.id.tvPage1).isSelected());
        assertEquals(NOT_ACTIVATED, text(home, R.id.tvTipCompany));
        assertEquals(NOT_ACTIVATED, text(home, R.id.tvTipInvestigate));
        // Tapping the third tab moves the pager to index 2 and moves the selection with it. A
        // swipe back lands on index 1 and selects the second tab.
        home.findViewById(R.id.tvPage3).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tvPage3).isSelected());
        assertFalse(home.findViewById(R.id.tvPage1).isSelected());
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tvPage2).isSelected());

        ((TextView) home.findViewById(R.id.tvTipCompany)).setText("");
        // The tip is cleared before the upload broadcast, so seeing it again shows that the home
        // screen rewrites it on receiving the broadcast.
        home.sendBroadcast(new Intent("COM.HDTY.BC.UPLOAD"));
        idle();
        assertEquals(NOT_ACTIVATED, text(home, R.id.tvTipCompany));
    }

    @Test
    public void homeCountsTheRecordsOfThisUserByUploadStateAndAllForTheAdministrator() {
        // launch() makes the databases. Each record table then gets, for user 007, one uploaded
        // and two pending rows, plus one pending row for 008.
        launch();
        for (String table : new String[] {"T_JCZ_CJCAR", "T_JCZ_CJPERSON", "T_JCZ_CJARTICLE"}) {
            for (String row : new String[] {"007,1", "007,0", "007,0", "008,0"}) {
                String[] v = row.split(",");
                insert("jcz", table, "F_INPUTPERSON", v[0], "F_ISUPLOAD", v[1]);
            }
        }
        Settings.setUserId("007");
        // For 007 every table counts 1 uploaded and 2 pending. For admin every row counts, so
        // there is 1 uploaded and 2 + 1 = 3 pending.
        StatInfo mine = Home.statistics(app);
        assertEquals("1 2 1 2 1 2", String.join(" ", mine.carUpload, mine.carNoUpload, mine.personUpload,
                mine.personNoUpload, mine.articleUpload, mine.articleNoUpload));
        Settings.setUserId("admin");
        StatInfo all = Home.statistics(app);
        assertEquals("1 3 1 3 1 3", String.join(" ", all.carUpload, all.carNoUpload, all.personUpload,
                all.personNoUpload, all.articleUpload, all.articleNoUpload));
    }

    @Test
    public void theAppGridIsTheUsersOrTheAdministratorsAndEveryItemAsksForActivation() throws Exception {
        // The user's grid holds seven items, and tapping any of them only raises the activation
        // toast: no screen starts, and the toast count grows by one per tap. The administrator
        // gets a grid of four.
        GridView grid = page(home("张三", "007"), R.id.tvPage2);
        assertEquals(Arrays.asList("登记", "黑名单", "数据填写", "人员查验", "验证信息", "异动信息", "查询信息"), titles(grid));
        for (int i = 0; i < grid.getCount(); i++) {
            assertNull(tapItem(grid, i));
            assertEquals(NOT_ACTIVATED, ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        grid = page(home("管理员", "admin"), R.id.tvPage2);
        assertEquals(Arrays.asList("案件查询", "黑名单", "异动信息", "查询信息"), titles(grid));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSettingsGridOpensSettingsDeviceInfoAndAboutAndLocksTheRest() throws Exception {
        GridView grid = page(home("张三", "007"), R.id.tvPage3);
        assertEquals(Arrays.asList("系统设置", "数据备份", "运行日志", "用户信息", "设备信息", "关于"), titles(grid));
        // A null entry marks an item that stays locked behind activation. The other items must
        // start their screen with no toast, and that screen must build without finishing at once.
        Class<?>[] opens = {SettingsActivity.class, null, null, null, SysInfoActivity.class, AboutActivity.class};
        for (int i = 0; i < opens.length; i++) {
            // Toasts are reset for each item, so a null latest toast means this tap showed none.
            ShadowToast.reset();
            Intent started = tapItem(grid, i);
            if (opens[i] == null) {
                assertNull(started);
                assertEquals(NOT_ACTIVATED, ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(opens[i].getName(), started.getComponent().getClassName());
                assertNull(ShadowToast.getLatestToast());
                assertFalse(Robolectric.buildActivity((Class<? extends Activity>) opens[i], started).setup().get().isFinishing());
            }
        }
    }

    @Test
    public void homeStartsTheUploadAndBlacklistServicesAndExitCanBeCancelled() {
        HomeActivity home = home("张三", "007");
        // The blacklist comparison service is started before the upload service and is given the
        // user as name and number in brackets.
        Intent compare = shadowOf(home).getNextStartedService();
        assertEquals("com.braroria.service.BLACKLIST_COMPARE", compare.getAction());
        assertEquals("张三(007)", compare.getStringExtra("user"));
        Intent upload = shadowOf(home).getNextStartedService();
        // The upload intent is given this package and resolved through the package manager, which
        // checks that it reaches UploadService.
        assertEquals(UploadService.class.getName(), app.getPackageManager()
                .resolveService(upload.setPackage(app.getPackageName()), 0).serviceInfo.name);
        // No dialog may appear until the user asks to leave.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Both the left button and the back key ask for confirmation, and cancelling either one
        // keeps the home screen open.
        home.findViewById(R.id.buttonLeft).performClick();
        assertEquals("确定要退出吗？", dialogMessage());
        click(DialogInterface.BUTTON_NEUTRAL, "取消");
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("确定要退出吗？", dialogMessage());
        click(DialogInterface.BUTTON_NEUTRAL, "取消");
        assertFalse(home.isFinishing());
    }

    /**
     * Builds the login screen from the launcher intent. Building it runs the first-start work that
     * the tests above check.
     */
    private LoginActivity launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, main).setup().get();
    }

    /** Ticks 新用户, fills the fields and taps 登录; the screen it opens, or null. */
    private Intent register(LoginActivity login, String name, String id, String pwd) throws InterruptedException {
        CheckBox newUser = login.findViewById(R.id.ckbNewUser);
        // performClick toggles the box, so it is clicked only when unticked, and a second
        // registration on the same screen leaves it ticked.
        if (!newUser.isChecked()) newUser.performClick();
        ((EditText) login.findViewById(R.id.edtPoliceName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPoliceId)).setText(id);
        return logIn(login, pwd);
    }

    /** Enters the password and taps 登录; waits for the login thread and returns the screen it opens, or null. */
    private Intent logIn(LoginActivity login, String pwd) throws InterruptedException {
        ((EditText) login.findViewById(R.id.edtPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        // The wait ends when the screen finishes after a success or when the button is enabled
        // again after a refusal.
        View button = login.findViewById(R.id.btnLogin);
        waitFor(() -> login.isFinishing() || button.isEnabled());
        return shadowOf(login).getNextStartedActivity();
    }

    private Intent tapName(LoginActivity login) {
        login.findViewById(R.id.edtPoliceName).performClick();
        // Idling runs the work the click posted before the started activity is read.
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** The home screen as LoginActivity leaves it for this user. */
    private HomeActivity home(String name, String id) {
        // launch() makes the databases and configuration that HomeActivity reads. The user is then
        // put in Settings, and the looper is idled so that work posted at startup runs.
        launch();
        Settings.setUserName(name);
        Settings.setUserId(id);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Taps a tab of the home screen; the grid on its page once shown. */
    private static GridView page(HomeActivity home, int tab) {
        home.findViewById(tab).performClick();
        // A second of looper time lets the page change settle before the pages are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = home.findViewById(R.id.pager);
        // Returns the first child page whose grid has an adapter, or null when none has one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.grid);
            if (grid != null && grid.getAdapter() != null) return grid;
        }
        return null;
    }

    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell is built fresh from the adapter rather than taken from the laid-out grid,
            // so items off screen are read too.
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvTitle)).getText().toString());
        }
        return out;
    }

    /** Taps a grid item past the app's double-tap guard; the screen it opens, or null. */
    private static Intent tapItem(GridView grid, int i) {
        // The looper clock moves on before every tap, so taps made in a loop are not swallowed by
        // the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        idle();
        // The grid's context is the hosting activity, whose shadow records what it started.
        return shadowOf((Activity) grid.getContext()).getNextStartedActivity();
    }

    /** Drags the pager by a page to the right (a swipe back), as a finger would. */
    private static void swipe(ViewPager pager) {
        // All events share the down time t. With width w = 1000 the finger goes down at 100, moves
        // in eight steps of 100 to 900 and lifts at 900. That rightward drag of 0.8w is read by
        // ViewPager as a move to the previous page.
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 10f, y, 0));
        for (int k = 1; k <= 8; k++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, w / 10f + k * w / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Long-presses a row of the list; the context menu it shows, or null. */
    private static AlertDialog longPress(ListView rows, int i) {
        // Dialogs are reset first, so any dialog found afterwards came from this press. The helper
        // asserts that a menu exists exactly when the long click was handled.
        ShadowDialog.reset();
        boolean shown = rows.getChildAt(i).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shown, menu != null);
        return menu;
    }

    /** Taps a button of the latest dialog, checking its label. */
    private static void click(int which, String label) {
        Button button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds, and idles the main looper each time
        // so that messages from background threads are delivered. The final assert fails the test
        // on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowName(ListView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.textViewName)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a row (column, value, ...) to a table of an app database on the SD card. */
    private static void insert(String dbName, String table, String... columnsAndValues) {
        // The database name is joined onto the folder that first start fills with the app's
        // databases.
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/" + dbName + ".db3");
        assertTrue(db.open());
        try {
            db.clearValues();
            // Arguments are read in pairs, column then value; an odd count reads past the end and
            // throws.
            for (int i = 0; i < columnsAndValues.length; i += 2) db.setValue(columnsAndValues[i], columnsAndValues[i + 1]);
            assertTrue(db.insert(table));
        } finally {
            db.close();
        }
    }

    /** Runs constant SQL on the user database on the SD card; a query gives its first column. */
    private static List<String> sql(String sql) {
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
        assertTrue(db.open());
        List<String> out = new ArrayList<>();
        try {
            // Statements other than SELECT go through execSQL and give an empty list.
            if (!sql.startsWith("SELECT")) {
                db.execSQL(sql);
                return out;
            }
            // A SELECT is wrapped in brackets and passed as the table, so query runs it as a
            // subquery. Only the first value of each row map is kept, so the SQL should name one
            // column.
            List<java.util.Map<String, String>> rows = db.query("(" + sql + ")", null, null, null, null, null);
            if (rows != null) for (java.util.Map<String, String> r : rows) out.add(r.values().iterator().next());
        } finally {
            db.close();
        }
        return out;
    }
}
