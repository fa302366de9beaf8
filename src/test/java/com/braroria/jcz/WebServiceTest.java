package com.braroria.jcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braroria.jcz.impls.Article;
import com.braroria.jcz.impls.Car;
import com.braroria.jcz.impls.Login;
import com.braroria.jcz.impls.Person;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.ArticleInfo;
import com.braroria.jcz.models.CarInfo;
import com.braroria.jcz.models.PersonInfo;
import com.braroria.jcz.net.ActivateThread;
import com.braroria.jcz.net.UploadPerson;
import com.braroria.jcz.net.UploadService;
import com.braroria.jcz.net.UploadThread;
import com.braroria.utils.MySqlite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.JczWebService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private Context context;
    private JczWebService service;

    @Before
    public void setUp() throws Exception {
        context = Phone.setUp();
        new Login().initDatabase(context);
        new Login().initConfig(context);
        service = JczWebService.start(0);
        Settings.setUploadIP("127.0.0.1");
        Settings.setUploadPort(String.valueOf(service.port()));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void activationIsRefusedByTheService() {
        assertEquals(ActivateThread.STATE_ACTIVATE_NOREG, activate());
        assertEquals("active", service.calls().get(0).method);
        assertEquals(Phone.IMEI, service.calls().get(0).params.get("deviceId"));
        assertEquals("", Settings.getCompanyId());
        assertFalse(new Login().getCompayInfo(context));
    }

    @Test
    public void activationWithNothingListeningEndsInError() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            Settings.setUploadPort(String.valueOf(socket.getLocalPort()));
        }
        assertEquals(ActivateThread.STATE_ACTIVATE_ERROR, activate());
    }

    @Test
    public void anUploadPassIsRefusedAndLeavesTheRecordsNotUploaded() throws Exception {
        Settings.setUploadInterval(1);
        CarInfo car = new CarInfo();
        car.carId = new Car().createCarId(context);
        car.carNumber = "京A12345";
        assertTrue(new Car().addCar(car));
        PersonInfo person = new PersonInfo();
        person.personId = new Person().createPersonId(context);
        person.carId = car.carId;
        assertTrue(new Person().addPerson(person));
        ArticleInfo article = new ArticleInfo();
        article.articleId = new Article().createArticleId(context);
        article.carId = car.carId;
        assertTrue(new Article().addArticle(article));

        UploadThread thread = new UploadThread();
        thread.start();
        for (int i = 0; i < 100 && service.calls().isEmpty(); i++) {
            Thread.sleep(100);
        }
        thread.stopUpload();
        thread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        JczWebService.Call call = service.calls().get(0);
        assertEquals("uploadCar", call.method);
        assertTrue(call.params.get("carJson").contains("京A12345"));
        assertEquals("-1", call.answer);
        for (String table : new String[] {"T_JCZ_CJCAR", "T_JCZ_CJPERSON", "T_JCZ_CJARTICLE"}) {
            assertEquals(table, "0", isUpload(table));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("软件未注册", notice.tickerText.toString());
    }

    @Test
    public void theUploadServiceFromTheManifestRunsTheUploadThread() throws Exception {
        Settings.setUploadInterval(1);
        String name = context.getPackageManager()
                .resolveService(new Intent("com.braroria.jcz.service.UPLOAD").setPackage(context.getPackageName()), 0)
                .serviceInfo.name;
        @SuppressWarnings("unchecked")
        ServiceController<? extends Service> controller =
                Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
        UploadThread thread = UploadService.uploadThread;
        assertNotNull(thread);
        assertTrue(thread.isAlive());
        controller.destroy();
        assertNull(UploadService.uploadThread);
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void anUploadedPersonIsNotWrittenToTheLog() {
        PersonInfo person = new PersonInfo();
        person.personId = new Person().createPersonId(context);
        person.name = "李梅";
        person.cardId = "11010519491231002X";
        assertTrue(new Person().addPerson(person));
        new UploadPerson().upload();
        assertEquals("uploadPerson", service.calls().get(0).method);
        assertTrue(service.calls().get(0).params.get("personJson").contains(person.cardId));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(person.cardId));
        }
    }

    private int activate() {
        List<Integer> states = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.what);
            }
        };
        new ActivateThread(handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivateThread.STATE_ACTIVATE_BEGING, (int) states.get(0));
        return states.get(states.size() - 1);
    }

    private String isUpload(String table) {
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        db.open();
        try {
            List<Map<String, String>> rows = db.query(table, new String[] {"F_ISUPLOAD"}, null, null, null, null);
            return rows.get(0).get("F_ISUPLOAD");
        } finally {
            db.close();
        }
    }
}
