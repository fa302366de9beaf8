/*
 * Runs one screen for registering a new vehicle or changing an existing one, with the mode taken
 * from the "type" extra. setView inflates two swipeable pages (basic details and four photo slots)
 * and binds their fields. onClick opens picker or camera activities, and onActivityResult writes
 * what they return into the fields. Saving first validates with checkInfo, then runs saveCar or
 * editCar on a worker thread, which posts MessageType codes to MyHandler so the progress dialog
 * and result messages are handled on the main thread. A photo slot counts as filled only while its
 * delete icon is VISIBLE, and saving reads that state to choose which fixed files under
 * HDJCZ/temp/ to attach.
 */
package com.braroria.jcz.activity.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.CarTypeActivity;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.impls.Car;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.CarInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyMsg;
import com.galnelia.utils.MyText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the title buttons, the picker fields and the photo slots,
 * so every one of those clicks is routed through the single onClick switch below.
 */
public class CarAddActivity extends Activity implements View.OnClickListener {
    // 请求码
    private final int REQ_CODE_PREFIX = 1;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * must be distinct, because that switch is the only way to tell which picker or camera call
     * has returned.
     */
    private final int REQ_CODE_COLOR = 2;
    private final int REQ_CODE_TYPE = 3;
    private final int REQ_CODE_LETTER = 4;

    private final int REQ_CODE_USE = 6;
    private final int REQ_CODE_NUM_TYPE = 7;
    /**
     * Codes 9 to 12 map one-to-one onto photo slots 1 to 4; shootPhoto chooses the code from the
     * slot number and onActivityResult uses it to pick the ImageView and the target file name.
     */
    private final int REQ_CODE_CAR_CAMERA1 = 9;
    private final int REQ_CODE_CAR_CAMERA2 = 10;
    private final int REQ_CODE_CAR_CAMERA3 = 11;
    private final int REQ_CODE_CAR_CAMERA4 = 12;
    // 标题栏控件
    private Button buttonLeft = null;
    /**
     * buttonRight saves and buttonLeft cancels; onCreate changes their labels and the title
     * according to ActivityType.
     */
    private Button buttonRight = null;
    private TextView textViewTitle = null;
    // 布局控件
    private TextView mTabBasic,mTabPhoto;
    /**
     * Each tab has a text view and an indicator view; setTabItemState always toggles both views of
     * a pair together, so a tab and its indicator never disagree.
     */
    private View mTabVBasic,mTabVPhoto;
    private ViewPager mViewPager;
    /**
     * Holds the two inflated pages; their order must match VIEW_BASIC and VIEW_PHOTO, because
     * setView finds fields by those indexes and the adapter serves pages by position.
     */
    private List<View> mListViews;
    private CarPagerAdapter mPagerAdapter;
    private LayoutInflater mPagerInflater;
    // 页卡切换
    private static final int VIEW_BASIC = 0;
    /**
     * Page positions shared by the tab click listener, onPageSelected and the field lookups in
     * setView.
     */
    private static final int VIEW_PHOTO = 1;
    // 界面控件
    // 基本信息
    private EditText editTextOwner = null;
    private EditText editTextCarId = null;
    private EditText editTextColor = null;
    private EditText editTextEngineId = null;
    private EditText editTextType = null;
    private EditText editTextVin = null;
    /**
     * Prefix, letter and editTextCarId are joined into one plate string by saveCar and editCar;
     * when the prefix is "WJ", the letter field is hidden.
     */
    private EditText editTextPrefix = null;
    private EditText editTextLetter = null;
    private EditText editTextNumType = null;
    private EditText editTextUse = null;
    private EditText editTextProperty = null;

    /**
     * Free-text field; unlike the picker-backed fields it gets no click listener.
     */
    private EditText editTextBrand = null;

    // 照片
    private ImageView imageViewCarPhoto1 = null;
    /**
     * In each photo slot the delete icon's visibility is the only record that the slot holds a
     * picture: onClick, saveCar and editCar all read it, and initView, deletePhoto and the camera
     * result set it.
     */
    private ImageView imageViewCarDelete1 = null;
    private ImageView imageViewCarPhoto2 = null;
    private ImageView imageViewCarDelete2 = null;
    private ImageView imageViewCarPhoto3 = null;
    private ImageView imageViewCarDelete3 = null;
    private ImageView imageViewCarPhoto4 = null;
    private ImageView imageViewCarDelete4 = null;

