/*
 * Robolectric tests of the person and article screens for one car: the lists with their upload
 * tabs, paging, queries, batch delete and long-press menus; the add and edit forms with their
 * pickers, camera, card reader and photo files; and the detail screens. Before each test, Login
 * sets up the databases and configuration, user 1001 goes into Settings and one car of that user
 * is saved. Every list receives that car's id as the carId extra. Records are added through Person
 * and Article and marked uploaded directly in jcz.db3, and results are read back from that file.
 * Child screens are built from the intents the caller recorded, and their results are handed back
 * by hand through follow and answer.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braroria.jcz.activity.CardIdActivity;
import com.braroria.jcz.activity.DateTimeActivity;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.activity.article.ArticleAddActivity;
import com.braroria.jcz.activity.article.ArticleDetailActivity;
import com.braroria.jcz.activity.article.ArticleListActivity;
import com.braroria.jcz.activity.person.PersonAddActivity;
import com.braroria.jcz.activity.person.PersonDetailActivity;
import com.braroria.jcz.activity.person.PersonListActivity;
import com.braroria.jcz.impls.Article;
import com.braroria.jcz.impls.Car;
import com.braroria.jcz.impls.Login;
import com.braroria.jcz.impls.Person;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.ArticleInfo;
import com.braroria.jcz.models.CarInfo;
import com.braroria.jcz.models.PersonInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MySqliteLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PersonArticleTest {
    /**
     * parser reads the 18-digit number as sex 2 and the 15-digit one as sex 1, and person() turns
     * that into the stored sex.
     */
    private static final String WOMAN = "11010519491231002X";
    private static final String MAN = "440106850101001";
    private static final String PERSONS = "T_JCZ_CJPERSON";
    private static final String ARTICLES = "T_JCZ_CJARTICLE";

    private Application app;
    /**
     * Photo and temp paths are joined onto this root with no separator between them.
     */
    private String sd;
    /**
     * Id of the car saved in setUp; open() passes it to every list.
     */
    private String carId;

    @Before
    public void setUp() {
        app = Phone.setUp();
        // The databases and configuration are made through Login directly, without launching the
        // login screen.
        assertTrue(new Login().initDatabase(app));
        assertTrue(new Login().initConfig(app));
        sd = MyFile.getSDPath();
        Settings.setUserId("1001");
        Settings.setUserName("张三");
        // One car of the current user, numbered by Car.createCarId. Lists opened for it show the
        // records saved under it.
        CarInfo car = new CarInfo();
        car.carId = new Car().createCarId(app);
        car.carNumber = "京A12345";
        car.policeId = "1001";
        car.addTime = MyDateTime.getNowShort(true);
        car.operateTime = car.addTime;
        assertTrue(new Car().addCar(car));
        carId = car.carId;
    }

    // ---------------- persons ----------------

    @Test
    public void personListShowsEachUploadStateWithSexIcons() {
        // Four persons: two pending for this car, one uploaded for this car, and one under another
        // car id that the list must not show.
        person("王刚", MAN, carId, "20240105080000", null);
        person("李梅", WOMAN, carId, "20240105090000", null);
        person("赵强", MAN, carId, "20240104080000", "20240106100000");
        person("外人", MAN, "W00000000000other", "20240105100000", null);
        PersonListActivity list = open(PersonListActivity.class, true);
        assertEquals("人员信息", text(list, R.id.textViewTitle));
        // The pending tab comes first and shows two records, newest input first. Each row has the
        // sex and card number in its memo, the input day on the right and an icon for sex and
        // upload state.
        assertEquals("当前共计：2条记录", text(list, R.id.TextViewListMsg));
        ListView lv = list.findViewById(R.id.listView);
        assertEquals("李梅", text(row(lv, 0), R.id.txt_title));
        assertEquals("女  " + WOMAN, text(row(lv, 0), R.id.txt_memo));
        assertEquals("2024-01-05", text(row(lv, 0), R.id.txt_memo_right));
        assertEquals(R.drawable.woman_noupload, icon(row(lv, 0)));
        assertEquals(R.drawable.man_noupload, icon(row(lv, 1)));

        // On the uploaded tab the right button becomes the 更多 menu, and only the uploaded record
        // shows, with its uploaded icon.
        tap(list.findViewById(R.id.radioUpload));
        assertEquals("更多", text(list, R.id.buttonRight));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("赵强", text(row(lv, 0), R.id.txt_title));
        assertEquals(R.drawable.man_upload, icon(row(lv, 0)));
    }

    @Test
    public void personListRefreshesOnAPullAndLoadsMoreFromItsFooter() {
        // Fifty pending records fill the first page.
        for (int i = 0; i < 50; i++) {
            person("乘客" + i, MAN, carId, "20240105080000", null);
        }
        PersonListActivity list = open(PersonListActivity.class, true);
        ListView lv = list.findViewById(R.id.listView);
        assertEquals("当前共计：50条记录", text(list, R.id.TextViewListMsg));
        // A record added after the list opened shows only after a pull, at the top. The count
        // still reads 50 after the pull and reaches 51 only through the footer's load-more.
        person("新来", WOMAN, carId, "20240105090000", null);
        pull(lv);
        assertEquals("新来", text(row(lv, 0), R.id.txt_title));
        assertEquals("当前共计：50条记录", text(list, R.id.TextViewListMsg));
        tap(footer(lv));
        assertEquals("当前共计：51条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void personsAreQueriedByNameCardIdAndUploadDates() throws Exception {
        person("王刚", MAN, carId, "20240105080000", null);
        person("李梅", WOMAN, carId, "20240105090000", null);
        person("赵强", MAN, carId, "20240104080000", "20240106100000");
        person("钱七", MAN, carId, "20240104090000", "20240110100000");
        PersonListActivity list = open(PersonListActivity.class, true);
        // On the pending tab the right button opens the query dialog directly, and the upload-time
        // range stays hidden.
        tap(list.findViewById(R.id.buttonRight));
        AlertDialog query = dialog();
        assertEquals(View.GONE, query.findViewById(R.id.linearLayoutUploadTime).getVisibility());
        ((TextView) query.findViewById(R.id.editName)).setText("李");
        tap(button(query, "确定"));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        ((TextView) query.findViewById(R.id.editName)).setText("");
        ((TextView) query.findViewById(R.id.editCardId)).setText("440106");
        tap(button(query, "确定"));
        assertEquals("王刚", text(row(list.findViewById(R.id.listView), 0), R.id.txt_title));

        // After clearing the dialog and switching to the uploaded tab, the query comes from the 更多
        // popup and shows the upload-time fields. Their ends are filled from the date screen.
        tap(list.findViewById(R.id.radioUpload));
        tap(button(query, "清空"));
        more(list, "人员查询");
        assertEquals(View.VISIBLE, query.findViewById(R.id.linearLayoutUploadTime).getVisibility());
        tap(query.findViewById(R.id.editTextUploadTimeMin));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 5));
        tap(query.findViewById(R.id.editTextUploadTimeMax));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 7));
        // The chosen range covers one of the two upload times, so one uploaded record remains.
        tap(button(query, "确定"));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("赵强", text(row(list.findViewById(R.id.listView), 0), R.id.txt_title));
    }

    @Test
    public void uploadedPersonsAreBatchDeletedByTheirInputDates() throws Exception {
        // Two uploaded records with different input days, and one pending record.
        person("赵强", MAN, carId, "20240104080000", "20240106100000");
        person("钱七", MAN, carId, "20240108090000", "20240110100000");
        person("王刚", MAN, carId, "20240104090000", null);
        PersonListActivity list = open(PersonListActivity.class, true);
        tap(list.findViewById(R.id.radioUpload));
        more(list, "批量删除");
        AlertDialog batch = dialog();
        // Without dates the dialog refuses by toast: first the missing start, then the missing
        // end, then a start later than the end.
        tap(button(batch, "确定"));
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
        tap(batch.findViewById(R.id.editDeleteMinTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 5));
        tap(button(batch, "确定"));
        assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());
        tap(batch.findViewById(R.id.editDeleteMaxTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 1));
        tap(button(batch, "确定"));
        assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
        // The range covers the input day of the first uploaded record but not the second's. After
        // two confirmations that one record is deleted. The pending record inside the range stays,
        // so two rows remain.
        tap(batch.findViewById(R.id.editDeleteMinTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 1));
        tap(batch.findViewById(R.id.editDeleteMaxTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 5));
        tap(button(batch, "确定"));
        tap(button(dialog(), "确定"));
        await(() -> "删除成功,共删除1条".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(PERSONS).size());
        assertEquals("钱七", text(row(list.findViewById(R.id.listView), 0), R.id.txt_title));
    }

    @Test
    public void onlyTheCarsOwnUserMayAddPersonsAndNotTheAdmin() {
        // The add button shows only for a list opened with isLoginUser true, and never for admin
        // even then.
        assertEquals(View.VISIBLE, open(PersonListActivity.class, true).findViewById(R.id.buttonAddNew).getVisibility());
        assertEquals(View.GONE, open(PersonListActivity.class, false).findViewById(R.id.buttonAddNew).getVisibility());
        Settings.setUserId("admin");
        assertEquals(View.GONE, open(PersonListActivity.class, true).findViewById(R.id.buttonAddNew).getVisibility());
    }

    @Test
    public void aPersonIsRegisteredThroughKeypadDictionaryAndCamera() throws Exception {
        PersonListActivity list = open(PersonListActivity.class, true);
        Button add = list.findViewById(R.id.buttonAddNew);
        assertEquals("登记随车人员", add.getText().toString());
        tap(add);
        // The intent is peeked rather than taken, so follow() can still take it. It is kept to
        // hand the form's result to the list later.
        Intent addIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        PersonAddActivity form = (PersonAddActivity) follow(list, PersonAddActivity.class);
        // A new form starts with a preset nation and person type.
        assertEquals("01 汉", text(form, R.id.editTextNation));
        assertEquals("1 乘车人员", text(form, R.id.editTextType));

        tap(form.findViewById(R.id.editTextCardId));
        // The keypad is driven key by key and its result fills the card number. Both address
        // fields are filled from that number as well.
        answer(form, CardIdActivity.class, keypad -> {
            type(keypad, WOMAN);
            tap(keypad.findViewById(R.id.buttonOK));
        });
        assertEquals(WOMAN, text(form, R.id.editTextCardId));
        assertEquals("朝阳区", text(form, R.id.editTextHomeAddress));
        assertEquals("朝阳区", text(form, R.id.editTextAddress));
        tap(form.findViewById(R.id.editTextNation));
        // Dictionary picks are stored as a code followed by a name.
        answer(form, DicListActivity.class, dic -> pick(dic, "回"));
        assertEquals("03 回", text(form, R.id.editTextNation));
        tap(form.findViewById(R.id.editTextType));
        answer(form, DicListActivity.class, dic -> pick(dic, "驾驶"));
        assertEquals("2 驾驶人员", text(form, R.id.editTextType));
        ((TextView) form.findViewById(R.id.editTextName)).setText("李梅");
        // The photo tap starts the camera screen, and shoot() writes its picture to the requested
        // temp file.
        tap(form.findViewById(R.id.imgPhoto));
        shoot(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgDeletePhoto).getVisibility());

        // Saving finishes on a worker and ends in a dialog asking whether to register another
        // person.
        tap(form.findViewById(R.id.buttonRight));
        AlertDialog again = awaitDialog("登记成功，是否继续登记？");
        // rows() lists newest first, so entry 0 is the record just saved. Its sex, birthday and
        // home region come from the card number.
        Map<String, String> row = rows(PERSONS).get(0);
        assertEquals("李梅", row.get("F_NAME"));
        assertEquals("2 女", row.get("F_SEX"));
        assertEquals("19491231", row.get("F_BIRTHDAY"));
        assertEquals("110105", row.get("F_HOMEREGION"));
        assertEquals("03 回", row.get("F_NATION"));
        assertEquals("2 驾驶人员", row.get("F_PERSONTYPE"));
        assertEquals(carId, row.get("F_CARID"));
        assertEquals("1001", row.get("F_INPUTPERSON"));
        // The photo ends up under HDJCZ/photo and the temp file is gone. A broadcast carries the
        // card number.
        assertTrue(new File(personPhoto(row.get("F_PERSONID"))).exists());
        assertFalse(new File(sd + "HDJCZ/temp/photoPerson.jpg").exists());
        Intent cvr = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("COM.HDTY.BC.CVR", cvr.getAction());
        assertEquals(WOMAN, cvr.getStringExtra("cardid"));

        // Continuing clears the form for the next person. The result code the form has set is then
        // delivered so that the list reloads.
        tap(button(again, "是，继续登记"));
        assertEquals("", text(form, R.id.editTextName));
        assertEquals(View.GONE, form.findViewById(R.id.imgDeletePhoto).getVisibility());
        shadowOf(list).receiveResult(addIntent, shadowOf(form).getResultCode(), null);
        idle();
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void theCardReaderAndThePersonCheckFillTheForm() throws Exception {
        PersonAddActivity form = addPerson();
        assertEquals("读卡", text(form, R.id.btnReadCard));
        tap(form.findViewById(R.id.btnReadCard));
        // The reader is requested through an action intent that carries the user as name(number).
        Intent req = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.braroria.action.CVR", req.getAction());
        assertEquals("张三(1001)", req.getStringExtra("user"));
        // The reader's photo is written where its reply points. The reply's JSON has trailing
        // spaces on id, name and address.
        String photo = sd + "reader/zp.jpg";
        jpeg(photo);
        shadowOf(form).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("idcard",
                "{\"id\":\"" + WOMAN + " \",\"name\":\"李梅 \",\"nation\":\"回\",\"nationCode\":\"03\","
                        + "\"address\":\"北京市朝阳区一号 \",\"photoPath\":\"" + photo + "\"}"));
        idle();
        // The form trims those spaces, joins the nation code and name, copies the address into
        // both fields and takes over the photo file, which no longer exists at its old place.
        assertEquals(WOMAN, text(form, R.id.editTextCardId));
        assertEquals("李梅", text(form, R.id.editTextName));
        assertEquals("03 回", text(form, R.id.editTextNation));
        assertEquals("北京市朝阳区一号", text(form, R.id.editTextHomeAddress));
        assertEquals("北京市朝阳区一号", text(form, R.id.editTextAddress));
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgDeletePhoto).getVisibility());
        assertFalse(new File(photo).exists());
        tap(form.findViewById(R.id.buttonRight));
        awaitDialog("登记成功，是否继续登记？");
        // Saving stores the reader's photo as the person's photo.
        assertTrue(new File(personPhoto(rows(PERSONS).get(0).get("F_PERSONID"))).exists());

        tap(button(dialog(), "是，继续登记"));
        // The person check replies in the same JSON form. An empty photoPath leaves the form with
        // no photo.
        tap(form.findViewById(R.id.btnCheckPerson));
        req = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.braroria.action.personcheck", req.getAction());
        shadowOf(form).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("idcard",
                "{\"id\":\"" + MAN + "\",\"name\":\"王刚\",\"nation\":\"汉\",\"nationCode\":\"01\","
                        + "\"address\":\"广州市天河区\",\"photoPath\":\"\"}"));
        idle();
        assertEquals(MAN, text(form, R.id.editTextCardId));
        assertEquals("王刚", text(form, R.id.editTextName));
        assertEquals(View.GONE, form.findViewById(R.id.imgDeletePhoto).getVisibility());
    }

    @Test
    public void theCardIdKeypadChecksAtTheLevelSetInSettings() {
        // Before any level is set, the keypad refuses a wrong check digit with a toast and stays
        // open.
        String wrongCheckDigit = "110105194912310021";
        CardIdActivity keypad = keypad(wrongCheckDigit);
        tap(keypad.findViewById(R.id.buttonOK));
        assertEquals("身份证号码有误,请检查", ShadowToast.getTextOfLatestToast());
        assertFalse(keypad.isFinishing());
        // Deleting the last digit and typing X gives the valid number.
        tap(keypad.findViewById(R.id.buttonDel));
        type(keypad, "X");
        assertEquals("11010519491231002X", text(keypad, R.id.editTextCardId));

        // At level 2 the same number is returned under cardid, but an impossible birth month of 13
        // is refused. Level 1 accepts that month and refuses a ten-digit input.
        Settings.setCardIdCheckLevel(2);
        keypad = keypad(wrongCheckDigit);
        tap(keypad.findViewById(R.id.buttonOK));
        assertTrue(keypad.isFinishing());
        assertEquals(wrongCheckDigit, shadowOf(keypad).getResultIntent().getStringExtra("cardid"));
        keypad = keypad("110105194913310021");
        tap(keypad.findViewById(R.id.buttonOK));
        assertFalse(keypad.isFinishing());

        Settings.setCardIdCheckLevel(1);
        keypad = keypad("110105194913310021");
        tap(keypad.findViewById(R.id.buttonOK));
        assertTrue(keypad.isFinishing());
        keypad = keypad("1101051949");
        tap(keypad.findViewById(R.id.buttonOK));
        assertFalse(keypad.isFinishing());
    }

    @Test
    public void aPersonWithoutCardIdNameOrTypeIsRefusedAndAMissingReaderIsTold() {
        PersonAddActivity form = addPerson();
        // Each missing field is named by a toast and its picker opens: the keypad for the card
        // number, and the T_PersonType dictionary for the type.
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(CardIdActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((TextView) form.findViewById(R.id.editTextCardId)).setText(MAN);
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.editTextName)).setText("王刚");
        ((TextView) form.findViewById(R.id.editTextType)).setText("");
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请选择人员类型", ShadowToast.getTextOfLatestToast());
        assertEquals("T_PersonType", shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("table"));
        // Nothing was saved; rows() gives null for an empty table.
        assertNull(rows(PERSONS));

        // checkActivities makes Robolectric refuse an activity that nothing resolves, so the
        // reader and the person check are both reported as not installed.
        shadowOf(app).checkActivities(true);
        tap(form.findViewById(R.id.btnReadCard));
        assertEquals("未安装读卡器", shadowOf(dialog()).getMessage().toString());
        tap(form.findViewById(R.id.btnCheckPerson));
        assertEquals("未安装人证核验", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aPersonIsEditedFromTheLongPressMenu() throws Exception {
        String id = person("王刚", MAN, carId, "20240105080000", null);
        PersonListActivity list = open(PersonListActivity.class, true);
        // The edit entry opens the add form in edit mode, filled from the record.
        menu(list, 0, "修改信息");
        Intent editIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        PersonAddActivity form = (PersonAddActivity) follow(list, PersonAddActivity.class);
        assertEquals("人员信息修改", text(form, R.id.textViewTitle));
        assertEquals("王刚", text(form, R.id.editTextName));
        ((TextView) form.findViewById(R.id.editTextName)).setText("王强");
        ((TextView) form.findViewById(R.id.editTextTel)).setText("13800000000");
        tap(form.findViewById(R.id.buttonRight));
        awaitDialog("人员信息修改成功");
        Map<String, String> row = rows(PERSONS).get(0);
        // Saving keeps the person id and changes the name and phone. The handed-back result
        // reloads the list with the new name.
        assertEquals(id, row.get("F_PERSONID"));
        assertEquals("王强", row.get("F_NAME"));
        assertEquals("13800000000", row.get("F_LINKTEL"));
        tap(form.findViewById(R.id.buttonLeft));
        shadowOf(list).receiveResult(editIntent, shadowOf(form).getResultCode(), null);
        idle();
        assertEquals("王强", text(row(list.findViewById(R.id.listView), 0), R.id.txt_title));
    }

    @Test
    public void aPersonIsDeletedFromTheLongPressMenuOnceConfirmed() throws Exception {
        person("王刚", MAN, carId, "20240105080000", null);
        person("李梅", WOMAN, carId, "20240105090000", null);
        PersonListActivity list = open(PersonListActivity.class, true);
        // Row 0 is the newest record, so the confirmation names that one.
        menu(list, 0, "删除信息");
        AlertDialog confirm = dialog();
        assertEquals("确定要删除李梅的信息吗？", shadowOf(confirm).getMessage().toString());
        tap(button(confirm, "确定"));
        // The delete finishes on a worker. Afterwards one row remains and the list shows the older
        // record.
        await(() -> "人员信息删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(PERSONS).size());
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("王刚", text(row(list.findViewById(R.id.listView), 0), R.id.txt_title));
    }

    @Test
    public void aListLeftWhileItsDeleteRunsTakesNoResult() throws Exception {
        person("王刚", MAN, carId, "20240105080000", null);
        // The controller is kept so that the list can be paused, stopped and destroyed by hand.
        ActivityController<PersonListActivity> c = Robolectric.buildActivity(PersonListActivity.class,
                new Intent(app, PersonListActivity.class).putExtra("carId", carId).putExtra("isLoginUser", true)).setup();
        idle();
        menu(c.get(), 0, "删除信息");
        // the delete waits for the database until the list is gone
        MySqliteLock.lock();
        try {
            tap(button(dialog(), "确定"));
            // The list is torn down while the lock still holds the delete back.
            c.pause().stop().destroy();
        } finally {
            MySqliteLock.unlock();
        }
        // After the lock is released the row is deleted. The sleep and the idle then deliver any
        // message the worker posts to the destroyed list, and that message must not fail the test.
        await(() -> rows(PERSONS) == null);
        Thread.sleep(300);
        idle();
    }

    @Test
    public void aPhotoShotForAnAbandonedRegistrationDoesNotReplaceTheSavedOneOnEdit() throws Exception {
        String id = person("王刚", MAN, carId, "20240105080000", null);
        // The saved photo has its own size, so its bytes differ from any picture shot later.
        byte[] saved = savedJpeg(personPhoto(id));
        PersonAddActivity add = addPerson();
        tap(add.findViewById(R.id.imgPhoto));
        shoot(add);
        // Leaving the add form and confirming abandons the new record along with its shot photo.
        tap(add.findViewById(R.id.buttonLeft));
        tap(button(dialog(), "确定"));
        assertTrue(add.isFinishing());

        PersonListActivity list = open(PersonListActivity.class, true);
        menu(list, 0, "修改信息");
        PersonAddActivity form = (PersonAddActivity) follow(list, PersonAddActivity.class);
        // Saving the existing person without a new photo must leave the saved file's bytes
        // unchanged.
        tap(form.findViewById(R.id.buttonRight));
        awaitDialog("人员信息修改成功");
        assertArrayEquals(saved, Files.readAllBytes(new File(personPhoto(id)).toPath()));
    }

    @Test
    public void theLongPressMenuOffersOnlyWhatTheUserMayDo() {
        // One pending and one uploaded person, newest first, plus one pending article.
        person("李梅", WOMAN, carId, "20240105090000", null);
        person("王刚", MAN, carId, "20240105080000", "20240106100000");
        article("010 枪支", "", carId, "20240105080000", null);
        PersonListActivity persons = open(PersonListActivity.class, true);
        // The car's own user may edit and delete pending records but only delete uploaded ones.
        // Admin may only delete, and another user gets no menu at all.
        assertEquals("[修改信息, 删除信息]", entries(persons, 0).toString());
        tap(persons.findViewById(R.id.radioUpload));
        assertEquals("[删除信息]", entries(persons, 0).toString());
        assertEquals("[修改信息, 删除信息]", entries(open(ArticleListActivity.class, true), 0).toString());
        Settings.setUserId("admin");
        assertEquals("[删除信息]", entries(open(PersonListActivity.class, false), 0).toString());
        assertEquals("[删除信息]", entries(open(ArticleListActivity.class, false), 0).toString());
        Settings.setUserId("1002");
        assertEquals("[]", entries(open(PersonListActivity.class, false), 0).toString());
        assertEquals("[]", entries(open(ArticleListActivity.class, false), 0).toString());
    }

    @Test
    public void aTapOnAPersonShowsItsDetail() throws Exception {
        String id = person("李梅", WOMAN, carId, "20240105090000", null);
        // The photo is placed where the detail screen looks for it.
        jpeg(personPhoto(id));
        PersonListActivity list = open(PersonListActivity.class, true);
        tapRow(list.findViewById(R.id.listView), 0);
        PersonDetailActivity detail = (PersonDetailActivity) follow(list, PersonDetailActivity.class);
        assertEquals("人员信息详情", text(detail, R.id.textViewTitle));
        assertEquals("李梅", text(detail, R.id.editTextName));
        assertEquals(WOMAN, text(detail, R.id.editTextCardId));
        assertEquals("张三(1001)", text(detail, R.id.editTextUser));
        // The detail screen shows the user as name(number), hides the right button and loads the
        // photo as a bitmap.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonRight).getVisibility());
        assertTrue(((ImageView) detail.findViewById(R.id.imgPhoto)).getDrawable() instanceof BitmapDrawable);
    }

    // ---------------- articles ----------------

    @Test
    public void articleListShowsEachUploadStateRefreshesAndLoadsMore() {
        // Fifty pending articles fill a page. The uploaded article and the one for another car
        // stay off the pending tab.
        for (int i = 0; i < 50; i++) {
            article("010 枪支", "", carId, "20240105080000", null);
        }
        article("090 毒品", "01 海洛因", carId, "20240104080000", "20240106100000");
        article("030 管制刀具", "", "W00000000000other", "20240105100000", null);
        ArticleListActivity list = open(ArticleListActivity.class, true);
        ListView lv = list.findViewById(R.id.listView);
        assertEquals("物品信息", text(list, R.id.textViewTitle));
        assertEquals("当前共计：50条记录", text(list, R.id.TextViewListMsg));
        // The row title shows the type name without its code, and the memo shows the description.
        assertEquals("枪支", text(row(lv, 0), R.id.txt_title));
        assertEquals("描述: 一件", text(row(lv, 0), R.id.txt_memo));
        assertEquals(R.drawable.article_noupload, icon(row(lv, 0)));

        // As with persons, a pull puts the newest article first and the footer loads the
        // fifty-first.
        article("020 弹药", "", carId, "20240105090000", null);
        pull(lv);
        assertEquals("弹药", text(row(lv, 0), R.id.txt_title));
        tap(footer(lv));
        assertEquals("当前共计：51条记录", text(list, R.id.TextViewListMsg));

        tap(list.findViewById(R.id.radioUpload));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
        assertEquals("毒品", text(row(lv, 0), R.id.txt_title));
        assertEquals(R.drawable.article_upload, icon(row(lv, 0)));
    }

    @Test
    public void articlesAreQueriedByArticleAndDrugTypeAndUploadDates() throws Exception {
        article("010 枪支", "", carId, "20240105080000", null);
        article("090 毒品", "01 海洛因", carId, "20240105090000", null);
        article("090 毒品", "03 大麻", carId, "20240105100000", null);
        article("090 毒品", "03 大麻", carId, "20240104080000", "20240110100000");
        ArticleListActivity list = open(ArticleListActivity.class, true);
        tap(list.findViewById(R.id.buttonRight));
        AlertDialog query = dialog();
        // The type field opens the dictionary titled for article types. Picking the drug type
        // leaves the two pending drug records.
        tap(query.findViewById(R.id.editArticleType));
        assertEquals("物品类别", shadowOf(list).peekNextStartedActivityForResult().intent.getStringExtra("title"));
        answer(list, DicListActivity.class, dic -> pick(dic, "毒品"));
        tap(button(query, "确定"));
        assertEquals("当前共计：2条记录", text(list, R.id.TextViewListMsg));
        tap(list.findViewById(R.id.buttonRight));
        tap(query.findViewById(R.id.editDragType));
        // The drug-type field opens T_DrugType, and one of the two pending drugs has the picked
        // drug type.
        Intent drug = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals("毒品类别", drug.getStringExtra("title"));
        assertEquals("T_DrugType", drug.getStringExtra("table"));
        answer(list, DicListActivity.class, dic -> pick(dic, "海洛因"));
        tap(button(query, "确定"));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));

        // On the uploaded tab a minimum day after the only upload time gives nothing. Setting the
        // minimum to that day brings the record back, so the minimum counts from the start of its
        // day.
        tap(list.findViewById(R.id.radioUpload));
        tap(button(query, "清空"));
        more(list, "物品查询");
        tap(query.findViewById(R.id.editTextUploadTimeMin));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 11));
        tap(button(query, "确定"));
        assertEquals("当前共计：0条记录", text(list, R.id.TextViewListMsg));
        tap(query.findViewById(R.id.editTextUploadTimeMin));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 10));
        tap(button(query, "确定"));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void uploadedArticlesAreBatchDeletedByTheirInputDates() throws Exception {
        // Two uploaded articles with input days some days apart.
        article("010 枪支", "", carId, "20240104080000", "20240106100000");
        article("020 弹药", "", carId, "20240108080000", "20240110100000");
        ArticleListActivity list = open(ArticleListActivity.class, true);
        tap(list.findViewById(R.id.radioUpload));
        more(list, "批量删除");
        AlertDialog batch = dialog();
        // Validation refuses in the same order as for persons. The range then covers the first
        // article's input day but not the second's, so only the first is deleted.
        tap(button(batch, "确定"));
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
        tap(batch.findViewById(R.id.editDeleteMinTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 9));
        tap(button(batch, "确定"));
        assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());
        tap(batch.findViewById(R.id.editDeleteMaxTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 5));
        tap(button(batch, "确定"));
        assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
        tap(batch.findViewById(R.id.editDeleteMinTime));
        answer(list, DateTimeActivity.class, d -> date(d, 2024, 1, 1));
        tap(button(batch, "确定"));
        tap(button(dialog(), "确定"));
        await(() -> "删除成功,共删除1条".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("020 弹药", rows(ARTICLES).get(0).get("F_ARTICLETYPE"));
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void onlyTheCarsOwnUserMayAddArticles() {
        // The add button follows the same rule as for persons and carries the article label.
        Button add = open(ArticleListActivity.class, true).findViewById(R.id.buttonAddNew);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("登记随车物品", add.getText().toString());
        assertEquals(View.GONE, open(ArticleListActivity.class, false).findViewById(R.id.buttonAddNew).getVisibility());
        Settings.setUserId("admin");
        assertEquals(View.GONE, open(ArticleListActivity.class, true).findViewById(R.id.buttonAddNew).getVisibility());
    }

    @Test
    public void anArticleIsRegisteredWithItsDrugTypeUnitAndFourPhotos() throws Exception {
        ArticleListActivity list = open(ArticleListActivity.class, true);
        tap(list.findViewById(R.id.buttonAddNew));
        Intent addIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        ArticleAddActivity form = (ArticleAddActivity) follow(list, ArticleAddActivity.class);
        assertEquals("物品登记", text(form, R.id.textViewTitle));
        // The drug-type field stays disabled until the drug article type is picked.
        assertFalse(form.findViewById(R.id.editTextDragType).isEnabled());
        tap(form.findViewById(R.id.editTextArticleType));
        answer(form, DicListActivity.class, dic -> pick(dic, "毒品"));
        assertEquals("090 毒品", text(form, R.id.editTextArticleType));
        assertTrue(form.findViewById(R.id.editTextDragType).isEnabled());
        tap(form.findViewById(R.id.editTextDragType));
        answer(form, DicListActivity.class, dic -> pick(dic, "大麻"));
        assertEquals("03 大麻", text(form, R.id.editTextDragType));
        tap(form.findViewById(R.id.editTextUnit));
        answer(form, DicListActivity.class, dic -> pick(dic, "千克"));
        assertEquals("05 千克", text(form, R.id.editTextUnit));
        ((TextView) form.findViewById(R.id.editTextNum)).setText("2.5");
        ((TextView) form.findViewById(R.id.editTextProperty)).setText("塑料袋装");
        // Each of the four photo slots is shot in turn, and the fourth delete button showing means
        // the last slot holds its picture.
        int[] photos = {R.id.imageViewArticlePhoto1, R.id.imageViewArticlePhoto2,
                R.id.imageViewArticlePhoto3, R.id.imageViewArticlePhoto4};
        for (int photo : photos) {
            tap(form.findViewById(photo));
            shoot(form);
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageViewArticleDelete4).getVisibility());

        tap(form.findViewById(R.id.buttonRight));
        AlertDialog again = awaitDialog("登记成功，是否继续登记？");
        Map<String, String> row = rows(ARTICLES).get(0);
        assertEquals(carId, row.get("F_CARID"));
        assertEquals("090 毒品", row.get("F_ARTICLETYPE"));
        assertEquals("03 大麻", row.get("F_DRUGTYPE"));
        assertEquals("2.5", row.get("F_NUM"));
        assertEquals("05 千克", row.get("F_UNIT"));
        assertEquals("塑料袋装", row.get("F_DISCRIBE"));
        assertEquals("1001", row.get("F_INPUTPERSON"));
        // Each slot's photo is saved under the record id with z and the slot number, and its temp
        // file is gone.
        for (int i = 1; i <= 4; i++) {
            assertTrue(new File(articlePhoto(row.get("F_ARTICLEID"), i)).exists());
            assertFalse(new File(sd + "HDJCZ/temp/photoArticle" + i + ".jpg").exists());
        }
        // Declining to go on finishes the form, whose result code then reloads the list.
        tap(button(again, "稍后再说"));
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(addIntent, shadowOf(form).getResultCode(), null);
        idle();
        assertEquals("当前共计：1条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void anArticleWithoutTypeDrugTypeNumberOrDescriptionIsRefused() {
        ArticleListActivity list = open(ArticleListActivity.class, true);
        tap(list.findViewById(R.id.buttonAddNew));
        ArticleAddActivity form = (ArticleAddActivity) follow(list, ArticleAddActivity.class);
        // Fields are checked in order: type, then drug type when the type is the drug one, then
        // number, then description. Each failure names the field, and the first two open their
        // dictionary.
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请选择物品类别", ShadowToast.getTextOfLatestToast());
        assertEquals("T_ArticleType", shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("table"));
        ((TextView) form.findViewById(R.id.editTextArticleType)).setText("090 毒品");
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请选择毒品类别", ShadowToast.getTextOfLatestToast());
        assertEquals("T_DrugType", shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("table"));
        ((TextView) form.findViewById(R.id.editTextArticleType)).setText("010 枪支");
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请填写物品数量", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.editTextNum)).setText("1");
        ((TextView) form.findViewById(R.id.editTextProperty)).setText("");
        tap(form.findViewById(R.id.buttonRight));
        assertEquals("请填写物品描述", ShadowToast.getTextOfLatestToast());
        // No refused attempt wrote a row.
        assertNull(rows(ARTICLES));
    }

    @Test
    public void anArticleIsEditedFromTheLongPressMenu() throws Exception {
        String id = article("010 枪支", "", carId, "20240105080000", null);
        ArticleListActivity list = open(ArticleListActivity.class, true);
        menu(list, 0, "修改信息");
        Intent editIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        ArticleAddActivity form = (ArticleAddActivity) follow(list, ArticleAddActivity.class);
        assertEquals("物品信息修改", text(form, R.id.textViewTitle));
        assertEquals("一件", text(form, R.id.editTextProperty));
        // Another type and a new number are saved under the same article id.
        tap(form.findViewById(R.id.editTextArticleType));
        answer(form, DicListActivity.class, dic -> pick(dic, "弹药"));
        ((TextView) form.findViewById(R.id.editTextNum)).setText("30");
        tap(form.findViewById(R.id.buttonRight));
        awaitDialog("物品信息修改成功");
        Map<String, String> row = rows(ARTICLES).get(0);
        assertEquals(id, row.get("F_ARTICLEID"));
        assertEquals("020 弹药", row.get("F_ARTICLETYPE"));
        assertEquals("30", row.get("F_NUM"));
        tap(form.findViewById(R.id.buttonLeft));
        shadowOf(list).receiveResult(editIntent, shadowOf(form).getResultCode(), null);
        idle();
        assertEquals("弹药", text(row(list.findViewById(R.id.listView), 0), R.id.txt_title));
    }

    @Test
    public void aPhotoShotForAnAbandonedArticleDoesNotReplaceTheSavedOneOnEdit() throws Exception {
        String id = article("010 枪支", "", carId, "20240105080000", null);
        // As for persons, a photo shot on an abandoned add must not overwrite the saved photo of
        // slot 1.
        byte[] saved = savedJpeg(articlePhoto(id, 1));
        ArticleListActivity list = open(ArticleListActivity.class, true);
        tap(list.findViewById(R.id.buttonAddNew));
        ArticleAddActivity add = (ArticleAddActivity) follow(list, ArticleAddActivity.class);
        tap(add.findViewById(R.id.imageViewArticlePhoto1));
        shoot(add);
        tap(add.findViewById(R.id.buttonLeft));
        tap(button(dialog(), "确定"));
        assertTrue(add.isFinishing());

        menu(list, 0, "修改信息");
        ArticleAddActivity form = (ArticleAddActivity) follow(list, ArticleAddActivity.class);
        tap(form.findViewById(R.id.buttonRight));
        awaitDialog("物品信息修改成功");
        assertArrayEquals(saved, Files.readAllBytes(new File(articlePhoto(id, 1)).toPath()));
    }

    @Test
    public void aFailedEditKeepsTheSavedPhotosOfAPersonAndAnArticle() throws Exception {
        String personId = person("王刚", MAN, carId, "20240105080000", null);
        jpeg(personPhoto(personId));
        String articleId = article("010 枪支", "", carId, "20240105080000", null);
        jpeg(articlePhoto(articleId, 1));
        PersonListActivity persons = open(PersonListActivity.class, true);
        menu(persons, 0, "修改信息");
        PersonAddActivity person = (PersonAddActivity) follow(persons, PersonAddActivity.class);
        // Each edit form shows a dialog on the photo tap when a photo exists, and here it is
        // confirmed.
        tap(person.findViewById(R.id.imgPhoto));
        tap(button(dialog(), "确定"));
        ArticleListActivity articles = open(ArticleListActivity.class, true);
        menu(articles, 0, "修改信息");
        ArticleAddActivity article = (ArticleAddActivity) follow(articles, ArticleAddActivity.class);
        tap(article.findViewById(R.id.imageViewArticlePhoto1));
        tap(button(dialog(), "确定"));
        // the records are gone by the time the edits are saved
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        assertTrue(db.open());
        // Both records are deleted under the open forms, so saving either edit fails.
        db.delete(PERSONS, null, null);
        db.delete(ARTICLES, null, null);
        db.close();
        tap(person.findViewById(R.id.buttonRight));
        awaitDialog("人员信息修改失败");
        tap(article.findViewById(R.id.buttonRight));
        awaitDialog("物品信息修改失败");
        // Neither failed edit may remove the stored photo.
        assertTrue(new File(personPhoto(personId)).exists());
        assertTrue(new File(articlePhoto(articleId, 1)).exists());
    }

    @Test
    public void anArticleIsDeletedFromTheLongPressMenuOnceConfirmed() throws Exception {
        String id = article("010 枪支", "", carId, "20240105080000", null);
        jpeg(articlePhoto(id, 1));
        ArticleListActivity list = open(ArticleListActivity.class, true);
        menu(list, 0, "删除信息");
        AlertDialog confirm = dialog();
        assertEquals("确定要删除物品枪支的信息吗？", shadowOf(confirm).getMessage().toString());
        tap(button(confirm, "确定"));
        await(() -> "物品信息删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting an article also deletes its photo file.
        assertNull(rows(ARTICLES));
        assertFalse(new File(articlePhoto(id, 1)).exists());
        assertEquals("当前共计：0条记录", text(list, R.id.TextViewListMsg));
    }

    @Test
    public void aTapOnAnArticleShowsItsDetail() throws Exception {
        String id = article("090 毒品", "03 大麻", carId, "20240105080000", null);
        // The photo is placed in slot 2 only, and the detail screen shows it in its second image
        // view.
        jpeg(articlePhoto(id, 2));
        ArticleListActivity list = open(ArticleListActivity.class, true);
        tapRow(list.findViewById(R.id.listView), 0);
        ArticleDetailActivity detail = (ArticleDetailActivity) follow(list, ArticleDetailActivity.class);
        assertEquals("物品信息详情", text(detail, R.id.textViewTitle));
        assertEquals("090 毒品", text(detail, R.id.editTextArticleType));
        assertEquals("03 大麻", text(detail, R.id.editTextDragType));
        assertEquals("张三(1001)", text(detail, R.id.editTextUser));
        assertTrue(((ImageView) detail.findViewById(R.id.imageViewArticlePhoto2)).getDrawable()
                instanceof BitmapDrawable);
    }

    // ---------------- helpers ----------------

    private String person(String name, String cardId, String car, String inputTime, String uploadTime) {
        Person person = new Person();
        PersonInfo info = new PersonInfo();
        info.personId = person.createPersonId(app);
        info.carId = car;
        info.name = name;
        info.cardId = cardId;
        info.sex = MyIDCard.parser(cardId).sex.equals("1") ? "1 男" : "2 女";
        info.personType = "1 乘车人员";
        info.policeId = "1001";
        info.policeName = "张三";
        // Add and operate times are equal, so rows() and the lists order records by input time.
        info.addTime = inputTime;
        info.operateTime = inputTime;
        assertTrue(person.addPerson(info));
        upload(PERSONS, "F_PERSONID", info.personId, uploadTime);
        return info.personId;
    }

    private String article(String type, String drugType, String car, String inputTime, String uploadTime) {
        Article article = new Article();
        ArticleInfo info = new ArticleInfo();
        info.articleId = article.createArticleId(app);
        info.carId = car;
        info.articleType = type;
        info.drugType = drugType;
        // The fixed number and description appear in the list memo and the edit form.
        info.number = "1";
        info.memo = "一件";
        info.policeId = "1001";
        info.policeName = "张三";
        info.addTime = inputTime;
        info.operateTime = inputTime;
        assertTrue(article.addArticle(info));
        upload(ARTICLES, "F_ARTICLEID", info.articleId, uploadTime);
        return info.articleId;
    }

    /** Marks a row uploaded as the upload service does. */
    private static void upload(String table, String key, String id, String uploadTime) {
        // A null upload time leaves the record pending. Otherwise exactly one row with that key
        // must change.
        if (uploadTime == null) {
            return;
        }
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        assertTrue(db.open());
        db.clearValues();
        db.setValue("F_ISUPLOAD", "1");
        db.setValue("F_UPLOADTIME", uploadTime);
        assertEquals(1, db.update(table, key + "=?", new String[] {id}));
        db.close();
    }

    private static List<Map<String, String>> rows(String table) {
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        assertTrue(db.open());
        try {
            // Newest operate time first; null when the table holds no rows.
            return db.query(table, null, null, null, "F_OPETIME DESC", null);
        } finally {
            db.close();
        }
    }

    private String personPhoto(String id) {
        // The folder is "20" followed by the six characters at indexes 12 to 17 of the id, and the
        // file is named by the id.
        return sd + "HDJCZ/photo/20" + id.substring(12, 18) + "/" + id + ".jpg";
    }

    private String articlePhoto(String id, int slot) {
        // Same folder as a person's photo; the file name adds z and the slot number, 1 to 4.
        return sd + "HDJCZ/photo/20" + id.substring(12, 18) + "/" + id + "z" + slot + ".jpg";
    }

    private <T extends Activity> T open(Class<T> cls, boolean ownUser) {
        // ownUser becomes isLoginUser, which decides whether the add button and the edit entry
        // appear.
        Intent intent = new Intent(app, cls).putExtra("carId", carId).putExtra("isLoginUser", ownUser);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private PersonAddActivity addPerson() {
        PersonListActivity list = open(PersonListActivity.class, true);
        tap(list.findViewById(R.id.buttonAddNew));
        return (PersonAddActivity) follow(list, PersonAddActivity.class);
    }

    private CardIdActivity keypad(String digits) {
        // The keypad starts with an empty number and is filled key by key.
        CardIdActivity keypad = Robolectric.buildActivity(CardIdActivity.class,
                new Intent(app, CardIdActivity.class).putExtra("cardid", "")).setup().get();
        type(keypad, digits);
        return keypad;
    }

    /** Starts the activity that caller has just started, as the system would. */
    private Activity follow(Activity caller, Class<? extends Activity> cls) {
        // The started intent is taken, not peeked, so the next call sees the one after it. It must
        // name cls.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    /** Runs the screen caller started for a result and hands its result back. */
    private void answer(Activity caller, Class<? extends Activity> cls, Consumer<Activity> act) {
        Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), req.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(cls, req).setup().get();
        // act must make the child finish. Its result code and intent are then delivered to the
        // caller as on a real return.
        act.accept(child);
        idle();
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Filters the dictionary by a word and taps the first entry. */
    private static void pick(Activity dic, String word) {
        ((TextView) dic.findViewById(R.id.editTextFindDic)).setText(word);
        ListView list = dic.findViewById(R.id.listDic);
        // Position 0 after filtering is the first match. No row view is passed, so the click
        // listener must manage without one.
        list.performItemClick(null, 0, 0);
    }

    private static void date(Activity picker, int year, int month, int day) {
        ((DatePicker) picker.findViewById(R.id.datePickerDate)).updateDate(year, month - 1, day);
        tap(picker.findViewById(R.id.buttonOK));
    }

    /** Hands back a picture as the camera screen does on save: written to its "src", which it returns. */
    private void shoot(Activity caller) throws Exception {
        Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The camera screen is MyCameraPic. No camera runs: a picture is written at the requested
        // src and src is returned.
        assertEquals(MyCameraPic.class.getName(), req.getComponent().getClassName());
        String src = req.getStringExtra("src");
        jpeg(src);
        shadowOf(caller).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("src", src));
        idle();
    }

    /** A stored photo of its own look, so that another picture in its place shows. */
    private static byte[] savedJpeg(String path) throws Exception {
        // 16 by 12 pixels against the 8 by 8 of jpeg(path), so the two pictures' bytes differ.
        jpeg(path, 16, 12);
        return Files.readAllBytes(new File(path).toPath());
    }

    private static void jpeg(String path) throws Exception {
        jpeg(path, 8, 8);
    }

    private static void jpeg(String path, int width, int height) throws Exception {
        // Parent folders are made first because photo folders may not exist yet. The picture is a
        // blank bitmap compressed as JPEG at quality 80.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    private void type(Activity keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Digits map to buttonNum0 to buttonNum9 and X maps to buttonX. Any other character
            // finds no button, and the tap then throws.
            String name = c == 'X' ? "buttonX" : "buttonNum" + c;
            tap(keypad.findViewById(keypad.getResources().getIdentifier(name, "id", app.getPackageName())));
        }
    }

    /** A list row (the list's header takes position 0). */
    private static View row(ListView lv, int i) {
        // The row is built fresh from the adapter, so rows off screen can be read too.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    /** The laid-out view of a list row. */
    private static View shown(ListView lv, int i) {
        // The child index is the adapter position i + 1 minus the first visible position. A row
        // that is not laid out gives null.
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    private static View footer(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        // The last adapter position holds the footer, whose load-more button is what gets tapped.
        return adapter.getView(adapter.getCount() - 1, null, lv).findViewById(R.id.loadMoreButton);
    }

    private static int icon(View row) {
        // The resource id the row icon's drawable was made from, compared against R.drawable
        // values.
        return shadowOf(((ImageView) row.findViewById(R.id.img_list_img)).getDrawable()).getCreatedFromResId();
    }

    /** Pulls the list down from its top far enough and lets go. */
    private static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // All events share time t and x 50. The finger goes down at y 10 and drags 1990 pixels
        // down to y 2000 before lifting.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}};
        for (int[] m : moves) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
        idle();
    }

    /** Long-presses a row and picks an entry of its context menu. */
    private static void menu(Activity list, int i, String entry) {
        // An entry's index in the menu is the item clicked.
        List<String> entries = entries(list, i);
        assertTrue(entries.contains(entry));
        shadowOf(dialog()).clickOnItem(entries.indexOf(entry));
        idle();
    }

    /** The entries of the context menu a long press on a row shows (none: no menu). */
    private static List<String> entries(Activity list, int i) {
        // The latest dialog before the press is kept. A different dialog afterwards means the
        // press showed a menu; the same one means it showed none, which gives an empty list.
        AlertDialog before = dialog();
        shown(list.findViewById(R.id.listView), i).performLongClick();
        idle();
        List<String> entries = new ArrayList<>();
        if (dialog() != before) {
            ListAdapter items = dialog().getListView().getAdapter();
            for (int k = 0; k < items.getCount(); k++) {
                entries.add(items.getItem(k).toString());
            }
        }
        return entries;
    }

    /** Opens the title bar's "更多" popup and taps one of its buttons. */
    private static void more(Activity list, String label) {
        // The right button opens a popup holding a query button and a batch-delete button. Any
        // label other than the query button's text taps batch delete.
        tap(list.findViewById(R.id.buttonRight));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        Button b = content.findViewById(R.id.btnQuery);
        tap(label.equals(b.getText().toString()) ? b : content.findViewById(R.id.btnBatchDelete));
    }

    private static Button button(AlertDialog d, String label) {
        // Searches the positive, negative and neutral buttons and fails the test if none has the
        // label.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && label.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** A tap, as a user's comes: not within the app's double-tap guard of the last one. */
    private static void tap(View v) {
        // The guard state is reset before every click, so successive taps in a test are not
        // swallowed.
        Phone.resetTapGuards();
        v.performClick();
        idle();
    }

    private static void tapRow(ListView lv, int i) {
        Phone.resetTapGuards();
        // Position i + 1 skips the header, and the laid-out row is passed as the view.
        lv.performItemClick(shown(lv, i), i + 1, 0);
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a worker thread's message to show this dialog. */
    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        // String.valueOf turns a missing message into "null" instead of throwing, so the poll
        // keeps going.
        await(() -> dialog() != null && dialog().isShowing()
                && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
        return dialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, and idles the main looper so that
        // worker messages are delivered. Fails the test if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
