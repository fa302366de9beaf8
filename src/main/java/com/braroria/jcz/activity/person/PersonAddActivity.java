/*
 * Registers a new person under the carId passed in, or changes a stored person's record. The
 * fields are split over two ViewPager pages: identity data and other details. onCreate reads the
 * mode from the launching intent, then either resets the form to defaults or fills it from the
 * Person store. Pickers, the camera, a card reader and a face check all send their results back
 * through onActivityResult into the same fields. The photo is staged in one fixed file under
 * HDJCZ/temp, and the visibility of the delete-photo icon is the only record of whether a photo is
 * attached. Saving or editing runs on a background thread that posts progress codes to MyHandler,
 * which drives a progress dialog on the UI thread and then either offers another registration or
 * marks the record as changed for the caller.
 */
package com.braroria.jcz.activity.person;

import android.annotation.SuppressLint;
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
import com.braroria.jcz.activity.CardIdActivity;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.impls.Person;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.IDCard;
import com.braroria.jcz.models.PersonInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyValidator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 人员登记 */
@SuppressLint("DefaultLocale")
public class PersonAddActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, each one higher than the last, so they run from 1
     * to 6 and onActivityResult can tell which screen answered.
     */
    private final int REQ_CODE_CARDID = 1;
    private final int REQ_CODE_NATION = REQ_CODE_CARDID + 1;
    private final int REQ_CODE_TYPE = REQ_CODE_NATION + 1;
    private final int REQ_CODE_PERSON_CAMERA = REQ_CODE_TYPE + 1;
    private final int REQ_CODE_READCARD = REQ_CODE_PERSON_CAMERA + 1;
    private final int REQ_CODE_CHECKFACE = REQ_CODE_READCARD + 1;

    private Button buttonLeft = null;
    private Button buttonRight = null;
    private TextView textViewTitle = null;

    /**
     * Fields on the identity page, index 0 of the pager; setView looks them up inside that page's
     * inflated view, not the activity layout.
     */
    private EditText editTextName = null;
    private EditText editTextCardId = null;
    private EditText editTextNation = null;
    private EditText editTextHomeAddress = null;
    private ImageView imageViewPersonPhoto = null;
    private ImageView imageViewPersonDelete = null;

    /**
     * Fields on the second page, index 1 of the pager.
     */
    private EditText editTextType = null;
    private EditText editTextAddress = null;
    private EditText editTextTel = null;
    private EditText editTextWorkPlace = null;
    private EditText editTextProperty = null;

    // viewpager start
    private ViewPager mViewPager;// 页卡内容
    /**
     * Holds the two inflated page views in page order: index 0 is identity, index 1 is other; the
     * adapter, the tab clicks and setView all index into it by these positions.
     */
    private List<View> mListViews; // Tab页面列表
    private PersonPagerAdapter mPagerAdapter;
    private LayoutInflater mPagerInflater;

    /** 证件信息 */
    private TextView mTabCard;
    /**
     * Indicator view under the identity tab; setTabItemState selects it together with its label.
     */
    private View mTabVCard;
    /** 其他 */
    private TextView mTabOther;
    private View mTabVOther;

    // viewpager end

    Person person = null;
    /**
     * Key of the record being edited; it is set only in EDIT mode from the intent, and loadDetails
     * and editPerson read it.
     */
    String personId = "";
    /**
     * Read from the intent only in ADD mode and copied into each new record by savePerson,
     * including records added after continuing.
     */
    String carId = "";

    /**
     * Mode chosen by the caller through the type extra: ADD starts a blank form and saves a new
     * record, EDIT loads personId and updates that record.
     */
    public enum ActivityType {
        ADD, EDIT
    }

    /**
     * onCreate overwrites this default every time from the intent extras.
     */
    ActivityType type = ActivityType.ADD;

    /**
     * Set to true by MyHandler after a successful edit; when the user leaves in EDIT mode, the
     * screen returns RESULT_OK only if it is true, so the caller can tell whether anything
     * changed.
     */
    private boolean isEdit = false;

    /** 线程处理 */
    private MyHandler myHandler = null;

    /**
     * Builds the views before reading the mode, because both branches write into them. In ADD mode
     * only carId is read and the form is reset; in EDIT mode loadDetails fills the form here, on
     * the UI thread, and may finish the activity if the record is gone. The handler is created
     * last, before any click can start a worker thread.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();

        person = new Person();
        Intent intent = getIntent();
        // The extra is cast straight to the enum; any value other than ADD, including a missing
        // one that reads as null, takes the edit branch.
        type = (ActivityType) intent.getExtras().get("type");
        if (type == ActivityType.ADD) {
            carId = intent.getExtras().getString("carId");
            buttonRight.setText(R.string.btn_save);
            textViewTitle.setText("人员登记");
            initView();
        }
        else {
            buttonRight.setText(R.string.btn_modify);
            textViewTitle.setText("人员信息修改");
            personId = intent.getExtras().getString("personId");

            loadDetails();
        }

        myHandler = new MyHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the Person helper when the screen is destroyed.
        person = null;
        super.onDestroy();
    }

    /**
     * Inflates the layout, wires the title-bar buttons, tabs and pager, and looks up every form
     * field. Both pages are inflated up front, and the offscreen limit equals the page count, so
     * both pages stay alive and the field references taken here stay tied to the views on screen.
     */
    @SuppressLint("InflateParams")
    private void setView() {
        setContentView(R.layout.activity_person_info);

        buttonLeft = (Button) findViewById(R.id.buttonLeft);
        buttonRight = (Button) findViewById(R.id.buttonRight);
        buttonRight.setVisibility(View.VISIBLE);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        // Placeholder label only; onCreate sets the final text for the mode.
        buttonRight.setText(R.string.btn_save);

        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);

        // viewpager start
        mTabCard = (TextView) findViewById(R.id.tvCard);
        mTabVCard = findViewById(R.id.vCard);
        mTabOther = (TextView) findViewById(R.id.tvOther);
        mTabVOther = findViewById(R.id.vOther);
        mTabCard.setOnClickListener(mTabItemClickListener);
        mTabOther.setOnClickListener(mTabItemClickListener);

        mListViews = new ArrayList<View>();
        mPagerInflater = getLayoutInflater();

        mListViews.add(mPagerInflater.inflate(R.layout.tab_person_card, null));
        mListViews.add(mPagerInflater.inflate(R.layout.tab_person_other, null));

        mPagerAdapter = new PersonPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(mListViews.size());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new PagerChangeListener());

        // The fields are looked up in the page view itself, because they live in the inflated tab
        // layout, not in the activity's content view.
        View vCard = mListViews.get(0);
        editTextName = (EditText) vCard.findViewById(R.id.editTextName);
        editTextCardId = (EditText) vCard.findViewById(R.id.editTextCardId);
        editTextNation = (EditText) vCard.findViewById(R.id.editTextNation);
        editTextHomeAddress = (EditText) vCard
                .findViewById(R.id.editTextHomeAddress);
        imageViewPersonPhoto = (ImageView) vCard.findViewById(R.id.imgPhoto);
        imageViewPersonDelete = (ImageView) vCard
                .findViewById(R.id.imgDeletePhoto);
        // buttonReader and btnCheckPerson are declared near the end of the class but are assigned
        // and wired here like the other page-one fields.
        buttonReader = (Button) vCard.findViewById(R.id.btnReadCard);
        btnCheckPerson = (Button) vCard.findViewById(R.id.btnCheckPerson);
        imageViewPersonPhoto.setOnClickListener(this);
        // Clicks on the ID number and nation fields open pickers; onClick routes them by view id.
        editTextCardId.setOnClickListener(this);
        editTextNation.setOnClickListener(this);
        buttonReader.setOnClickListener(this);
        btnCheckPerson.setOnClickListener(this);

        View vOther = mListViews.get(1);
        editTextType = (EditText) vOther.findViewById(R.id.editTextType);
        editTextAddress = (EditText) vOther.findViewById(R.id.editTextAddress);
        editTextTel = (EditText) vOther.findViewById(R.id.editTextTel);
        editTextWorkPlace = (EditText) vOther
                .findViewById(R.id.editTextWorkPlace);
        editTextProperty = (EditText) vOther
                .findViewById(R.id.editTextProperty);

        // On this page only the person-type field opens a picker on click.
        editTextType.setOnClickListener(this);
        // viewpager end
    }

    /** 新登记 */
    private void initView() {
        // Resets the form for a fresh registration, both at start and after choosing to continue
        // in continueAdd. It goes back to the first tab, clears the text, sets nation and person
        // type to default entries in the same 'code name' form the pickers return, and shows the
        // placeholder photo.
        setTabItemState(mTabCard);
        mViewPager.setCurrentItem(0);
        editTextName.setText("");
        editTextCardId.setText("");
        editTextNation.setText("01 汉");
        editTextHomeAddress.setText("");

        editTextType.setText("1 乘车人员");
        editTextAddress.setText("");
        editTextTel.setText("");
        editTextWorkPlace.setText("");
        editTextProperty.setText("无");

        imageViewPersonPhoto.setImageResource(R.drawable.default_photo);
        // A hidden delete icon marks the form as having no photo: savePerson and editPerson then
        // attach no photo path, and tapping the photo opens the camera instead of offering
        // deletion.
        imageViewPersonDelete.setVisibility(View.GONE);
    }

    /** 加载明细 */
    private boolean loadDetails() {
        // Fills every field from the stored record for personId and returns whether the record was
        // found. A record counts as found only if it has a non-empty personId; otherwise the user
        // is told it no longer exists and the activity finishes. Fields are set directly from the
        // stored strings, so nation and person type keep whatever format they were saved with.
        boolean isSuccess = false;
        setTabItemState(mTabCard);
        mViewPager.setCurrentItem(0);
        // A temp copy left by another record goes, so a photo not shot again stays as stored.
        MyFile.deleteFile(MyFile.getSDPath() + "HDJCZ/temp/" + "photoPerson.jpg");
        PersonInfo info = person.getPersonDetail(personId);
        if (info != null && info.personId != null && info.personId.length() > 0) {
            editTextName.setText(info.name);
            editTextCardId.setText(info.cardId);
            editTextNation.setText(info.nation);
            editTextHomeAddress.setText(info.homeAddress);
            editTextType.setText(info.personType);
            editTextAddress.setText(info.nowAddress);
            editTextTel.setText(info.tel);
            editTextWorkPlace.setText(info.workPlace);
            editTextProperty.setText(info.bodyMemo);

            Bitmap photo = person.getPhoto(personId);
            // The photo is shown, and the delete icon made visible, only when the stored bitmap
            // exists and has a positive height; otherwise the placeholder stays and editPerson
            // sends no photo path unless a new one is taken.
            if (photo != null && photo.getHeight() > 0) {
                imageViewPersonPhoto.setImageBitmap(photo);

                imageViewPersonDelete.setVisibility(View.VISIBLE);
            }

            isSuccess = true;
        }
        else {
            MyMsg.toastSC(this, "该人员信息不存在或已被删除");
            finish();
        }

        return isSuccess;
    }

    /**
     * Routes each returning screen's result into the form by request code. Every result except
     * RESULT_CANCELED is handled, so a custom result code counts as success. The card-reader and
     * face-check branches are identical: both parse the same 'idcard' JSON extra and hand the
     * reader's photo to the staging file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        if (resultCode != RESULT_CANCELED) {
            String cardId;
            String regionName;
            String src;

            switch (requestCode) {
            case REQ_CODE_TYPE:
                // DicListActivity returns the chosen entry under 'value', which replaces the field
                // text as a whole.
                editTextType.setText(intent.getExtras().getString("value"));
                break;
            case REQ_CODE_PERSON_CAMERA:
                // The camera screen reports the file it wrote under 'src'; without that extra the
                // current photo and icon state stay as they were.
                if (intent.hasExtra("src")) {
                    src = intent.getStringExtra("src");
                    imageViewPersonPhoto.setImageBitmap(BitmapFactory
                            .decodeFile(src));
                    imageViewPersonDelete.setVisibility(View.VISIBLE);

                    // 临时照片复制为人员照片
                    MyFile.copyFile(src,
                            MyFile.getSDPath() + "HDJCZ/temp/" + "photoPerson.jpg");
                    // Only the staging copy is kept, and that copy is the file savePerson and
                    // editPerson attach.
                    MyFile.deleteFile(src);
                }
                break;
            case REQ_CODE_CARDID:
                // The first six characters of the returned number are looked up as a region
                // through getRegionName, and the region name is written into both the current and
                // home address, replacing whatever was typed there.
                cardId = intent.getExtras().getString("cardid");
                regionName = person.getRegionName(cardId.substring(0, 6)
                        .toString());

                editTextCardId.setText(cardId);
                editTextAddress.setText(regionName);
                editTextHomeAddress.setText(regionName);
                break;
            case REQ_CODE_NATION:
                editTextNation.setText(intent.getExtras().getString("value"));
                break;
            case REQ_CODE_READCARD: // 读身份证
                // An empty or missing extra leaves the form untouched, and so does a null parse
                // result.
                String idcardJson = intent.getStringExtra("idcard");
                if (!MyValidator.isEmptyStr(idcardJson)) {
                    IDCard idcard = MyJson
                            .fromJson(idcardJson, IDCard.class);
                    if (idcard != null) {
                        editTextCardId.setText(idcard.id.trim());
                        editTextName.setText(idcard.name.trim());
                        // Nation is rebuilt as code, a space, then the name, to match the '01 汉'
                        // form that initView sets as the default.
                        editTextNation.setText(idcard.nationCode + " "
                                + idcard.nation);
                        editTextAddress.setText(idcard.address.trim());
                        editTextHomeAddress.setText(idcard.address.trim());
                        // The bitmap is decoded from the reader's path first, then the file is
                        // passed to MyFile.moveFile with the staging path as its target; the
                        // visible delete icon then marks the photo as attached.
                        if (MyFile.isExistFile(idcard.photoPath.trim())) {
                            imageViewPersonPhoto.setImageBitmap(BitmapFactory
                                    .decodeFile(idcard.photoPath));
                            MyFile.moveFile(
                                    idcard.photoPath,
                                    MyFile.getSDPath() + "HDJCZ/temp/"
                                            + "photoPerson.jpg");

                            imageViewPersonDelete.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case REQ_CODE_CHECKFACE: // 比对抓拍
                // The face check returns the same idcard JSON and is applied to the form exactly
                // as in the card-reader case.
                String idcardJsonFace = intent.getStringExtra("idcard");
                if (!MyValidator.isEmptyStr(idcardJsonFace)) {
                    IDCard idcard = MyJson
                            .fromJson(idcardJsonFace, IDCard.class);
                    if (idcard != null) {
                        editTextCardId.setText(idcard.id.trim());
                        editTextName.setText(idcard.name.trim());
                        editTextNation.setText(idcard.nationCode + " "
                                + idcard.nation);
                        editTextAddress.setText(idcard.address.trim());
                        editTextHomeAddress.setText(idcard.address.trim());
                        if (MyFile.isExistFile(idcard.photoPath.trim())) {
                            imageViewPersonPhoto.setImageBitmap(BitmapFactory
                                    .decodeFile(idcard.photoPath));
                            MyFile.moveFile(
                                    idcard.photoPath,
                                    MyFile.getSDPath() + "HDJCZ/temp/"
                                            + "photoPerson.jpg");

                            imageViewPersonDelete.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In ADD mode, Back asks for confirmation before throwing away the unsaved form; in EDIT
        // mode it leaves at once, with RESULT_OK only if an edit succeeded. The key is reported as
        // consumed either way, so the default Back handling never runs; other keys go to the
        // superclass.
        boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type == ActivityType.ADD) {
                MyMsg.confirm(this, "确定要放弃本次登记吗？",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        });
            }
            else {
                setResult((isEdit ? RESULT_OK : RESULT_CANCELED));
                finish();
            }

            isConsumed = true;
        }
        else {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    /**
     * Dispatches every click registered in setView by view id. MyClickUtils.isFastDoubleClick
     * filters out rapid repeat taps, which could otherwise open a picker twice or start a second
     * worker thread.
     */
    @Override
    public void onClick(View v) {
        if (!MyClickUtils.isFastDoubleClick()) {
            Intent intent = new Intent();

            switch (v.getId()) {
            case R.id.editTextCardId:

                // The current number is passed along so CardIdActivity can start from it; an empty
                // field sends an empty string.
                intent.putExtra("cardid", editTextCardId.getText().toString());
                intent.setClass(this, CardIdActivity.class);
                startActivityForResult(intent, REQ_CODE_CARDID);
                break;
            case R.id.editTextNation:
                // DicListActivity is reused for every dictionary: the 'table' extra chooses the
                // source table and 'title' sets its heading.
                intent.putExtra("title", "民族");
                intent.putExtra("table", "T_Nation");
                intent.setClass(this, DicListActivity.class);
                startActivityForResult(intent, REQ_CODE_NATION);
                break;
            case R.id.editTextType:
                intent.putExtra("title", "人员类型");
                intent.putExtra("table", "T_PersonType");
                intent.setClass(this, DicListActivity.class);
                startActivityForResult(intent, REQ_CODE_TYPE);
                break;
            case R.id.buttonLeft:
                if (type == ActivityType.ADD) {
                    MyMsg.confirm(this, "确定要放弃本次登记吗？",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            });
                }
                else {
                    // Same leaving rules as the Back key in onKeyDown.
                    setResult((isEdit ? RESULT_OK : RESULT_CANCELED));
                    finish();
                }
                break;
            case R.id.buttonRight:
                // checkInfo may open a picker itself; a worker thread starts only when it passes.
                // The work runs off the UI thread so the progress dialog can show, and the results
                // come back through MyHandler's message codes.
                if (checkInfo()) {
                    if (type == ActivityType.ADD) {
                        SaveThread saveThread = new SaveThread(this);
                        Thread thread = new Thread(saveThread);
                        thread.start();
                    }
                    else {
                        EditThread editThread = new EditThread(this);
                        Thread thread = new Thread(editThread);
                        thread.start();
                    }
                }
                break;
            case R.id.imgPhoto:
                // The delete icon's visibility decides what a tap on the photo does: with a photo
                // attached it offers deletion, without one it opens the camera.
                if (imageViewPersonDelete.getVisibility() == View.VISIBLE) {
                    deletePhoto();
                }
                else {
                    shootPhoto();
                }
                break;
            case R.id.btnReadCard:
                try {
                    // The reader is reached through an implicit action, so startActivityForResult
                    // throws when no installed app handles that action; the catch turns this into
                    // a message.
                    Intent intentReadCard = new Intent(
                            "com.braroria.action.CVR");
                    // save and compare are both false, and the operator is sent as 'name(id)' from
                    // Settings; for example, a user 'op' with id '7' is sent as 'op(7)'.
                    intentReadCard.putExtra("save", false);
                    intentReadCard.putExtra("compare", false);
                    intentReadCard.putExtra("user", Settings.getUserName()
                            + "(" + Settings.getUserId() + ")");
                    startActivityForResult(intentReadCard, REQ_CODE_READCARD);
                } catch (Exception e) {
                    MyMsg.info(this, "未安装读卡器");
                }
                break;
            case R.id.btnCheckPerson:
                try {
                    // Same extras as the reader, sent to the face-check action; its result is
                    // handled under REQ_CODE_CHECKFACE.
                    Intent intentCheckPerson = new Intent(
                            "com.braroria.action.personcheck");
                    intentCheckPerson.putExtra("save", false);
                    intentCheckPerson.putExtra("compare", false);
                    intentCheckPerson.putExtra("user", Settings.getUserName()
                            + "(" + Settings.getUserId() + ")");
                    startActivityForResult(intentCheckPerson, REQ_CODE_CHECKFACE);
                } catch (Exception e) {
                    MyMsg.info(this, "未安装人证核验");
                }
                break;
            }
        }
    }

    /** 拍摄照片 */
    private void shootPhoto() {
        // Opens the in-app camera screen pointed at a fixed temp file, or only warns when there is
        // no storage card. The temp directory is created if it is missing, and any old
        // tempphoto.jpg is deleted first, so the file found there after the camera returns comes
        // from this shot. The result arrives as REQ_CODE_PERSON_CAMERA.
        if (!MyDevice.isHasSD()) {
            MyMsg.info(this, "请插入存储卡");
        }
        else {
            String filePath = MyFile.getSDPath();
            if (!MyFile.isExistPath(filePath + "HDJCZ/temp/")) {
                MyFile.createDirectory(filePath + "HDJCZ/temp/");
            }
            filePath = filePath + "HDJCZ/temp/" + "tempphoto.jpg";
            MyFile.deleteFile(filePath);

            Intent intent = new Intent(this, MyCameraPic.class);
            intent.putExtra("src", filePath);
            startActivityForResult(intent, REQ_CODE_PERSON_CAMERA);
        }
    }

    /** 删除照片 */
    private void deletePhoto() {
        // After the user confirms, this removes the staging file and restores the placeholder
        // image; hiding the icon is what stops savePerson and editPerson from sending a photo
        // path.
        MyMsg.confirm(this, "确定要删除照片吗？",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyFile.deleteFile(MyFile.getSDPath()
                                + "HDJCZ/temp/" + "photoPerson.jpg");

                        imageViewPersonPhoto.setImageBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.default_photo));
                        imageViewPersonDelete.setVisibility(View.GONE);
                    }
                });
    }

    /** 信息检验 */
    private boolean checkInfo() {
        // Checks the three required fields in order (ID number, name, person type) and stops at
        // the first blank one; text made only of whitespace counts as blank. For a missing ID or
        // type it switches to that field's page and opens its picker straight away; for a missing
        // name it focuses the field. Returns true only when all three hold text.
        boolean isPass = false;
        if (editTextCardId.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写身份证号");
            mViewPager.setCurrentItem(0);

            Intent intent = new Intent();
            intent.putExtra("cardid", editTextCardId.getText().toString());
            intent.setClass(this, CardIdActivity.class);
            startActivityForResult(intent, REQ_CODE_CARDID);
        }
        else if (editTextName.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写姓名");
            mViewPager.setCurrentItem(0);
            editTextName.requestFocus();
        }
        else if (editTextType.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请选择人员类型");
            mViewPager.setCurrentItem(1);

            Intent intent = new Intent();
            intent.putExtra("title", "人员类型");
            intent.putExtra("table", "T_PersonType");
            intent.setClass(this, DicListActivity.class);
            startActivityForResult(intent, REQ_CODE_TYPE);
        }
        else {
            isPass = true;
        }

        return isPass;
    }

    /**
     * Tab labels only switch the pager; the highlight follows through
     * PagerChangeListener.onPageSelected, so tapping a tab and swiping share one path.
     */
    private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (mTabCard.getId() == id) {
                mViewPager.setCurrentItem(0);
            }
            else if (mTabOther.getId() == id) {
                mViewPager.setCurrentItem(1);
            }
        }
    };

    /**
     * Keeps the tab highlight in step with the page shown; only page selection matters, and scroll
     * events are ignored.
     */
    private class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                setTabItemState(mTabCard);
            }
            else if (1 == position) {
                setTabItemState(mTabOther);
            }
        }
    }

    // viewPagerAdapter
    private class PersonPagerAdapter extends PagerAdapter {

        /**
         * Serves the views already inflated in mListViews by position instead of inflating new
         * ones. Each page object is the view itself, so isViewFromObject compares identity. This
         * adapter uses the overloads of instantiateItem and destroyItem that take a View
         * container.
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
         * Removing a page only detaches its view; the view stays in mListViews with its field
         * contents, so adding it back shows the same data.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    /**
     * Declared here, but setView assigns them along with the other page-one fields.
     */
    private Button btnCheckPerson;
    private Button buttonReader;

    /** 设置标签显示状态 */
    private void setTabItemState(TextView v) {
        // Clears the label and indicator of both tabs, then selects the pair whose label id
        // matches v; a view that matches neither leaves both tabs unselected.
        mTabCard.setSelected(false);
        mTabVCard.setSelected(false);
        mTabOther.setSelected(false);
        mTabVOther.setSelected(false);

        if (mTabCard.getId() == v.getId()) {
            mTabCard.setSelected(true);
            mTabVCard.setSelected(true);
        }
        else if (mTabOther.getId() == v.getId()) {
            mTabOther.setSelected(true);
            mTabVOther.setSelected(true);
        }
    }

    /** 继续登记 */
    private void continueAdd() {
        // Runs on the UI thread after a successful save. RESULT_OK is set first, so the caller
        // sees a change whichever button is pressed. Continuing resets the form through initView
        // while carId stays, so the next person is saved under the same carId; the other button
        // finishes the activity.
        setResult(RESULT_OK);
        new AlertDialog.Builder(this).setTitle("确认")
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
                }).show();
    }

    /** 保存 */
    private boolean savePerson() {
        // Builds a new PersonInfo from the form plus session data, stores it through
        // Person.addPerson and returns that result; only on success does it broadcast the ID
        // number. It runs on SaveThread, and each call gets a fresh personId from createPersonId.
        boolean isSuccess = false;

        PersonInfo info = new PersonInfo();
        info.personId = person.createPersonId(this);
        // Sex, birthday and home region come from parsing the ID number, not from form fields.
        MyIDCard.ParseResult result = MyIDCard.parser(editTextCardId.getText()
                .toString().trim());

        info.carId = carId;
        info.name = editTextName.getText().toString().trim();
        // The ID number is stored upper-cased; for example, a number ending in 'x' is saved ending
        // in 'X'.
        info.cardId = editTextCardId.getText().toString().trim().toUpperCase();
        info.nation = editTextNation.getText().toString().trim();
        info.homeAddress = editTextHomeAddress.getText().toString().trim();

        // Any sex code other than "1" is stored as '2 女', in the same 'code name' form as the
        // other coded fields.
        info.sex = (result.sex.equals("1") ? "1 男" : "2 女");
        info.birthday = result.birthday;
        info.homeRegion = result.region;
        info.personType = editTextType.getText().toString().trim();
        // The current address is upper-cased as well, but the home address is not.
        info.nowAddress = editTextAddress.getText().toString().trim()
                .toUpperCase();
        info.tel = editTextTel.getText().toString().trim();
        info.workPlace = editTextWorkPlace.getText().toString().trim();
        info.bodyMemo = editTextProperty.getText().toString().trim();
        // The staging photo path is attached only while the delete icon is visible, that is, while
        // the form holds a photo.
        if (imageViewPersonDelete.getVisibility() == View.VISIBLE) {
            info.photo = MyFile.getSDPath()
                    + "HDJCZ/temp/" + "photoPerson.jpg";
        }
        info.checkPointId = Settings.getCheckPointId();
        info.companyId = Settings.getCompanyId();
        info.deviceNum = Settings.getDeviceNum();
        // The session values come from Settings; terminalType is fixed at "1", and the operator
        // and operate time copy the police user name and the add time.
        info.terminalType = "1";
        info.policeName = Settings.getUserName();
        info.policeId = Settings.getUserId();
        info.addTime = MyDateTime.getNowShort(true);
        info.operateId = info.policeName;
        info.operateTime = info.addTime;
        isSuccess = person.addPerson(info);

        if (isSuccess) {
            broadcast(info);
        }
        return isSuccess;
    }

    /** 编辑 */
    private boolean editPerson() {
        // Works like savePerson but for an existing record: the field mapping, ID parsing and
        // photo rule are the same. It keeps personId, leaves carId and the session fields unset,
        // stamps only operateTime, and sends no broadcast. It returns the result of
        // Person.editPerson and runs on EditThread.
        PersonInfo info = new PersonInfo();
        info.personId = personId;
        MyIDCard.ParseResult result = MyIDCard.parser(editTextCardId.getText()
                .toString().trim());
        info.name = editTextName.getText().toString().trim();
        info.cardId = editTextCardId.getText().toString().trim().toUpperCase();
        info.nation = editTextNation.getText().toString().trim();
        info.homeAddress = editTextHomeAddress.getText().toString().trim();

        info.sex = (result.sex.equals("1") ? "1 男" : "2 女");
        info.birthday = result.birthday;
        info.homeRegion = result.region;
        info.personType = editTextType.getText().toString().trim();
        info.nowAddress = editTextAddress.getText().toString().trim()
                .toUpperCase();
        info.tel = editTextTel.getText().toString().trim();
        info.workPlace = editTextWorkPlace.getText().toString().trim();
        info.bodyMemo = editTextProperty.getText().toString().trim();
        if (imageViewPersonDelete.getVisibility() == View.VISIBLE) {
            info.photo = MyFile.getSDPath()
                    + "HDJCZ/temp/" + "photoPerson.jpg";
        }
        info.operateTime = MyDateTime.getNowShort(true);
        return person.editPerson(info);
    }

    /** 发送登记信息（人证比对） */
    private void broadcast(PersonInfo info) {
        // Announces a new registration on the action string below, with the ID number, compare set
        // to true and save set to false; name, sex, nation and birthday are sent as empty strings.
        // A null info sends nothing.
        if (info != null) {
            Intent intent = new Intent("COM.HDTY.BC.CVR");
            intent.putExtra("cardid", info.cardId);
            intent.putExtra("name", "");
            intent.putExtra("sex", "");
            intent.putExtra("nation", "");
            intent.putExtra("birthday", "");
            intent.putExtra("compare", true);
            intent.putExtra("save", false);
            sendBroadcast(intent);
        }
    }

    /**
     * Wraps loadDetails for a worker thread: it sends code 2 when it starts, then 5 on success, or
     * -3 when loading fails or throws.
     */
    class LoadThread implements Runnable {
        public LoadThread(Context context) {
        }

        @Override
        public void run() {
            try {
                sendMessage(2);

                boolean isSuccess = loadDetails();
                if (!isSuccess) {
                    sendMessage(-3);
                }
                else {
                    sendMessage(5);
                }
            } catch (Exception e) {
                sendMessage(-3);
            }
        }

        /**
         * Posts the code through myHandler only if the handler exists; the code alone carries the
         * outcome.
         */
        private void sendMessage(int what) {
            if (myHandler != null) {
                myHandler.obtainMessage(what).sendToTarget();
            }
        }
    }

    /**
     * Runs savePerson off the UI thread: it sends 0 first so the progress dialog appears, then 4
     * on success, or -1 when the save returns false or throws, so MyHandler can close the dialog
     * and report the result.
     */
    class SaveThread implements Runnable {
        public SaveThread(Context context) {
        }

        @Override
        public void run() {
            try {
                sendMessage(0);

                boolean isSuccess = savePerson();
                if (isSuccess) {
                    sendMessage(4);
                }
                else {
                    sendMessage(-1);
                }
            } catch (Exception e) {
                sendMessage(-1);
            }
        }

        private void sendMessage(int what) {
            if (myHandler != null) {
                myHandler.obtainMessage(what).sendToTarget();
            }
        }
    }

    /**
     * Same pattern for editPerson: 1 when it starts, 3 on success, and -2 when the edit returns
     * false or throws.
     */
    class EditThread implements Runnable {
        public EditThread(Context context) {
        }

        @Override
        public void run() {
            try {
                sendMessage(1);

                boolean isSuccess = editPerson();
                if (isSuccess) {
                    sendMessage(3);
                }
                else {
                    sendMessage(-2);
                }
            } catch (Exception e) {
                sendMessage(-2);
            }
        }

        private void sendMessage(int what) {
            if (myHandler != null) {
                myHandler.obtainMessage(what).sendToTarget();
            }
        }
    }

    /**
     * Receives the worker threads' codes on the thread that created it, which is the UI thread in
     * onCreate, and owns the single progress dialog. The activity is held weakly, so a queued
     * message does not keep a finished screen in memory; messages that arrive after it is
     * collected do nothing. Codes 0, 1 and 2 show the dialog with a save, edit or load message;
     * the result codes dismiss it.
     */
    private static class MyHandler extends Handler {

        private WeakReference<PersonAddActivity> refActivity = null;
        private ProgressDialog progressDialog;

        public MyHandler(PersonAddActivity myActivity) {
            this.refActivity = new WeakReference<PersonAddActivity>(myActivity);

            // Shown only for codes 0 to 2; the user cannot cancel it, so it stays up until a
            // result code dismisses it.
            progressDialog = new ProgressDialog(myActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PersonAddActivity myActivity = refActivity.get();
            if (myActivity != null) {
                switch (msg.what) {
                case 0: // save
                    // show is skipped when the dialog is already visible, so a second start code
                    // only updates the text.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressDialog.setMessage("正在保存人员信息...");
                    break;
                case 1: // edit
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressDialog.setMessage("正在修改人员信息...");
                    break;
                case 2: // load
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressDialog.setMessage("正在加载人员信息...");
                    break;
                case 3: // edit
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    MyMsg.info(myActivity, "人员信息修改成功");

                    // Only a successful edit sets isEdit, which later makes leaving the screen
                    // return RESULT_OK.
                    myActivity.isEdit = true;
                    break;
                case -2: // edit
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    MyMsg.info(myActivity, "人员信息修改失败");
                    break;
                case -3: // load
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    MyMsg.info(myActivity, "人员信息加载失败");
                    break;
                case 5: // load
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    break;
                case 4: // save
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A successful save hands over to continueAdd's dialog instead of showing a
                    // plain message.
                    myActivity.continueAdd();
                    break;
                case -1: // save
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    MyMsg.info(myActivity, "人员信息登记失败");
                    break;
                }
            }
        }
    }
}