    // 界面参数
    Car car = null;
    /**
     * Key of the record being changed, read from the "carId" extra in EDIT mode; it stays empty in
     * ADD mode, where saveCar asks car for a new id instead.
     */
    String carId = "";
    public enum ActivityType { ADD, EDIT }
    /**
     * Chooses between save and edit on the right button, and decides whether back/cancel asks for
     * confirmation or returns a result straight away.
     */
    ActivityType type = ActivityType.ADD;
    /**
     * Set to true by MyHandler after a successful edit; leaving in EDIT mode then returns
     * RESULT_OK, otherwise RESULT_CANCELED, so the caller can tell whether data changed.
     */
    private boolean isEdit = false;
    // 线程消息类型
    private static class MessageType {
        public static final int ERROR_SAVE = -1;//保存失败
        public static final int ERROR_EDIT = -2;//编辑失败
        public static final int ERROR_LOAD = -3;//装载失败
        public static final int SHOW_SAVE = 0;//保存提示
        public static final int SHOW_EDIT = 1;//编辑提示
        public static final int SHOW_LOAD = 2;//加载提示
        public static final int SUCCESS_EDIT = 3;//编辑成功
        public static final int SUCCESS_ADD = 4;//添加成功
        public static final int SUCCESS_LOAD = 5;//加载成功
    }
    // 自定义消息机制，解决内存泄漏问题
    private MyHandler myHandler = null;
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * the handler also owns the one progress dialog that every operation shares.
     */
    private static class MyHandler extends Handler {
        // 弱引用
        private WeakReference<CarAddActivity> refActivity;
        /**
         * Shared by all operations; SHOW messages reuse this one dialog and only replace its text.
         */
        private ProgressDialog progressDialog = null;
        public MyHandler(CarAddActivity myActivity){
            refActivity = new WeakReference<CarAddActivity>(myActivity);
            // 初始化进度条
            progressDialog = new ProgressDialog(myActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
            progressDialog.setIndeterminate(false);// 设置进度条是否为不明确模式       
            progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped without any
            // action.
            CarAddActivity myActivity = refActivity.get();
            if (myActivity != null) {
                switch(msg.what){
                case MessageType.ERROR_EDIT: // 修改失败
                    // Failure codes dismiss the dialog only if it is showing, then show a message;
                    // the check avoids dismissing a dialog that was never opened.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    MyMsg.info(myActivity,"车辆信息修改失败");
                    break;
                case MessageType.ERROR_LOAD: // 加载失败
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    MyMsg.info(myActivity,"车辆信息加载失败");
                    break;
                case MessageType.ERROR_SAVE: // 保存失败
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    MyMsg.info(myActivity,"车辆信息登记失败");
                    break;
                case MessageType.SHOW_EDIT: // 修改提示
                    // Opens the dialog only when it is not yet visible, then sets the text, so a
                    // second SHOW message while it is open just swaps the message.
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    progressDialog.setMessage("正在修改车辆信息...");
                    break;
                case MessageType.SHOW_LOAD: // 加载提示
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    progressDialog.setMessage("正在加载车辆信息...");
                    break;
                case MessageType.SHOW_SAVE: // 保存提示
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    progressDialog.setMessage("正在保存车辆信息...");
                    break;
                case MessageType.SUCCESS_ADD: // 添加成功
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Hands over to continueAdd, which sets RESULT_OK and asks whether to register
                    // another vehicle.
                    myActivity.continueAdd();
                    break;
                case MessageType.SUCCESS_EDIT: // 修改成功
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    MyMsg.info(myActivity,"车辆信息修改成功");
                    // Remembers the successful edit so that leaving the screen later reports
                    // RESULT_OK.
                    myActivity.isEdit = true;
                    break;
                case MessageType.SUCCESS_LOAD: // 加载成功
                    // Only closes the dialog; loadDetails has already filled the fields itself
                    // before this code arrives.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                }
            }
        }
    };
    // 修改车辆线程
    class EditThread implements Runnable {
        /**
         * The context argument is ignored; the runnable works through the enclosing activity's
         * fields and methods.
         */
        public EditThread(Context context) {
        }
        /**
         * Sends SHOW_EDIT, runs editCar, and maps true to SUCCESS_EDIT and false or any exception
         * to ERROR_EDIT, so the dialog is always closed by one outcome message.
         */
        public void run() {
            try {
                sendMessage(MessageType.SHOW_EDIT);
                boolean ret = editCar();
                if (ret)
                    sendMessage(MessageType.SUCCESS_EDIT);
                else
                    sendMessage(MessageType.ERROR_EDIT);
            } catch (Exception ex) {
                sendMessage(MessageType.ERROR_EDIT);
            }
        }
        /**
         * The null check is needed because myHandler is assigned only at the end of onCreate;
         * obtainMessage takes a pooled Message and sendToTarget posts it to the handler's thread.
         */
        private void sendMessage(int messageType) {
            if (myHandler != null) {
                myHandler.obtainMessage(messageType).sendToTarget();
            }
        }
    }
    // 保存车辆线程
    class SaveThread implements Runnable {
        public SaveThread(Context context) {
        }
        /**
         * Same pattern as EditThread: SHOW_SAVE, then saveCar; true gives SUCCESS_ADD, while false
         * or an exception gives ERROR_SAVE.
         */
        public void run() {
            try {
                sendMessage(MessageType.SHOW_SAVE);
                boolean ret = saveCar();
                if (ret)
                    sendMessage(MessageType.SUCCESS_ADD);
                else
                    sendMessage(MessageType.ERROR_SAVE);
            } catch (Exception ex) {
                sendMessage(MessageType.ERROR_SAVE);
            }
        }
        private void sendMessage(int messageType) {
            if (myHandler != null) {
                myHandler.obtainMessage(messageType).sendToTarget();
            }
        }
    }
    // 加载车辆线程
    class LoadThread implements Runnable {
        public LoadThread(Context context) {
        }
        /**
         * Sends SHOW_LOAD, runs loadDetails, then reports SUCCESS_LOAD or ERROR_LOAD; a missing
         * record yields false and therefore ERROR_LOAD.
         */
        public void run() {
            try {
                sendMessage(MessageType.SHOW_LOAD);
                boolean ret = loadDetails();
                if (!ret)
                    sendMessage(MessageType.ERROR_LOAD);
                else
                    sendMessage(MessageType.SUCCESS_LOAD);
            } catch (Exception ex) {
                sendMessage(MessageType.ERROR_LOAD);
            }
        }
        private void sendMessage(int messageType) {
            if (myHandler != null) {
                myHandler.obtainMessage(messageType).sendToTarget();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
        // 获取数据
        car = new Car();
        Intent intent = getIntent();
        // 获取操作类型
        type = (ActivityType) intent.getExtras().get("type");
        if(type == ActivityType.ADD) {
            buttonRight.setText(R.string.btn_save);
            textViewTitle.setText("车辆登记");
            initView();
        }else{
            buttonRight.setText(R.string.btn_modify);
            textViewTitle.setText("车辆信息修改");
            carId = intent.getExtras().getString("carId");
            // If the record is not found, loadDetails shows a message and finishes the activity,
            // and its return value is ignored here.
            loadDetails();
        }
        myHandler = new MyHandler(this);
    }

    @Override
    protected void onDestroy(){
        // Releases the Car instance along with the activity.
        car = null;
        super.onDestroy();
    }

    // 绑定界面控件
    private void setView() {
        // Binds every view and listener once; it sets no field values, which is left to initView
        // or loadDetails.
        setContentView(R.layout.activity_car);

        buttonLeft = (Button)findViewById(R.id.buttonLeft);
        buttonRight = (Button)findViewById(R.id.buttonRight);
        buttonRight.setVisibility(View.VISIBLE);
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        buttonRight.setText(R.string.btn_save);
        // 设置标题按钮
        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);

        // 导航栏
        mTabBasic = (TextView) findViewById(R.id.tvBasic);
        mTabVBasic = findViewById(R.id.vBasic);
        mTabPhoto = (TextView) findViewById(R.id.tvPhoto);
        mTabVPhoto = findViewById(R.id.vPhoto);
        mTabBasic.setOnClickListener(mTabItemClickListener);
        mTabPhoto.setOnClickListener(mTabItemClickListener);

        // 将需要滑动的view放入一个ArrayList
        mListViews = new ArrayList<View>();
        mPagerInflater = getLayoutInflater();
        // Pages are inflated without a parent; the ViewPager attaches them later in
        // CarPagerAdapter.instantiateItem.
        mListViews.add(mPagerInflater.inflate(R.layout.tab_car_info,null));
        mListViews.add(mPagerInflater.inflate(R.layout.tab_car_photo,null));
        // 适配器
        mPagerAdapter = new CarPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // An offscreen limit equal to the page count (2) keeps both pages attached, so the fields
        // on the page not in view keep their text and saveCar can read all fields whichever tab is
        // showing.
        mViewPager.setOffscreenPageLimit(mListViews.size());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
        mViewPager.setOnPageChangeListener(new PagerChangeListener());

        // 基本信息
        View vCar = mListViews.get(VIEW_BASIC);
        // Fields are looked up inside the page view rather than the activity, because the pages
        // are not part of the activity's view tree until the pager adds them.
        editTextOwner = (EditText)vCar.findViewById(R.id.editTextCarOwner);
        editTextCarId = (EditText)vCar.findViewById(R.id.editTextCarId);
        editTextColor = (EditText)vCar.findViewById(R.id.editTextColor);
        editTextEngineId = (EditText)vCar.findViewById(R.id.editTextEngineId);
        editTextType = (EditText)vCar.findViewById(R.id.editTextType);
        editTextBrand = (EditText)vCar.findViewById(R.id.editTextBrand);
        editTextVin = (EditText)vCar.findViewById(R.id.editTextCarVin);
        editTextPrefix = (EditText)vCar.findViewById(R.id.editTextPrefix);
        editTextLetter = (EditText)vCar.findViewById(R.id.editTextLetter);
        editTextNumType = (EditText)vCar.findViewById(R.id.editTextNumType);
        editTextUse = (EditText)vCar.findViewById(R.id.editTextUse);
        editTextProperty = (EditText)vCar.findViewById(R.id.editTextProperty);

        // 设置文本框监听
        editTextCarId.setOnClickListener(this);
        // These fields open pickers from onClick; editTextCarId is registered too, but onClick has
        // no case for it, so it acts as a plain typed field.
        editTextPrefix.setOnClickListener(this);
        editTextLetter.setOnClickListener(this);
        editTextColor.setOnClickListener(this);
        editTextType.setOnClickListener(this);
        editTextUse.setOnClickListener(this);
        editTextNumType.setOnClickListener(this);

        // 照片页
        View vPhoto = mListViews.get(VIEW_PHOTO);
        imageViewCarPhoto1 = (ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto1);
        imageViewCarDelete1 = (ImageView)vPhoto.findViewById(R.id.imageViewCarDelete1);
        imageViewCarPhoto2 = (ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto2);
        imageViewCarDelete2 = (ImageView)vPhoto.findViewById(R.id.imageViewCarDelete2);
        imageViewCarPhoto3 = (ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto3);
        imageViewCarDelete3 = (ImageView)vPhoto.findViewById(R.id.imageViewCarDelete3);
        imageViewCarPhoto4 = (ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto4);
        imageViewCarDelete4 = (ImageView)vPhoto.findViewById(R.id.imageViewCarDelete4);
        // 设置照片监听
        imageViewCarPhoto1.setOnClickListener(this);
        // A tap on a photo either deletes or takes a photo, depending on that slot's delete icon;
        // the delete icons themselves have no listener.
        imageViewCarPhoto2.setOnClickListener(this);
        imageViewCarPhoto3.setOnClickListener(this);
        imageViewCarPhoto4.setOnClickListener(this);
    }

    // 初始化界面控件
    private void initView() {
        // Resets the screen to a blank registration. continueAdd also calls it to start the next
        // record, so every field and photo slot is reset here.
        setTabItemState(mTabBasic);
        mViewPager.setCurrentItem(VIEW_BASIC);// 跳转到车辆信息页卡

        // 缺省车牌
        editTextPrefix.setText(Settings.getCarRegion());
        // The prefix and letter are pre-filled from Settings, so a registration usually only needs
        // the rest of the plate.
        editTextLetter.setText(Settings.getCarLetter());
        String cp = editTextPrefix.getText().toString();
        // The letter field is hidden when the prefix is "WJ", matching checkInfo, which does not
        // require a letter for that prefix, and shown again for any other prefix.
        if(cp.equals("WJ"))
            editTextLetter.setVisibility(View.GONE);
        else
            editTextLetter.setVisibility(View.VISIBLE);
        editTextCarId.setText("");
        editTextBrand.setText("");
        editTextColor.setText("");
        editTextEngineId.setText("");
        editTextVin.setText("");
        editTextOwner.setText("");
        editTextNumType.setText("");
        editTextUse.setText("");
        // The type field is pre-filled with a fixed default, so checkInfo's type check passes
        // unless the user clears it.
        editTextType.setText("K33" +" 轿车");//缺省
        editTextProperty.setText("无");
        // 清空照片
        imageViewCarPhoto1.setImageResource(R.drawable.photo_camera);
        // Hiding the delete icons is what marks the slots empty for saveCar; files already under
        // HDJCZ/temp/ are not touched here.
        imageViewCarDelete1.setVisibility(View.GONE);
        imageViewCarPhoto2.setImageResource(R.drawable.photo_camera);
        imageViewCarDelete2.setVisibility(View.GONE);
        imageViewCarPhoto3.setImageResource(R.drawable.photo_camera);
        imageViewCarDelete3.setVisibility(View.GONE);
        imageViewCarPhoto4.setImageResource(R.drawable.photo_camera);
        imageViewCarDelete4.setVisibility(View.GONE);
    }

    // 加载车辆信息
    private boolean loadDetails(){
        // Fills the form from the stored record for carId. It returns true when the record was
        // found, and otherwise shows a message, finishes the activity and returns false.
        boolean ret =  true;
        setTabItemState(mTabBasic);
        mViewPager.setCurrentItem(VIEW_BASIC);// 跳转到车辆信息页卡
        // Temp copies left by another record go, so a slot not shot again keeps its stored photo.
        for (int i = 1; i <= 4; i++) {
            MyFile.deleteFile(MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar" + i + ".jpg");
        }

        // 取得数据
        CarInfo carInfo = car.getCarDetail(carId);
        // A record counts as found only when a CarInfo comes back with a non-empty carId.
        if (carInfo != null && carInfo.carId != null && carInfo.carId.length() > 0) {
            // 车牌号码
            String carnum = carInfo.carNumber;
            // Splits the stored plate. If the first character is "W", the first two characters
            // become the prefix and the letter is hidden; otherwise one character is the prefix
            // and the second is the letter. Example: "WJ12345" gives prefix "WJ" and id "12345";
            // "XY12345" gives prefix "X", letter "Y" and id "12345".
            if (carnum != null && carnum.length() > 0) {
                String substr = carnum.substring(0, 1);
                if (substr.equals("W")) {
                    editTextPrefix.setText(carnum.substring(0, 2));
                    editTextLetter.setVisibility(View.GONE);
                } else {
                    editTextPrefix.setText(carnum.substring(0, 1));
                    editTextLetter.setVisibility(View.VISIBLE);
                }
            }
            // Runs only for plates of at least two characters; any plate whose first character is
            // "W" gets an empty, hidden letter field.
            if (carnum != null && carnum.length() > 1) {
                String substr = carnum.substring(0, 1);
                if(substr.equals("W")){
                    editTextLetter.setText("");
                    editTextLetter.setVisibility(View.GONE);
                }else{
                    editTextLetter.setVisibility(View.VISIBLE);
                    editTextLetter.setText(carnum.substring(1, 2));
                }
            }
            // Both layouts take up exactly two leading characters, so the editable number always
            // starts at index 2.
            if(carnum != null && carnum.length() > 2)
                editTextCarId.setText(carnum.substring(2));
            // 车辆类型
            editTextType.setText(carInfo.carType);
            // 号牌种类
            editTextNumType.setText(carInfo.NumType);
            // 品牌
            editTextBrand.setText(carInfo.brand);
            // 车身颜色
            editTextColor.setText(carInfo.color);
            // 发动机号
            editTextEngineId.setText(carInfo.engineId);
            // 车架号
            editTextVin.setText(carInfo.vin);
            // 使用性质
            editTextUse.setText(carInfo.useNature);
            // 车主姓名
            editTextOwner.setText(carInfo.owner);
            // 车辆类别
            editTextProperty.setText(carInfo.property);
            // 照片
            Bitmap bt = car.getPhoto(carId,"z1");
            // A stored photo is shown only if a bitmap came back with positive height; the slot's
            // delete icon is then made visible, so saving treats the slot as filled.
            if (bt != null && bt.getHeight() > 0) {
                imageViewCarPhoto1.setImageBitmap(bt);
                imageViewCarDelete1.setVisibility(View.VISIBLE);
            }
            bt = car.getPhoto(carId,"z2");
            if (bt != null && bt.getHeight() > 0) {
                imageViewCarPhoto2.setImageBitmap(bt);
                imageViewCarDelete2.setVisibility(View.VISIBLE);
            }
            bt = car.getPhoto(carId,"z3");
            if (bt != null && bt.getHeight() > 0) {
                imageViewCarPhoto3.setImageBitmap(bt);
                imageViewCarDelete3.setVisibility(View.VISIBLE);
            }
            bt = car.getPhoto(carId,"z4");
            if (bt != null && bt.getHeight() > 0) {
                imageViewCarPhoto4.setImageBitmap(bt);
                imageViewCarDelete4.setVisibility(View.VISIBLE);
            }
        } else {
            // The activity is finished here; when called from LoadThread, the false return becomes
            // ERROR_LOAD.
            MyMsg.toastSC(this,"该车辆信息不存在或已被删除");
            finish();
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker returns its choice in the "value" extra; a result other than RESULT_OK
        // leaves the field unchanged.
        switch(requestCode){
        case REQ_CODE_PREFIX:
            if (resultCode == RESULT_OK) {
                String region = data.getExtras().getString("value");
                region = MyText.getAfterStr(region," ");//截取地区简称
                editTextPrefix.setText(region);
                // Choosing "WJ" clears and hides the letter, and any other prefix shows it again,
                // keeping the field in line with checkInfo's letter rule.
                if(region.equals("WJ")){
                    editTextLetter.setText("");
                    editTextLetter.setVisibility(View.GONE);
                }else{
                    editTextLetter.setVisibility(View.VISIBLE);
                }
            }
            break;
        case REQ_CODE_LETTER:
            if (resultCode == RESULT_OK) {
                // The returned letter goes through MyText.getAfterStr with a space separator
                // before it is shown.
                String letter = data.getExtras().getString("value");
                letter = MyText.getAfterStr(letter," ");//截取字母
                editTextLetter.setText(letter);
            }
            break;
        case REQ_CODE_COLOR:
            if (resultCode == RESULT_OK) {
                // Colour, type, use and plate-type choices are copied into their fields exactly as
                // returned.
                String color = data.getExtras().getString("value");
                editTextColor.setText(color);
            }
            break;
        case REQ_CODE_TYPE:
            if (resultCode == RESULT_OK) {
                String carType = data.getExtras().getString("value");
                editTextType.setText(carType);
            }
            break;
        case REQ_CODE_USE: // 使用性质
            if (resultCode == RESULT_OK) {
                String carUse = data.getExtras().getString("value");
                editTextUse.setText(carUse);
            }
            break;
        case REQ_CODE_NUM_TYPE: // 号牌种类
            if (resultCode == RESULT_OK) {
                String numberType = data.getExtras().getString("value");
                editTextNumType.setText(numberType);
            }
            break;
        case REQ_CODE_CAR_CAMERA1:
            // Needs RESULT_OK and a "src" extra. The photo is decoded and shown, the slot is
            // marked filled, and the file is copied to photoCar1.jpg before the source is deleted;
            // the copy must come before the delete, and saveCar and editCar later point at that
            // slot file.
            if (RESULT_OK == resultCode && data.hasExtra("src")) {
                // 显示照片
                String src = data.getStringExtra("src");
                imageViewCarPhoto1.setImageBitmap(BitmapFactory.decodeFile(src));
                imageViewCarDelete1.setVisibility(View.VISIBLE);
                // 从临时文件夹拷贝到照片文件路径
                MyFile.copyFile(src,MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar1.jpg");
                // Removing the camera file after copying leaves the temp folder ready for the next
                // shot of any slot.
                MyFile.deleteFile(src);
            }
            break;
        case REQ_CODE_CAR_CAMERA2:
            // Same steps as slot 1, for slot 2 and photoCar2.jpg.
            if (RESULT_OK == resultCode && data.hasExtra("src")) {
                // 显示照片
                String src = data.getStringExtra("src");
                imageViewCarPhoto2.setImageBitmap(BitmapFactory.decodeFile(src));
                imageViewCarDelete2.setVisibility(View.VISIBLE);
                // 从临时文件夹拷贝到照片文件路径
                MyFile.copyFile(src,MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar2.jpg");
                MyFile.deleteFile(src);
            }
            break;
        case REQ_CODE_CAR_CAMERA3:
            // Same steps as slot 1, for slot 3 and photoCar3.jpg.
            if (RESULT_OK == resultCode && data.hasExtra("src")) {
                // 显示照片
                String src = data.getStringExtra("src");
                imageViewCarPhoto3.setImageBitmap(BitmapFactory.decodeFile(src));
                imageViewCarDelete3.setVisibility(View.VISIBLE);
                // 从临时文件夹拷贝到照片文件路径
                MyFile.copyFile(src,MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar3.jpg");
                MyFile.deleteFile(src);
            }
            break;
        case REQ_CODE_CAR_CAMERA4:
            // Same steps as slot 1, for slot 4 and photoCar4.jpg.
            if (RESULT_OK == resultCode && data.hasExtra("src")) {
                // 显示照片
                String src = data.getStringExtra("src");
                imageViewCarPhoto4.setImageBitmap(BitmapFactory.decodeFile(src));
                imageViewCarDelete4.setVisibility(View.VISIBLE);
                // 从临时文件夹拷贝到照片文件路径
                MyFile.copyFile(src,MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar4.jpg");
                MyFile.deleteFile(src);
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in ADD mode finishes only after confirmation; in EDIT mode it returns a result
        // based on isEdit at once. Returning true consumes the key, so the default back handling
        // cannot skip the confirmation.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(type == ActivityType.ADD){
                MyMsg.confirm(this, "确定要放弃本次登记吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }else{
                setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    // 点击事件
    @Override
    public void onClick(View v) {
        // Taps that come too fast are dropped, which stops a double tap from starting two save
        // threads or opening two pickers.
        if (MyClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.editTextPrefix: // 车牌地区
            // DicListActivity gets a title and a "table" extra naming the list to offer; the
            // choice comes back under the request code given here.
            Intent intentPrefix = new Intent(this, DicListActivity.class);
            intentPrefix.putExtra("title", "车牌号-地区");
            intentPrefix.putExtra("table", "T_Region");
            startActivityForResult(intentPrefix, REQ_CODE_PREFIX);
            break;
        case R.id.editTextNumType:
            Intent intentNumType = new Intent(this, DicListActivity.class);
            intentNumType.putExtra("title", "号牌种类");
            intentNumType.putExtra("table", "T_NumberType");
            startActivityForResult(intentNumType, REQ_CODE_NUM_TYPE);
            break;
        case R.id.editTextLetter: // 车牌字母
            Intent intentLetter = new Intent(this, DicListActivity.class);
            intentLetter.putExtra("title", "车牌号-字母");
            intentLetter.putExtra("table", "T_Letter");
            startActivityForResult(intentLetter, REQ_CODE_LETTER);
            break;
        case R.id.editTextColor: // 车身主色
            Intent intentColor = new Intent(this, DicListActivity.class);
            intentColor.putExtra("title", "车身主色");
            intentColor.putExtra("table", "T_Color");
            startActivityForResult(intentColor, REQ_CODE_COLOR);
            break;
        case R.id.editTextType: // 车辆类型
            // The vehicle-type picker gets no extras; its choice comes back through REQ_CODE_TYPE.
            Intent intentType = new Intent(this, CarTypeActivity.class);
            startActivityForResult(intentType, REQ_CODE_TYPE);
            break;
        case R.id.editTextUse: // 使用性质
            Intent intentUse = new Intent(this, DicListActivity.class);
            intentUse.putExtra("title", "使用性质");
            intentUse.putExtra("table", "T_UseNature");
            startActivityForResult(intentUse, REQ_CODE_USE);
            break;
        case R.id.imageViewCarPhoto1: // 车辆照片1
            // A visible delete icon means the slot holds a photo, so the tap asks to delete it;
            // otherwise it opens the camera for that slot.
            if(imageViewCarDelete1.getVisibility() == View.VISIBLE){
                deletePhoto(1);//删除照片
            }else{
                shootPhoto(1);//拍摄照片
            }
            break;
        case R.id.imageViewCarPhoto2: // 车辆照片2
            if(imageViewCarDelete2.getVisibility() == View.VISIBLE){
                deletePhoto(2);
            }else{
                shootPhoto(2);
            }
            break;
        case R.id.imageViewCarPhoto3: // 车辆照片3
            if(imageViewCarDelete3.getVisibility() == View.VISIBLE){
                deletePhoto(3);
            }else{
                shootPhoto(3);
            }
            break;
        case R.id.imageViewCarPhoto4: // 车辆照片4
            if(imageViewCarDelete4.getVisibility() == View.VISIBLE){
                deletePhoto(4);
            }else{
                shootPhoto(4);
            }
            break;
        case R.id.buttonLeft: // 取消
            // Mirrors the back-key handling: ADD asks before discarding, EDIT returns RESULT_OK
            // only if an edit succeeded.
            if(type == ActivityType.ADD){
                MyMsg.confirm(this, "确定要放弃本次登记吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }else{
                setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
            break;
        case R.id.buttonRight: // 保存
            // checkInfo may itself open a picker for the first missing field; each valid tap
            // starts a new plain Thread running the save or edit runnable.
            if (checkInfo()) {
                if(type == ActivityType.ADD){
                    SaveThread saveThread = new SaveThread(this);
                    Thread thread = new Thread(saveThread);
                    thread.start();
                }else{//修改
                    EditThread editThread = new EditThread(this);
                    Thread thread = new Thread(editThread);
                    thread.start();
                }
            }
            break;
        }
    }
    // 拍摄照片
    private void shootPhoto(int photoIndex){
        // 判断SD卡是否存在
        if (!MyDevice.isHasSD()) {
            // Taking a photo is refused when there is no storage card, since both the temp and
            // slot files live under the card path.
            MyMsg.info(this, "请插入存储卡");
            return;
        }
        // 照片保存路径
        String sdPath = MyFile.getSDPath();
        // 创建临时文件夹
        if (!MyFile.isExistPath(sdPath + "HDJCZ/temp/"))
            MyFile.createDirectory(sdPath + "HDJCZ/temp/");
        // All slots share one temp file name; any old copy is deleted first so a stale file cannot
        // be shown as a new shot, and the slot is identified only by the request code.
        String tempPhoto = sdPath + "HDJCZ/temp/" + "tempphoto.jpg";
        // 删除临时照片文件
        MyFile.deleteFile(tempPhoto);
        // 启动拍照界面
        Intent intent = new Intent(CarAddActivity.this, MyCameraPic.class);
        // MyCameraPic receives the target path under "src"; onActivityResult reads "src" back to
        // find the picture.
        intent.putExtra("src", tempPhoto);
        // A slot number outside 1 to 4 starts no camera activity.
        if(photoIndex == 1)
            startActivityForResult(intent, REQ_CODE_CAR_CAMERA1);
        else if(photoIndex == 2)
            startActivityForResult(intent, REQ_CODE_CAR_CAMERA2);
        else if(photoIndex == 3)
            startActivityForResult(intent, REQ_CODE_CAR_CAMERA3);
        else if(photoIndex == 4)
            startActivityForResult(intent, REQ_CODE_CAR_CAMERA4);
    }
    // 删除照片
    private void deletePhoto(final int photoIndex){
        // Nothing changes until the user confirms. Confirming deletes the slot's photoCarN.jpg in the temp
        // folder, resets the chosen slot to the camera image and hides its delete icon, which
        // leaves that slot out of the next save.
        MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除临时照片文件
                String tempPhoto = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar" + photoIndex + ".jpg";
                MyFile.deleteFile(tempPhoto);
                // 删除照片
                if(photoIndex == 1){
                    imageViewCarPhoto1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete1.setVisibility(View.GONE);
                }else if(photoIndex == 2){
                    imageViewCarPhoto2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete2.setVisibility(View.GONE);
                }else if(photoIndex == 3){
                    imageViewCarPhoto3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete3.setVisibility(View.GONE);
                }else if(photoIndex == 4){
                    imageViewCarPhoto4.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete4.setVisibility(View.GONE);
                }
            }
        });
    }
    // 检查数据是否完整
    private boolean checkInfo() {
        // Checks run in order and stop at the first failure: prefix, letter (unless the prefix is
        // exactly "WJ"), plate number, plate length, then vehicle type. Missing picker fields
        // switch to page 0 and open that picker directly. Returns true only when all checks pass.
        boolean ret = false;
        if(editTextPrefix.getText().toString().trim().length() <= 0){
            MyMsg.toastS(this, "请选择车牌号-地区");
            mViewPager.setCurrentItem(VIEW_BASIC);
            // 启动车牌地区
            Intent intentPrefix = new Intent(this, DicListActivity.class);
            intentPrefix.putExtra("title", "车牌号-地区");
            intentPrefix.putExtra("table", "T_Region");
            startActivityForResult(intentPrefix, REQ_CODE_PREFIX);
        }else if(editTextLetter.getText().toString().trim().length() <= 0 && !editTextPrefix.getText().toString().equals("WJ")){
            MyMsg.toastS(this, "请选择车牌号-字母");
            mViewPager.setCurrentItem(VIEW_BASIC);
            // 启动车牌字母
            Intent intentLetter = new Intent(this, DicListActivity.class);
            intentLetter.putExtra("title", "车牌号-字母");
            intentLetter.putExtra("table", "T_Letter");
            startActivityForResult(intentLetter, REQ_CODE_LETTER);
        }else if(editTextCarId.getText().toString().trim().length() <= 0){
            MyMsg.toastS(this, "请填写车牌号");
            mViewPager.setCurrentItem(VIEW_BASIC);
            editTextCarId.requestFocus();
        }else if(MyText.length(editTextCarId.getText().toString().trim()) > 15){
            MyMsg.toastS(this, "车牌号码过长");
        }else if(editTextType.getText().toString().trim().length() <= 0){
            MyMsg.toastS(this, "请选择车辆类型");
            mViewPager.setCurrentItem(VIEW_BASIC);
            // 启动车辆类型
            Intent intentType = new Intent(this, CarTypeActivity.class);
            startActivityForResult(intentType, REQ_CODE_TYPE);
        }else{
            ret = true;
        }
        return ret;
    }
    // tab导航栏点击监听
    private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { 
            // A tab tap only changes the page; the highlight is then updated by
            // PagerChangeListener.onPageSelected.
            int id = v.getId();
            if (mTabBasic.getId() == id) {
                mViewPager.setCurrentItem(VIEW_BASIC);
            } else if (mTabPhoto.getId() == id) {
                mViewPager.setCurrentItem(VIEW_PHOTO);
            }
        }
    };
    // 设置tab选择状态
    private void setTabItemState(TextView v) {
        // All four views are cleared first, then only the pair matching v is selected; any other
        // view leaves every tab unselected.
        mTabBasic.setSelected(false);
        mTabVBasic.setSelected(false);
        mTabPhoto.setSelected(false);
        mTabVPhoto.setSelected(false);
        if (mTabBasic.getId() == v.getId()) {
            mTabBasic.setSelected(true);
            mTabVBasic.setSelected(true);
        } else if (mTabPhoto.getId() == v.getId()) {
            mTabPhoto.setSelected(true);
            mTabVPhoto.setSelected(true);
        }        
    }
    // 适配器
    private class CarPagerAdapter extends PagerAdapter {
        /**
         * Serves the fixed page list. instantiateItem returns the page view itself as its key,
         * which is why isViewFromObject can compare by identity.
         */
        @Override
        public int getCount() {
            return mListViews.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
        /**
         * Removes the page view; with the offscreen limit set in setView, both pages normally stay
         * attached.
         */
        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    // view改变监听
    private class PagerChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Only page selection matters here; scroll events are ignored.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int currentItem) {
            if (currentItem == VIEW_BASIC) {
                setTabItemState(mTabBasic);
            } else if (VIEW_PHOTO == currentItem) {
                setTabItemState(mTabPhoto);
            }
        }
    }
    // 连续添加车辆信息
    private void continueAdd() {
        // RESULT_OK is set before the dialog, so the caller learns of the new record whichever
        // button is chosen. The negative button keeps the screen open and resets it through
        // initView; the positive button finishes.
        setResult(RESULT_OK); //确定
        new AlertDialog.Builder(this)
        .setTitle("确认")
        .setMessage("登记成功，是否继续登记？")
        .setNegativeButton("是，继续登记", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initView();
            }
        })
        .setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
        .show();
    }
    // 保存车辆信息
    private boolean saveCar() {
        // Builds a new record from the form with a fresh id from car.createCarId. Example: prefix
        // "X", letter "Y" and number " ab12 " give the plate "XYAB12"; only the number is trimmed
        // and uppercased, while the engine id and VIN are uppercased too.
        CarInfo carInfo = new CarInfo();
        // 车辆ID
        carInfo.carId = car.createCarId(this);
        // 姓名
        carInfo.owner = editTextOwner.getText().toString().trim();
        // 车牌号码
        carInfo.carNumber = editTextPrefix.getText().toString() + 
                editTextLetter.getText().toString() +
                editTextCarId.getText().toString().trim().toUpperCase();
        // 车身颜色
        carInfo.color  = editTextColor.getText().toString().trim();
        // 发动机号码
        carInfo.engineId = editTextEngineId.getText().toString().trim().toUpperCase();
        // 车辆品牌
        carInfo.brand = editTextBrand.getText().toString().trim();
        // 车辆类型
        carInfo.carType = editTextType.getText().toString().trim();
        // VIN
        carInfo.vin = editTextVin.getText().toString().trim().toUpperCase();
        // 号牌种类
        carInfo.NumType = editTextNumType.getText().toString().trim();
        // 使用性质
        carInfo.useNature = editTextUse.getText().toString().trim();
        // 车辆类别
        carInfo.property = editTextProperty.getText().toString().trim();
        // 车辆照片
        if(imageViewCarDelete1.getVisibility() == View.VISIBLE){
            // A photo path is set only for slots whose delete icon is visible; the other photo
            // fields stay unset.
            carInfo.photo1 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar1.jpg";
        }
        // 车辆照片
        if(imageViewCarDelete2.getVisibility() == View.VISIBLE){
            carInfo.photo2 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar2.jpg";
        }
        // 车辆照片
        if(imageViewCarDelete3.getVisibility() == View.VISIBLE){
            carInfo.photo3 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar3.jpg";
        }
        // 车辆照片
        if(imageViewCarDelete4.getVisibility() == View.VISIBLE){
            carInfo.photo4 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar4.jpg";
        }

        // Station, company, device and user details come from Settings, and terminalType is always
        // "1".
        carInfo.checkPointId = Settings.getCheckPointId();
        carInfo.companyId = Settings.getCompanyId();
        carInfo.deviceNum = Settings.getDeviceNum();
        carInfo.terminalType = "1";
        carInfo.policeName = Settings.getUserName();
        carInfo.policeId = Settings.getUserId();

        // The add and operate times share one timestamp, and the operator is recorded as the user
        // name.
        carInfo.addTime = MyDateTime.getNowShort(true);
        carInfo.operateId = carInfo.policeName;
        carInfo.operateTime = carInfo.addTime;

        // The broadcast is sent whether or not addCar succeeded; only the addCar result decides
        // SUCCESS_ADD or ERROR_SAVE.
        boolean ret = car.addCar(carInfo);//增加车辆信息
        broadcast(carInfo);//广播车辆信息
        return ret;
    }

    // 编辑车辆信息
    private boolean editCar(){
        // Uses the same field mapping as saveCar but keeps the loaded carId, sets no Settings
        // details and no add time, and only refreshes operateTime.
        CarInfo carInfo = new CarInfo();
        carInfo.carId = carId;
        // 姓名
        carInfo.owner = editTextOwner.getText().toString().trim();
        // 车牌号码
        carInfo.carNumber = editTextPrefix.getText().toString() + 
                editTextLetter.getText().toString() +
                editTextCarId.getText().toString().trim().toUpperCase();
        // 车身颜色
        carInfo.color  = editTextColor.getText().toString().trim();
        // 发动机号码
        carInfo.engineId = editTextEngineId.getText().toString().trim().toUpperCase();
        // 车辆品牌
        carInfo.brand = editTextBrand.getText().toString().trim();
        // 车辆类型
        carInfo.carType = editTextType.getText().toString().trim();
        // VIN
        carInfo.vin = editTextVin.getText().toString().trim().toUpperCase();
        // 号牌种类
        carInfo.NumType = editTextNumType.getText().toString().trim();
        // 使用性质
        carInfo.useNature = editTextUse.getText().toString().trim();
        // 车辆类别
        carInfo.property = editTextProperty.getText().toString().trim();
        // 车辆照片
        if(imageViewCarDelete1.getVisibility() == View.VISIBLE){
            carInfo.photo1 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar1.jpg";
        }
        // 车辆照片
        if(imageViewCarDelete2.getVisibility() == View.VISIBLE){
            carInfo.photo2 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar2.jpg";
        }
        // 车辆照片
        if(imageViewCarDelete3.getVisibility() == View.VISIBLE){
            carInfo.photo3 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar3.jpg";
        }
        // 车辆照片
        if(imageViewCarDelete4.getVisibility() == View.VISIBLE){
            carInfo.photo4 = MyFile.getSDPath() + "HDJCZ/temp/" + "photoCar4.jpg";
        }
        // 操作时间
        carInfo.operateTime = MyDateTime.getNowShort(true);

        // Its boolean result decides whether EditThread reports SUCCESS_EDIT or ERROR_EDIT.
        return car.editCar(carInfo);//保存车辆信息
    }
    
    // 发送广播: 保存车辆信息
    private void broadcast(CarInfo carInfo){
        // Sends the new plate under "carcode" with empty owner and framecode and fixed
        // save/compare flags; a null record sends nothing.
        if(carInfo != null){
            // 广播车辆信息
            Intent intent = new Intent("COM.HDTY.BC.CVR.CAR");
            intent.putExtra("carcode", carInfo.carNumber);
            intent.putExtra("owner", "");
            intent.putExtra("framecode", "");
            intent.putExtra("save", false);
            intent.putExtra("compare", true);
            sendBroadcast(intent);
        }
    }
}
