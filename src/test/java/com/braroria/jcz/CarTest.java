/*
 * Robolectric tests that drive the car-record screens end to end against a real SQLite file under
 * the emulated SD card. They cover listing and tabs, pull-to-refresh and load-more, the query and
 * batch-delete dialogs, registering, editing and deleting cars with their photos, and the date,
 * region, dictionary, car-type and camera pickers. Rows are seeded and read back directly through
 * MySqlite, so assertions check both the screens and the stored data. Activities a screen starts
 * are not launched automatically: pick builds the recorded intent, lets a lambda use it, and
 * handBack delivers its result. Helpers idle the main looper after each action and poll with
 * waitUntil for work done off the main thread.
 */
package com.braroria.jcz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.jcz.activity.CarTypeActivity;
import com.braroria.jcz.activity.DateTimeActivity;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.activity.RegionListActivity;
import com.braroria.jcz.activity.article.ArticleListActivity;
import com.braroria.jcz.activity.car.CarAddActivity;
import com.braroria.jcz.activity.car.CarDetailActivity;
import com.braroria.jcz.activity.car.CarListActivity;
import com.braroria.jcz.activity.person.PersonListActivity;
import com.braroria.jcz.impls.Article;
import com.braroria.jcz.impls.Car;
import com.braroria.jcz.impls.Login;
import com.braroria.jcz.impls.Person;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.ArticleInfo;
import com.braroria.jcz.models.PersonInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CarTest {
    /**
     * Relative to the SD root; MySqlite prepends the SD path, the same way the app opens its own
     * database.
     */
    private static final String JCZ = "HDJCZ/database/jcz/jcz.db3";
    private Application app;
    private String sd;

    @Before
    public void setUp() {
        app = Phone.setUp();
        // Database and config are set up before the user, and this runs before every test, so each
        // test starts as user 1001, 张三.
        new Login().initDatabase(app);
        new Login().initConfig(app);
        Settings.setUserId("1001");
        Settings.setUserName("张三");
        // sd is joined to relative paths without a separator, as MySqlite does.
        sd = MyFile.getSDPath();
    }

    // ---------------------------------------------------------------- car list

    @Test
    public void theListShowsOwnRowsFirstPerTabAndATapOpensTheDetail() {
        // Seeds another user's pending row and two own rows, the second of which is already
        // uploaded.
        car("京A00001", "2002", "20261201", null);
        String own = car("京A00002", "1001", "20261101", null);
        car("京A00003", "1001", "20261102", "20261105");
        CarListActivity list = carList();
        // The pending tab lists both not-uploaded rows, the own one first even though its input
        // day is earlier.
        assertEquals("当前共计：2条记录", text(list, R.id.TextViewListMsg));
        assertEquals("京A00002", rowTitle(list, 0));
        assertEquals("京A00001", rowTitle(list, 1));
        // On the pending tab the right button reads 查询; on the uploaded tab it reads 更多 and opens
        // a popup.
        assertEquals("查询", text(list, R.id.buttonRight));

        clickRow(rows(list), "京A00002");
        // The tap only records the intent; the detail screen is not launched, and
        // getNextStartedActivity consumes it.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(own, detail.getStringExtra("carId"));

        // Switching to the uploaded tab reloads the list with only the uploaded own row.
        click(list.findViewById(R.id.radioUpload));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("京A00003", rowTitle(list, 0));
        assertEquals("更多", text(list, R.id.buttonRight));
    }

    @Test
    public void pullToRefreshReloadsAndLoadMoreFetchesPastFiftyRows() {
        // One row exists when the list opens; 55 more are inserted behind its back, making 56 in
        // all.
        car("京A00001", "1001", "20261101", null);
        CarListActivity list = carList();
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        for (int i = 2; i <= 56; i++) {
            car(String.format("京A%05d", i), "1001", "20261101", null);
        }
        ListView rows = rows(list);
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y 0, then moves to 100, 300, 500, 700 and 900. Divided by RATIO
        // 3, the last move is a 300 px pull, and the up at 900 triggers the refresh.
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 100; y <= 900; y += 200) {
            rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
        idle();
        // The refresh fetches one page of 50 rows.
        assertEquals("当前共计：50条记录", text(list, R.id.TextViewListMsg));

        click(list.findViewById(R.id.loadMoreButton));
        // Load more fetches the remaining 6.
        assertEquals("当前共计：56条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void theQueryDialogFiltersByPlateOwnerBrandVinAndUploadDate() throws Exception {
        // Extra arguments are column/value pairs added to the seeded row.
        car("粤B12345", "1001", "20261101", null, "F_HOSTNAME", "王五", "F_BRAND", "丰田", "F_FRAMECODE", "LVABC111");
        car("京A99999", "1001", "20261101", null, "F_HOSTNAME", "赵六", "F_BRAND", "本田", "F_FRAMECODE", "LVXYZ222");
        // Two uploaded rows, uploaded on 11-05 and 11-20; only the first falls in the upload range
        // used later.
        car("粤B55555", "1001", "20261101", "20261105");
        car("粤B66666", "1001", "20261101", "20261120");
        CarListActivity list = carList();

        click(list.findViewById(R.id.buttonRight));
        AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
        click(query.findViewById(R.id.editPrefix));
        // Typing 粤 in the search box filters the dictionary to one row.
        pick(list, dic -> {
            ((EditText) dic.findViewById(R.id.editTextFindDic)).setText("粤");
            assertEquals(1, ((ListView) dic.findViewById(R.id.listDic)).getCount());
            clickRow(dic.findViewById(R.id.listDic), "44 粤");
        });
        click(query.findViewById(R.id.editLetter));
        pick(list, dic -> clickRow(dic.findViewById(R.id.listDic), "02 B"));
        ((EditText) query.findViewById(R.id.editCarId)).setText("123");
        // The upload-time row is hidden on the pending tab.
        assertEquals(View.GONE, query.findViewById(R.id.linearLayoutUploadTime).getVisibility());
        // Prefix 粤, letter B and number fragment 123 leave only 粤B12345.
        button(query, "确定");
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("粤B12345", rowTitle(list, 0));

        // Each entry holds the R.id field name, the text to type and the one plate expected.
        String[][] byField = {{"editOwner", "赵", "京A99999"}, {"editBrand", "丰田", "粤B12345"}, {"editVin", "XYZ", "京A99999"}};
        for (String[] f : byField) {
            click(list.findViewById(R.id.buttonRight));
            // Clearing first drops the previous filter; the field id is then looked up by name
            // through reflection.
            button(query, "清空");
            ((EditText) query.findViewById(R.id.class.getField(f[0]).getInt(null))).setText(f[1]);
            button(query, "确定");
            assertEquals(f[0], "当前共计：1条记录", text(list, R.id.TextViewListMsg));
            assertEquals(f[0], f[2], rowTitle(list, 0));
        }

        click(list.findViewById(R.id.radioUpload));
        click(list.findViewById(R.id.buttonRight));
        // On the uploaded tab the right button opens a popup, whose query button reopens the same
        // dialog, now with the upload-time row.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnQuery));
        button(query, "清空");
        assertEquals(View.VISIBLE, query.findViewById(R.id.linearLayoutUploadTime).getVisibility());
        click(query.findViewById(R.id.editTextUploadTimeMin));
        pick(list, day(2026, 11, 1));
        click(query.findViewById(R.id.editTextUploadTimeMax));
        pick(list, day(2026, 11, 10));
        assertEquals("2026-11-10", ((EditText) query.findViewById(R.id.editTextUploadTimeMax)).getText().toString());
        button(query, "确定");
        // The upload range 11-01 to 11-10 keeps 粤B55555 and excludes the row uploaded on 11-20.
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("粤B55555", rowTitle(list, 0));
    }

    @Test
    public void batchDeleteRemovesTheOwnUploadedRowsInTheInputDateRangeAndAdminsAll() {
        // The first three rows are uploaded: own with input 11-05, inside 11-01 to 11-10; own with
        // input 11-20, outside; and another user's with 11-06, inside. The last row is own, input
        // 11-05, and not uploaded.
        String own = car("京A00001", "1001", "20261105", "20261201");
        String later = car("京A00002", "1001", "20261120", "20261201");
        String other = car("京A00003", "2002", "20261106", "20261201");
        String notUploaded = car("京A00004", "1001", "20261105", null);
        CarListActivity list = carList();
        click(list.findViewById(R.id.radioUpload));
        // The uploaded tab shows all three uploaded rows, including the other user's.
        assertEquals("当前共计：3条记录", text(list, R.id.TextViewListMsg));

        AlertDialog dialog = openBatchDelete(list);
        click(dialog.findViewById(R.id.editDeleteMinTime));
        pick(list, day(2026, 11, 1));
        click(dialog.findViewById(R.id.editDeleteMaxTime));
        pick(list, day(2026, 11, 10));
        button(dialog, "确定");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text names the chosen range, with CRLF line breaks.
        assertEquals("确定要删除\r\n2026-11-01至2026-11-10\r\n采集的记录吗？", shadowOf(confirm).getMessage().toString());
        button(confirm, "确定");
        // The delete completes off the main thread, so the toast is polled.
        waitUntil(() -> "删除成功,共删除1条".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前共计：2条记录", text(list, R.id.TextViewListMsg));
        // A normal user deletes only own rows in range: the own row goes and the other user's row
        // stays.
        assertEquals(0, count(own));
        assertEquals(1, count(other));

        // As admin, the in-range row of another user is deleted too, while the out-of-range and
        // not-uploaded rows survive.
        Settings.setUserId("admin");
        list = carList();
        click(list.findViewById(R.id.radioUpload));
        // This time the dates are typed straight into the fields instead of using the picker.
        dialog = openBatchDelete(list);
        ((EditText) dialog.findViewById(R.id.editDeleteMinTime)).setText("2026-11-01");
        ((EditText) dialog.findViewById(R.id.editDeleteMaxTime)).setText("2026-11-10");
        button(dialog, "确定");
        // Cleared because the first run left an identical toast text, which would satisfy
        // waitUntil at once.
        ShadowToast.reset();
        button(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        waitUntil(() -> "删除成功,共删除1条".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(other));
        assertEquals(1, count(later));
        assertEquals(1, count(notUploaded));
    }

    @Test
    public void batchDeleteChecksTheDatesFirst() {
        car("京A00001", "1001", "20261105", "20261201");
        CarListActivity list = carList();
        click(list.findViewById(R.id.radioUpload));
        AlertDialog dialog = openBatchDelete(list);
        EditText min = dialog.findViewById(R.id.editDeleteMinTime);
        EditText max = dialog.findViewById(R.id.editDeleteMaxTime);
        // Each case holds the start text, the end text and the expected toast; the dialog must
        // stay open so the dates can be corrected.
        String[][] cases = {{"", "", "请选择开始日期"}, {"2026-11-01", "", "请选择结束日期"},
                {"2026-11-10", "2026-11-01", "开始日期不能大于结束日期"}};
        for (String[] c : cases) {
            min.setText(c[0]);
            max.setText(c[1]);
            button(dialog, "确定");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(c[2], dialog.isShowing());
        }
        // No case deleted anything.
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
    }

    // ---------------------------------------------------------------- add, edit, delete

    @Test
    public void thePickersFillTheRegistrationFields() {
        CarAddActivity add = openAdd(carList());
        click(add.findViewById(R.id.editTextPrefix));
        pick(add, dic -> {
            // The unfiltered region dictionary offers 9 entries, and the search narrows it to one.
            assertEquals(9, ((ListView) dic.findViewById(R.id.listDic)).getCount());
            ((EditText) dic.findViewById(R.id.editTextFindDic)).setText("粤");
            assertEquals(1, ((ListView) dic.findViewById(R.id.listDic)).getCount());
            clickRow(dic.findViewById(R.id.listDic), "44 粤");
        });
        click(add.findViewById(R.id.editTextLetter));
        pick(add, dic -> clickRow(dic.findViewById(R.id.listDic), "02 B"));
        click(add.findViewById(R.id.editTextColor));
        pick(add, dic -> clickRow(dic.findViewById(R.id.listDic), "A 白"));
        click(add.findViewById(R.id.editTextNumType));
        pick(add, dic -> clickRow(dic.findViewById(R.id.listDic), "02 小型汽车"));
        click(add.findViewById(R.id.editTextUse));
        pick(add, dic -> clickRow(dic.findViewById(R.id.listDic), "A 非营运"));
        click(add.findViewById(R.id.editTextType));
        // The car-type list loads asynchronously: three top groups first, then the chosen group's
        // subtypes with a back button.
        pick(add, types -> {
            ListView lv = types.findViewById(R.id.listViewCarType);
            waitUntil(() -> lv.getCount() == 3);
            clickRow(lv, "H00 货车");
            waitUntil(() -> lv.getCount() == 3 && lv.getItemAtPosition(0).toString().contains("H11"));
            assertEquals(View.VISIBLE, types.findViewById(R.id.buttonBack).getVisibility());
            clickRow(lv, "H31 轻型普通货车");
        });
        // The prefix and letter fields keep only the name, while colour, plate type, use and car
        // type keep both code and name.
        assertEquals("粤", text(add, R.id.editTextPrefix));
        assertEquals("B", text(add, R.id.editTextLetter));
        assertEquals("A 白", text(add, R.id.editTextColor));
        assertEquals("02 小型汽车", text(add, R.id.editTextNumType));
        assertEquals("A 非营运", text(add, R.id.editTextUse));
        assertEquals("H31 轻型普通货车", text(add, R.id.editTextType));
    }

    @Test
    public void registeringSavesTheRowMovesThePhotoBroadcastsAndOffersAnother() {
        // Default prefix and letter that a new registration starts with.
        Settings.setCarPrefix("京", "A");
        CarListActivity list = carList();
        CarAddActivity add = openAdd(list);
        assertEquals("车辆登记", text(add, R.id.textViewTitle));
        assertEquals("京", text(add, R.id.editTextPrefix));
        // A new registration also starts with car type K33.
        assertEquals("K33 轿车", text(add, R.id.editTextType));
        ((EditText) add.findViewById(R.id.editTextCarId)).setText(" b1234 ");
        ((EditText) add.findViewById(R.id.editTextCarOwner)).setText("王五");
        click(add.findViewById(R.id.imageViewCarPhoto1));
        pick(add, this::shootAndSave);
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageViewCarDelete1).getVisibility());

        click(add.findViewById(R.id.buttonRight));
        // Saving runs off the main thread; success shows a dialog that offers another
        // registration.
        waitUntil(() -> latestMessage().equals("登记成功，是否继续登记？"));
        Map<String, String> row = rows("1=1").get(0);
        String id = row.get("F_CARID");
        // The id is W, the IMEI from its fifth character on, and ten digits. The six characters
        // from index 12 match the input time's yyMMdd, the same characters photo uses for the date
        // folder.
        assertTrue(id, id.matches("W" + Phone.IMEI.substring(4) + "\\d{10}"));
        assertEquals(row.get("F_INPUTTIME").substring(2, 8), id.substring(12, 18));
        // The entered " b1234 " is trimmed and uppercased after 京 and A.
        assertEquals("京AB1234", row.get("F_CARCODE"));
        assertEquals("王五", row.get("F_HOSTNAME"));
        assertEquals("K33 轿车", row.get("F_CARKIND"));
        assertEquals("1001", row.get("F_INPUTPERSON"));
        assertEquals("张三", row.get("F_ADDPERSONNAME"));
        assertEquals("0", row.get("F_ISUPLOAD"));
        // The photo ends up in the dated folder, and the temporary file is gone.
        assertTrue(new File(photo(id, "z1")).length() > 0);
        assertFalse(new File(sd + "HDJCZ/temp/photoCar1.jpg").exists());
        // The save is broadcast with the full plate as extra carcode.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("COM.HDTY.BC.CVR.CAR", broadcast.getAction());
        assertEquals("京AB1234", broadcast.getStringExtra("carcode"));

        // Continuing clears the number and the photo slot but keeps RESULT_OK, so handing the
        // result back makes the list reload and show the new row.
        button(ShadowAlertDialog.getLatestAlertDialog(), "是，继续登记");
        assertEquals("", text(add, R.id.editTextCarId));
        assertEquals(View.GONE, add.findViewById(R.id.imageViewCarDelete1).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        handBack(list, add);
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void afterAWjRegistrationTheNextOneShowsTheLetterAgain() {
        Settings.setCarPrefix("京", "A");
        CarAddActivity add = openAdd(carList());
        click(add.findViewById(R.id.editTextPrefix));
        pick(add, dic -> clickRow(dic.findViewById(R.id.listDic), "90 WJ"));
        // Choosing WJ hides the letter field, so the plate is WJ followed by the number.
        assertEquals(View.GONE, add.findViewById(R.id.editTextLetter).getVisibility());
        ((EditText) add.findViewById(R.id.editTextCarId)).setText("12345");
        click(add.findViewById(R.id.buttonRight));
        waitUntil(() -> latestMessage().equals("登记成功，是否继续登记？"));
        assertEquals("WJ12345", rows("1=1").get(0).get("F_CARCODE"));
        // Continuing restores the default letter A and shows its field again.
        button(ShadowAlertDialog.getLatestAlertDialog(), "是，继续登记");
        assertEquals("A", text(add, R.id.editTextLetter));
        assertEquals(View.VISIBLE, add.findViewById(R.id.editTextLetter).getVisibility());
    }

    @Test
    public void saveRefusesAMissingRegionLetterNumberOrTypeAndATooLongNumber() {
        CarAddActivity add = openAdd(carList());
        // Each case holds prefix, letter, number, type, the expected toast, and the picker
        // expected to open, or null when none opens.
        String[][] cases = {
                {"", "", "1234", "K33 轿车", "请选择车牌号-地区", DicListActivity.class.getName()},
                {"京", "", "1234", "K33 轿车", "请选择车牌号-字母", DicListActivity.class.getName()},
                {"WJ", "", "", "K33 轿车", "请填写车牌号", null},
                {"京", "A", "1234567890123456", "K33 轿车", "车牌号码过长", null},
                {"京", "A", "1234", "", "请选择车辆类型", CarTypeActivity.class.getName()}};
        for (String[] c : cases) {
            ((EditText) add.findViewById(R.id.editTextPrefix)).setText(c[0]);
            ((EditText) add.findViewById(R.id.editTextLetter)).setText(c[1]);
            ((EditText) add.findViewById(R.id.editTextCarId)).setText(c[2]);
            ((EditText) add.findViewById(R.id.editTextType)).setText(c[3]);
            click(add.findViewById(R.id.buttonRight));
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(add).getNextStartedActivity();
            // A missing region, letter or type also opens its picker; WJ needs no letter, so that
            // case reaches the empty-number check.
            assertEquals(c[4], c[5], next == null ? null : next.getComponent().getClassName());
        }
        // No case saved a row; MySqlite.query returns null on an empty result.
        assertNull(rows("1=1"));
    }

    @Test
    public void theLongPressMenuFollowsTheOwnerAndTheAdmin() {
        // Seeds an own pending row, another user's pending row and an own uploaded row.
        String own = car("京A00001", "1001", "20261102", null);
        String other = car("京A00002", "2002", "20261101", null);
        car("京A00003", "1001", "20261101", "20261105");
        CarListActivity list = carList();
        // Own pending rows can be edited and deleted, while other users' rows offer only persons
        // and articles.
        assertEquals(List.of("修改信息", "删除信息", "随车人员", "随车物品"), menu(list, "京A00001"));
        assertEquals(List.of("随车人员", "随车物品"), menu(list, "京A00002"));

        menuItem(list, "京A00001", "随车人员");
        Intent persons = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), persons.getComponent().getClassName());
        assertEquals(own, persons.getStringExtra("carId"));
        // isLoginUser tells the persons and articles screens whether the row belongs to the
        // logged-in user.
        assertTrue(persons.getBooleanExtra("isLoginUser", false));
        menuItem(list, "京A00002", "随车物品");
        Intent articles = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), articles.getComponent().getClassName());
        assertEquals(other, articles.getStringExtra("carId"));
        assertFalse(articles.getBooleanExtra("isLoginUser", true));

        click(list.findViewById(R.id.radioUpload));
        // Uploaded own rows can be deleted but not edited.
        assertEquals(List.of("删除信息", "随车人员", "随车物品"), menu(list, "京A00003"));

        Settings.setUserId("admin");
        list = carList();
        // The admin sees no add button and may delete, but not edit, another user's pending row.
        assertEquals(View.GONE, list.findViewById(R.id.buttonAddNew).getVisibility());
        assertEquals(List.of("删除信息", "随车人员", "随车物品"), menu(list, "京A00002"));
    }

    @Test
    public void editChangesTheRowAndItsPhotos() throws Exception {
        String id = car("京A12345", "1001", "20261101", null, "F_HOSTNAME", "王五");
        // Two saved photos; the edit removes the first and adds a third.
        savedPhoto(id, "z1");
        savedPhoto(id, "z2");
        CarListActivity list = carList();
        menuItem(list, "京A12345", "修改信息");
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The menu starts CarAddActivity in EDIT mode with the car id.
        assertEquals(CarAddActivity.ActivityType.EDIT, intent.getSerializableExtra("type"));
        CarAddActivity edit = (CarAddActivity) Robolectric.buildActivity(CarAddActivity.class, intent).setup().get();
        assertEquals("车辆信息修改", text(edit, R.id.textViewTitle));
        assertEquals("京", text(edit, R.id.editTextPrefix));
        assertEquals("A", text(edit, R.id.editTextLetter));
        assertEquals("12345", text(edit, R.id.editTextCarId));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imageViewCarDelete2).getVisibility());

        ((EditText) edit.findViewById(R.id.editTextCarOwner)).setText("李四");
        click(edit.findViewById(R.id.imageViewCarPhoto1));
        // Tapping a slot that holds a photo asks to delete it, and confirming empties the slot.
        button(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        assertEquals(View.GONE, edit.findViewById(R.id.imageViewCarDelete1).getVisibility());
        click(edit.findViewById(R.id.imageViewCarPhoto3));
        pick(edit, this::shootAndSave);
        click(edit.findViewById(R.id.buttonRight));
        waitUntil(() -> latestMessage().equals("车辆信息修改成功"));

        // After the save, the owner has changed, photo z1 is gone, z2 is kept and z3 is written.
        assertEquals("李四", rows("F_CARID='" + id + "'").get(0).get("F_HOSTNAME"));
        assertFalse(new File(photo(id, "z1")).exists());
        assertTrue(new File(photo(id, "z2")).exists());
        assertTrue(new File(photo(id, "z3")).length() > 0);
        // Leaving after a successful edit returns RESULT_OK.
        click(edit.findViewById(R.id.buttonLeft));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void deleteRemovesTheCarWithItsPersonsArticlesAndPhotos() throws Exception {
        String id = car("京A12345", "1001", "20261101", null);
        // A second car stays, to show that only the chosen one is removed.
        car("京A00002", "1001", "20261101", null);
        savedPhoto(id, "z1");
        Person person = new Person();
        PersonInfo p = new PersonInfo();
        // A person and an article are tied to the car, each saved with a photo; the person photo
        // has no suffix, and the article's first photo is z1.
        p.personId = person.createPersonId(app);
        p.carId = id;
        p.photo = tempJpeg("p.jpg");
        assertTrue(person.addPerson(p));
        Article article = new Article();
        ArticleInfo a = new ArticleInfo();
        a.articleId = article.createArticleId(app);
        a.carId = id;
        a.photo1 = tempJpeg("a.jpg");
        assertTrue(article.addArticle(a));
        assertTrue(new File(photo(p.personId, "")).exists());
        assertTrue(new File(photo(a.articleId, "z1")).exists());

        CarListActivity list = carList();
        menuItem(list, "京A12345", "删除信息");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text names the plate.
        assertEquals("确定要删除京A12345的信息吗？", shadowOf(confirm).getMessage().toString());
        button(confirm, "确定");
        waitUntil(() -> "车辆信息删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals(0, count(id));
        // Both child tables are empty afterwards, and every photo of the car, the person and the
        // article is removed.
        assertNull(rowsOf("T_JCZ_CJPERSON", null));
        assertNull(rowsOf("T_JCZ_CJARTICLE", null));
        assertFalse(new File(photo(id, "z1")).exists());
        assertFalse(new File(photo(p.personId, "")).exists());
        assertFalse(new File(photo(a.articleId, "z1")).exists());
    }

    @Test
    public void aDeletedPhotoDoesNotReplaceTheSavedOneOnTheNextEdit() throws Exception {
        String id = car("京A12345", "1001", "20261101", null);
        byte[] saved = savedPhoto(id, "z1");
        CarListActivity list = carList();
        CarAddActivity add = openAdd(list);
        // Shoots a photo for a new registration, then deletes it from the slot.
        click(add.findViewById(R.id.imageViewCarPhoto1));
        pick(add, this::shootAndSave);
        click(add.findViewById(R.id.imageViewCarPhoto1));
        button(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        // Deleting removes the temporary file, so nothing is left for a later screen to pick up.
        assertFalse(new File(sd + "HDJCZ/temp/photoCar1.jpg").exists());

        CarAddActivity edit = openEdit(id);
        click(edit.findViewById(R.id.buttonRight));
        waitUntil(() -> latestMessage().equals("车辆信息修改成功"));
        // Saving the edit of the older car leaves its stored photo unchanged byte for byte.
        assertArrayEquals(saved, Files.readAllBytes(new File(photo(id, "z1")).toPath()));
    }

    @Test
    public void aPhotoShotForAnAbandonedRegistrationDoesNotReplaceTheSavedOneOnEdit() throws Exception {
        String id = car("京A12345", "1001", "20261101", null);
        byte[] saved = savedPhoto(id, "z1");
        CarAddActivity add = openAdd(carList());
        click(add.findViewById(R.id.imageViewCarPhoto1));
        pick(add, this::shootAndSave);
        // Going back with a photo taken asks to confirm leaving, and confirming finishes the
        // screen.
        click(add.findViewById(R.id.buttonLeft));
        button(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        assertTrue(add.isFinishing());

        CarAddActivity edit = openEdit(id);
        click(edit.findViewById(R.id.buttonRight));
        waitUntil(() -> latestMessage().equals("车辆信息修改成功"));
        // The photo shot for the abandoned registration does not overwrite the car's saved photo.
        assertArrayEquals(saved, Files.readAllBytes(new File(photo(id, "z1")).toPath()));
    }

    @Test
    public void aFailedEditKeepsTheSavedPhotos() throws Exception {
        String id = car("京A12345", "1001", "20261101", null);
        savedPhoto(id, "z1");
        CarAddActivity edit = openEdit(id);
        click(edit.findViewById(R.id.imageViewCarPhoto1));
        // Marks the saved photo for deletion, then removes the row under the open screen so the
        // update fails.
        button(ShadowAlertDialog.getLatestAlertDialog(), "确定");
        MySqlite db = MySqlite.getInstance(JCZ);
        db.open();
        db.delete("T_JCZ_CJCAR", "F_CARID=?", new String[] {id});
        db.close();
        click(edit.findViewById(R.id.buttonRight));
        waitUntil(() -> latestMessage().equals("车辆信息修改失败"));
        // A failed save must leave the photo marked for deletion on disk.
        assertTrue(new File(photo(id, "z1")).exists());
    }

    @Test
    public void theDetailShowsTheCarReadOnlyWithWhoEnteredItAndThePhotos() throws Exception {
        String id = car("京A12345", "1001", "20261101", null, "F_HOSTNAME", "王五", "F_COLOR", "A 白");
        savedPhoto(id, "z2");
        CarListActivity list = carList();
        clickRow(rows(list), "京A12345");
        // The tap's intent is built into the real detail screen.
        Activity detail = Robolectric.buildActivity(CarDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("车辆信息详情", text(detail, R.id.textViewTitle));
        // The detail is read-only: no save button, no prefix field, and the full plate sits in the
        // number field.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonRight).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.editTextPrefix).getVisibility());
        assertEquals("京A12345", text(detail, R.id.editTextCarId));
        assertEquals("王五", text(detail, R.id.editTextCarOwner));
        assertEquals("A 白", text(detail, R.id.editTextColor));
        // The entry person shows as name(id), built from F_ADDPERSONNAME and F_INPUTPERSON.
        assertEquals("某人(1001)", text(detail, R.id.editTextUser));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editTextUser).getVisibility());
        // A saved photo is loaded as a bitmap.
        assertTrue(((ImageView) detail.findViewById(R.id.imageViewCarPhoto2)).getDrawable() instanceof BitmapDrawable);
        detail.findViewById(R.id.editTextCarId).draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        // Fields are not focusable, so they cannot be edited.
        assertFalse(detail.findViewById(R.id.editTextCarId).isFocusable());
        click(detail.findViewById(R.id.buttonLeft));
        assertTrue(detail.isFinishing());
    }

    // ---------------------------------------------------------------- pickers

    @Test
    public void theDatePickerReturnsTheDayAsYearMonthDay() {
        Activity picker = Robolectric.buildActivity(DateTimeActivity.class).setup().get();
        // day sets 2026-03-05 and taps OK; the result is a zero-padded yyyy-MM-dd string under
        // extra date.
        day(2026, 3, 5).accept(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("2026-03-05", shadowOf(picker).getResultIntent().getStringExtra("date"));
        picker = Robolectric.buildActivity(DateTimeActivity.class).setup().get();
        // Cancel finishes with RESULT_CANCELED and no data.
        click(picker.findViewById(R.id.buttonCancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void theRegionPickerGoesDownToACountyAndBackUp() {
        // The intent carries level 2; the top list has three entries.
        Activity region = Robolectric.buildActivity(RegionListActivity.class,
                new Intent(app, RegionListActivity.class).putExtra("level", 2)).setup().get();
        ListView lv = region.findViewById(R.id.listViewRegion);
        assertEquals(3, lv.getCount());
        clickRow(lv, "广东省");
        clickRow(lv, "广州市");
        // Inside 广州市 only one county is listed.
        assertEquals(1, lv.getCount());
        // Each row's textViewAbove goes up one level: first from the county list back to the
        // cities, then back to the three provinces.
        click(shadowOf(lv).findItemContainingText("天河区").findViewById(R.id.textViewAbove));
        assertEquals("广州市", name(lv));
        click(shadowOf(lv).findItemContainingText("广州市").findViewById(R.id.textViewAbove));
        assertEquals(3, lv.getCount());
        // A full walk down to a county finishes the picker with its code and name.
        clickRow(lv, "上海市");
        clickRow(lv, "市辖区");
        clickRow(lv, "徐汇区");
        assertTrue(region.isFinishing());
        assertEquals("310104", shadowOf(region).getResultIntent().getStringExtra("region_id"));
        assertEquals("徐汇区", shadowOf(region).getResultIntent().getStringExtra("region_name"));
    }

    // ---------------------------------------------------------------- camera

    @Test
    public void theCameraShootsRetakesAndSavesOrCancels() {
        String src = sd + "HDJCZ/temp/tempphoto.jpg";
        // The folder is created beforehand, and the camera writes to the path given as src.
        new File(src).getParentFile().mkdirs();
        MyCameraPic cam = camera(src).get();
        // Shooting writes the file and switches to the preview with a save button.
        click(cam.findViewById(R.id.tvShoot));
        assertTrue(new File(src).length() > 0);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.llImageView).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.tvSave).getVisibility());
        // Delete goes back to the live view and hides save again.
        click(cam.findViewById(R.id.tvDelete));
        assertEquals(View.VISIBLE, cam.findViewById(R.id.llSurfaceView).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.tvShoot).getVisibility());
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.tvSave).getVisibility());
        shootAndSave(cam);
        // Save returns RESULT_OK with src echoed back.
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        assertEquals(src, shadowOf(cam).getResultIntent().getStringExtra("src"));

        cam = camera(src).get();
        // Cancel finishes with RESULT_CANCELED and no data.
        click(cam.findViewById(R.id.tvCancel));
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
        assertNull(shadowOf(cam).getResultIntent());
    }

    @Test
    public void theCameraWarnsWithoutACardAndShootsAgainAfterAPause() {
        // Without a card, the camera shows a toast on opening and again on each shot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MyCameraPic cam = camera("").get();
        assertEquals("存储卡不存在", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(cam.findViewById(R.id.tvShoot));
        assertEquals("存储卡不存在", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String src = sd + "HDJCZ/temp/tempphoto.jpg";
        new File(src).getParentFile().mkdirs();
        // The old file is removed, so the later length check proves a new shot was taken.
        new File(src).delete();
        ActivityController<MyCameraPic> controller = camera(src);
        // After a full pause-to-resume cycle and 300 ms for the camera to reopen, shooting must
        // still work.
        controller.pause().stop().restart().start().resume();
        idle(Duration.ofMillis(300));
        assertTrue(controller.get().findViewById(R.id.tvShoot).isEnabled());
        click(controller.get().findViewById(R.id.tvShoot));
        assertTrue(new File(src).length() > 0);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tvSave).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private void idle() {
        // Runs every task due now on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper clock by d, running the tasks that fall due.
     */
    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** A tap a second after the last, so the screens' double-tap guards let it through. */
    private void click(View v) {
        // One second is past the 500 ms MyClickUtils window, which is measured on the same uptime
        // clock the looper advances.
        idle(Duration.ofSeconds(1));
        v.performClick();
        idle();
    }

    private void waitUntil(BooleanSupplier done) {
        // Uses a 10 s wall-clock deadline, since background threads run in real time; each round
        // sleeps 20 ms, then idles so their posted results reach the screens.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The failure text shows the latest dialog message and toast, to show where the flow
            // stopped.
            assertTrue("timed out at " + latestMessage() + " / " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void button(AlertDialog d, String label) {
        // Checks positive, then negative, then neutral, and clicks the first button whose label
        // matches.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && label.equals(b.getText().toString())) {
                click(b);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        // Returns empty text when there is no dialog or no message, so polling can compare without
        // null checks.
        return m == null ? "" : m.toString();
    }

    private void clickRow(ListView lv, String text) {
        // Waits out the tap guard as click does; the first row containing text is clicked, so the
        // text must pick out one row.
        idle(Duration.ofSeconds(1));
        shadowOf(lv).clickFirstItemContainingText(text);
        idle();
    }

    private String name(ListView lv) {
        // Lays out the rows so getChildAt returns views.
        shadowOf(lv).populateItems();
        return ((TextView) lv.getChildAt(0).findViewById(R.id.textViewName)).getText().toString();
    }

    private CarListActivity carList() {
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class).setup().get();
        // Lets the initial load post its rows before any assertions.
        idle();
        return list;
    }

    private ListView rows(Activity list) {
        return list.findViewById(R.id.listView);
    }

    /** The title of data row i (the list's first row is its pull-to-refresh header). */
    private String rowTitle(Activity list, int i) {
        ListView lv = rows(list);
        shadowOf(lv).populateItems();
        // Child 0 is the header MyListView adds, so data row i is child i + 1.
        return ((TextView) lv.getChildAt(i + 1).findViewById(R.id.txt_title)).getText().toString();
    }

    private CarAddActivity openAdd(CarListActivity list) {
        click(list.findViewById(R.id.buttonAddNew));
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Add mode is expected in the type extra.
        assertEquals(CarAddActivity.ActivityType.ADD, intent.getSerializableExtra("type"));
        return Robolectric.buildActivity(CarAddActivity.class, intent).setup().get();
    }

    private CarAddActivity openEdit(String id) {
        CarListActivity list = carList();
        // Callers seed the car as 京A12345.
        menuItem(list, "京A12345", "修改信息");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("carId"));
        return Robolectric.buildActivity(CarAddActivity.class, intent).setup().get();
    }

    private AlertDialog openBatchDelete(CarListActivity list) {
        click(list.findViewById(R.id.buttonRight));
        // The batch-delete button sits in the popup that the right button opens on the uploaded
        // tab.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnBatchDelete));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Long-presses the row and returns its context menu's items as shown. */
    private List<String> menu(CarListActivity list, String rowText) {
        idle(Duration.ofSeconds(1));
        // The row must accept the long press.
        assertTrue(shadowOf(rows(list)).findItemContainingText(rowText).performLongClick());
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The menu's title is the row text.
        assertEquals(rowText, shadowOf(d).getTitle().toString());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < shadowOf(d).getAdapter().getCount(); i++) {
            items.add(shadowOf(d).getAdapter().getItem(i).toString());
        }
        return items;
    }

    private void menuItem(CarListActivity list, String rowText, String item) {
        int index = menu(list, rowText).indexOf(item);
        assertTrue(item, index >= 0);
        // Clicks the menu entry by its index in the shown list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Starts the screen the activity asked for, lets drive use it, and hands its result back. */
    @SuppressWarnings("unchecked")
    private void pick(Activity from, Consumer<Activity> drive) {
        // Consumes the next recorded intent and builds that class through the full lifecycle.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity picker;
        try {
            picker = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // 300 ms lets delayed start-up work run before drive uses the screen.
        idle(Duration.ofMillis(300));
        drive.accept(picker);
        // drive must end with the picker finishing.
        assertTrue(picker.isFinishing());
        handBack(from, picker);
    }

    private void handBack(Activity from, Activity to) {
        // The picker's own intent is passed as the request, together with its result code and
        // data.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    private Consumer<Activity> day(int year, int month, int dayOfMonth) {
        // month is 1-based, but DatePicker takes a 0-based month, hence month - 1.
        return picker -> {
            ((DatePicker) picker.findViewById(R.id.datePickerDate)).updateDate(year, month - 1, dayOfMonth);
            click(picker.findViewById(R.id.buttonOK));
        };
    }

    private ActivityController<MyCameraPic> camera(String src) {
        ActivityController<MyCameraPic> c = Robolectric.buildActivity(MyCameraPic.class,
                new Intent(app, MyCameraPic.class).putExtra("src", src)).setup();
        // 300 ms lets the camera finish opening before the first tap.
        idle(Duration.ofMillis(300));
        return c;
    }

    private void shootAndSave(Activity cam) {
        assertTrue(cam instanceof MyCameraPic);
        click(cam.findViewById(R.id.tvShoot));
        click(cam.findViewById(R.id.tvSave));
    }

    /** A car row as the app stores it; uploadDay null keeps it not uploaded. */
    private String car(String plate, String police, String inputDay, String uploadDay, String... more) {
        // The id comes from the app's own generator, so its date part and photo folder match what
        // the app computes.
        String id = new Car().createCarId(app);
        MySqlite db = MySqlite.getInstance(JCZ);
        assertTrue(db.open());
        db.clearValues();
        db.setValue("F_CARID", id);
        db.setValue("F_CARCODE", plate);
        db.setValue("F_INPUTPERSON", police);
        db.setValue("F_ADDPERSONNAME", "某人");
        db.setValue("F_CARKIND", "K33 轿车");
        // Times are yyyyMMddHHmmss, set to noon of the given day.
        db.setValue("F_INPUTTIME", inputDay + "120000");
        db.setValue("F_OPETIME", inputDay + "120000");
        // The upload flag is 0 or 1, and the upload time is empty when not uploaded.
        db.setValue("F_ISUPLOAD", uploadDay == null ? "0" : "1");
        db.setValue("F_UPLOADTIME", uploadDay == null ? "" : uploadDay + "120000");
        // Pairs of column and value; an odd count throws.
        for (int i = 0; i < more.length; i += 2) {
            db.setValue(more[i], more[i + 1]);
        }
        assertTrue(db.insert("T_JCZ_CJCAR"));
        db.close();
        return id;
    }

    private List<Map<String, String>> rows(String where) {
        return rowsOf("T_JCZ_CJCAR", where);
    }

    private List<Map<String, String>> rowsOf(String table, String where) {
        MySqlite db = MySqlite.getInstance(JCZ);
        assertTrue(db.open());
        try {
            // Null columns select all columns, and null comes back when nothing matches.
            return db.query(table, null, where, null, null, null);
        } finally {
            db.close();
        }
    }

    private int count(String carId) {
        // The id is quoted directly into the where clause.
        List<Map<String, String>> r = rows("F_CARID='" + carId + "'");
        return r == null ? 0 : r.size();
    }

    /** Where the app keeps a record's photo: HDJCZ/photo/20yyMMdd/<id><suffix>.jpg. */
    private String photo(String id, String suffix) {
        // Example: an id whose characters 12 to 17 are 261101 maps to
        // HDJCZ/photo/20261101/<id>z1.jpg for suffix z1.
        return sd + "HDJCZ/photo/20" + id.substring(12, 18) + "/" + id + suffix + ".jpg";
    }

    private byte[] savedPhoto(String id, String suffix) throws Exception {
        File f = new File(photo(id, suffix));
        f.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the photo already exists, so each id and
        // suffix is saved once per test.
        Files.copy(new File(tempJpeg("saved.jpg")).toPath(), f.toPath());
        return Files.readAllBytes(f.toPath());
    }

    private String tempJpeg(String name) throws Exception {
        File f = new File(sd + "HDJCZ/temp/" + name);
        f.getParentFile().mkdirs();
        // A 32 by 24 solid-colour JPEG at quality 80 gives a small, non-empty file.
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getPath();
    }
}
