/*
 * Robolectric tests that run the app's data layer against real database files on the emulated SD
 * card. setUp gets a context from Phone, has Login copy the databases and write the config, and
 * reads the SD root before each test. The tests then add, query, delete, trim and back up rows
 * through Car, Person, Article, User, Log, Home and Backup. They check results through those
 * classes and, for the upload flag, by opening the car database directly with MySqlite. Helpers
 * build users, cars and a small photo file, taking their ids from the same classes.
 */
package com.braroria.jcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroria.jcz.impls.Article;
import com.braroria.jcz.impls.Backup;
import com.braroria.jcz.impls.Car;
import com.braroria.jcz.impls.Home;
import com.braroria.jcz.impls.Log;
import com.braroria.jcz.impls.Login;
import com.braroria.jcz.impls.Person;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.impls.User;
import com.braroria.jcz.models.ArticleInfo;
import com.braroria.jcz.models.CarInfo;
import com.braroria.jcz.models.PersonInfo;
import com.braroria.jcz.models.StatInfo;
import com.braroria.jcz.models.UserInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private String sd;

    @Before
    public void setUp() {
        context = Phone.setUp();
        Login login = new Login();
        // Both init steps must succeed, or every test stops here; the SD root read next is the
        // prefix for every expected file path below.
        assertTrue(login.initDatabase(context));
        assertTrue(login.initConfig(context));
        sd = MyFile.getSDPath();
    }

    @Test
    public void firstStartCopiesTheDatabasesAndMakesTheConfig() {
        // The database name doubles as the assertion message, so a failure names the missing file.
        for (String db : new String[] {"jcz", "dic", "user", "region", "log"}) {
            assertTrue(db, new File(sd + "HDJCZ/database/jcz/" + db + ".db3").exists());
        }
        assertTrue(new File(sd + "HDAblacklist/database/check_jcz.db3").exists());
        // A first start yields default settings: upload port 7025, card id check level 3, not
        // activated, and no company info.
        assertEquals("7025", Settings.getUploadPort());
        assertEquals(3, Settings.getCardIdCheckLevel());
        assertFalse(Settings.isActivated());
        assertFalse(new Login().getCompayInfo(context));
    }

    @Test
    public void usersAreAddedFoundRefusedAsDuplicatesAndTheirPasswordChecked() {
        UserInfo user = newUser("张三", "1001", "pw");
        assertFalse(User.isExistUser(false, user));
        User.addNew(user);
        assertTrue(User.isExistUser(false, user));
        assertFalse(User.isExistUser(true, user));
        assertTrue(User.isExistUser(false, newUser("李四", "1001", "x")));
        // The list holds one user besides the one added, so the count is 2.
        assertEquals(2, User.getList(context).list.size());

        assertTrue(new Login().checkPwd(context, user));
        // Changing only the in-memory password makes checkPwd fail, so it compares against the
        // stored password.
        user.userPwd = "wrong";
        assertFalse(new Login().checkPwd(context, user));
    }

    @Test
    public void aCarIsAddedListedAndDeletedWithItsPersonAndArticle() throws Exception {
        Settings.setUserId("1001");
        Car car = new Car();
        CarInfo carInfo = newCar("1001");
        carInfo.photo1 = tempPhoto("car.jpg");
        assertTrue(car.addCar(carInfo));
        File photo = new File(car.getSavePhotoPath(carInfo.carId) + carInfo.carId + "z1.jpg");
        assertTrue(photo.exists());

        Person person = new Person();
        PersonInfo personInfo = new PersonInfo();
        personInfo.personId = person.createPersonId(context);
        personInfo.carId = carInfo.carId;
        personInfo.name = "王五";
        assertTrue(person.addPerson(personInfo));
        Article article = new Article();
        ArticleInfo articleInfo = new ArticleInfo();
        articleInfo.articleId = article.createArticleId(context);
        articleInfo.carId = carInfo.carId;
        articleInfo.articleType = "090 毒品";
        assertTrue(article.addArticle(articleInfo));

        assertEquals("京A12345", car.getCarList(context, null, null, 0, 50).get(0).get("F_CARCODE"));
        assertEquals(1, person.getPersonList("F_CARID=?", new String[] {carInfo.carId}, 0, 50).size());
        assertEquals(1, article.getArticleList("F_CARID=?", new String[] {carInfo.carId}, 0, 50).size());

        // Deleting the car also removes its person, its article and its photo file; the list
        // getters return null, not an empty list, once no rows match.
        assertTrue(car.deleteCar(carInfo.carId));
        assertNull(car.getCarList(context, null, null, 0, 50));
        assertNull(person.getPersonList("F_CARID=?", new String[] {carInfo.carId}, 0, 50));
        assertNull(article.getArticleList("F_CARID=?", new String[] {carInfo.carId}, 0, 50));
        assertFalse(photo.exists());
    }

    @Test
    public void theLogIsTrimmedToItsLimit() {
        for (int i = 0; i < 5; i++) {
            MyLog.v("row " + i);
        }
        // Five rows against a limit of 2 gives 3, the number of rows deleted.
        assertEquals(3, new Log().clearup(2));
        // clearup logs its own result after trimming
        assertEquals(3, new Log().getLogList(null, null, 0, 100).size());
        // A limit above the current row count trims nothing and returns -1.
        assertEquals(-1, new Log().clearup(10));
    }

    @Test
    public void homeStatisticsCountByUploadState() {
        Car car = new Car();
        CarInfo uploaded = newCar("1001");
        car.addCar(uploaded);
        car.addCar(newCar("1001"));
        car.addCar(newCar("2002"));
        // The first car is marked uploaded straight in the table; update returns the number of
        // rows changed, here 1.
        MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        assertTrue(db.open());
        db.clearValues();
        db.setValue("F_ISUPLOAD", "1");
        assertEquals(1, db.update("T_JCZ_CJCAR", "F_CARID=?", new String[] {uploaded.carId}));
        db.close();

        // Statistics are scoped to the current user: 1001 owns two cars, one uploaded and one not,
        // giving "1" and "1". The admin counts cars of every police id, so the two not uploaded
        // give "2".
        Settings.setUserId("1001");
        StatInfo stat = Home.statistics(context);
        assertEquals("1", stat.carUpload);
        assertEquals("1", stat.carNoUpload);
        Settings.setUserId("admin");
        assertEquals("2", Home.statistics(context).carNoUpload);
    }

    @Test
    public void aBackupIsMadeAndRestored() {
        Backup backup = new Backup();
        // The backup folder is named by a timestamp string, and getBackupFiles returns folder
        // names.
        String path = sd + "HDJCZ/BACKUP/202612181300/";
        MyFile.createDirectory(path);
        assertTrue(backup.backupJCZ(path));
        assertTrue(backup.backupUser(path));
        assertEquals("202612181300", backup.getBackupFiles().get(0));

        Car car = new Car();
        car.addCar(newCar("1001"));
        assertEquals(1, car.getCarList(context, null, null, 0, 50).size());
        // Recovery restores the car database as it was at backup time, so the car added afterwards
        // is gone.
        assertTrue(backup.recoverJCZ(path));
        assertNull(car.getCarList(context, null, null, 0, 50));
    }

    private UserInfo newUser(String name, String id, String pwd) {
        UserInfo user = new UserInfo();
        user.Id = User.createUserId(context);
        user.userName = name;
        user.userId = id;
        user.userPwd = pwd;
        return user;
    }

    private CarInfo newCar(String policeId) {
        CarInfo carInfo = new CarInfo();
        // Each car gets a fresh id from createCarId but the same plate, so rows are told apart
        // only by id and police id.
        carInfo.carId = new Car().createCarId(context);
        carInfo.carNumber = "京A12345";
        carInfo.policeId = policeId;
        carInfo.addTime = MyDateTime.getNowShort(true);
        carInfo.operateTime = carInfo.addTime;
        return carInfo;
    }

    private String tempPhoto(String name) throws Exception {
        // The parent folder is created first, and the three bytes only need to make a file that
        // exists for addCar to copy.
        File file = new File(sd + "HDJCZ/temp/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file.getPath();
    }
}
