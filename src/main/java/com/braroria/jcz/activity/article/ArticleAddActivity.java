/*
 * Registers a new article or edits an existing one through a two-page form, with basic fields on
 * the first page and up to four photos on the second. onCreate reads the "type" extra to pick the
 * mode; edit mode fills the form from the Article store by articleId. Dictionary fields and photos
 * are filled by starting child activities and handling their results in onActivityResult, which
 * copies each shot into a fixed per-slot file in the SD card's temp folder. Save validates on the
 * UI thread, then a worker Runnable builds an ArticleInfo and posts status codes to MyHandler,
 * which drives a progress dialog on the main thread. Each slot's delete-icon visibility is the
 * shared state recording whether that slot holds a photo.
 */
package com.braroria.jcz.activity.article;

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
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.impls.Article;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.ArticleInfo;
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
 * 
 * @类名称：ArticleAddActivity
 * @类描述：物品登记和修改
 */
public class ArticleAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Mode passed in the "type" extra: ADD registers a new article for a car, and EDIT modifies
	 * the record named by articleId.
	 */
	public enum ActivityType {
		ADD, EDIT
	}

	/**
	 * Page indexes into mListViews and ViewPager positions; they must match the order in which
	 * setView inflates the pages.
	 */
	private static final int VIEW_BASIC = 0; // 基本信息
	private static final int VIEW_PHOTO = 1; // 照片

	/**
	 * Request codes that onActivityResult switches on; each photo slot has its own code so the
	 * result reaches the right ImageView and temp file name.
	 */
	private final int REQ_CODE_ARTICLE_TYPE = 1;
	private final int REQ_CODE_DRUG_TYPE = 2;
	private final int REQ_CODE_UNIT = 3;
	private final int REQ_CODE_ARTICLE_CAMERA1 = 9; // 照相
	private final int REQ_CODE_ARTICLE_CAMERA2 = 10; // 照相
	private final int REQ_CODE_ARTICLE_CAMERA3 = 11; // 照相
	private final int REQ_CODE_ARTICLE_CAMERA4 = 12; // 照相

	@SuppressWarnings("unused")
	private Button buttonLeft = null;
	private Button buttonRight = null;
	private TextView textViewTitle = null;

	private ViewPager mViewPager;
	private List<View> mListViews;
	private ArticlePagerAdapter mPagerAdapter;
	private LayoutInflater mPagerInflater;

	private TextView mTabBasic;
	private View mTabVBasic;
	private TextView mTabPhoto;
	private View mTabVPhoto;

	// tab1
	private EditText editTextArticleType = null; // 物品类型
	private EditText editTextDragType = null; // 毒品类型
	private EditText editTextNum = null;
	private EditText editTextUnit = null;
	private EditText editTextMemo = null;
	private Button btnDeleteUnit = null;

	private ImageView imageViewArticlePhoto1 = null; // 物品照片1
	private ImageView imageViewArticleDelete1 = null; // 删除照片1
	private ImageView imageViewArticlePhoto2 = null; // 物品照片2
	private ImageView imageViewArticleDelete2 = null; // 删除照片2
	private ImageView imageViewArticlePhoto3 = null; // 物品照片3
	private ImageView imageViewArticleDelete3 = null; // 删除照片3
	private ImageView imageViewArticlePhoto4 = null; // 物品照片4
	private ImageView imageViewArticleDelete4 = null; // 删除照片4

	/**
	 * Data-access object created in onCreate and used to load records, generate ids, add and edit.
	 */
	Article article = null;

	/**
	 * Filled only in EDIT mode from the "articleId" extra; stays empty in ADD mode.
	 */
	String articleId = "";
	/**
	 * Filled only in ADD mode from the "carId" extra and copied into the saved record.
	 */
	String carId = "";

	ArticleAddActivity.ActivityType type = ArticleAddActivity.ActivityType.ADD;

	/**
	 * Set true by handler message 3 after a successful edit, so leaving the screen reports
	 * RESULT_OK instead of RESULT_CANCELED.
	 */
	private boolean isEdit = false;

	/**
	 * Worker threads check this for null before posting, and it is assigned only at the end of
	 * onCreate.
	 */
	private MyHandler myHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();

		article = new Article();
		Intent intent = getIntent();
		// The extras bundle must exist and carry "type"; any value other than ADD is handled as an
		// edit.
		type = (ActivityType) intent.getExtras().get("type");
		if (type == ArticleAddActivity.ActivityType.ADD) { // 物品登记
			carId = intent.getExtras().getString("carId");
			buttonRight.setText(R.string.btn_save);
			textViewTitle.setText("物品登记");
			initView();
		} else { // 物品修改
			buttonRight.setText(R.string.btn_modify);
			textViewTitle.setText("物品信息修改");
			articleId = intent.getExtras().getString("articleId");
			// Runs synchronously on the UI thread; if no record is found it shows a toast and
			// finishes the activity. Its return value is ignored here.
			loadDetails();
		}

		// The handler also builds the progress dialog, which is tied to this activity.
		myHandler = new MyHandler(this);
	}

	@Override
	protected void onDestroy() {
		article = null;
		super.onDestroy();
	}

	/**
	 * 
	 * @方法描述：初始化资源
	 * @return void
	 */
	private void setView() {
		// Must run before initView or loadDetails, because both use the widget fields found here.
		setContentView(R.layout.activity_article_info);

		buttonLeft = (Button) findViewById(R.id.buttonLeft);
		buttonRight = (Button) findViewById(R.id.buttonRight);
		buttonRight.setVisibility(View.VISIBLE);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// 注册事件
		buttonRight.setText(R.string.btn_save);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		// tab
		mTabBasic = (TextView) findViewById(R.id.tvBasic);
		mTabVBasic = findViewById(R.id.vBasic);
		mTabPhoto = (TextView) findViewById(R.id.tvPhoto);
		mTabVPhoto = findViewById(R.id.vPhoto);

		mTabBasic.setOnClickListener(mTabItemClickListener);
		mTabPhoto.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();

		View view;
		// Inflation order fixes the page indexes: basic info is 0 and photos is 1, matching
		// VIEW_BASIC and VIEW_PHOTO.
		view = mPagerInflater.inflate(R.layout.tab_article_info, null);// 0
		mListViews.add(view);

		view = mPagerInflater.inflate(R.layout.tab_article_photo, null);// 1
		mListViews.add(view);

		mPagerAdapter = new ArticlePagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The offscreen limit equals the page count, so both pages stay attached and keep their
		// widget state while the user swipes.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// tab1
		view = mListViews.get(VIEW_BASIC); // 0
		// Widgets are looked up inside the inflated page views rather than the activity, because
		// the pages are not in the content view until the pager adds them.
		editTextArticleType = (EditText) view.findViewById(R.id.editTextArticleType);
		editTextDragType = (EditText) view.findViewById(R.id.editTextDragType);
		editTextNum = (EditText) view.findViewById(R.id.editTextNum);
		editTextUnit = (EditText) view.findViewById(R.id.editTextUnit);
		editTextMemo = (EditText) view.findViewById(R.id.editTextProperty);
		btnDeleteUnit = (Button) view.findViewById(R.id.btnClearUnit);
		// 注册
		editTextArticleType.setOnClickListener(this);
		editTextDragType.setOnClickListener(this);
		editTextUnit.setOnClickListener(this);
		btnDeleteUnit.setOnClickListener(this);

		// tab2
		view = mListViews.get(VIEW_PHOTO); // 1
		imageViewArticlePhoto1 = (ImageView) view.findViewById(R.id.imageViewArticlePhoto1);
		imageViewArticleDelete1 = (ImageView) view.findViewById(R.id.imageViewArticleDelete1);
		imageViewArticlePhoto2 = (ImageView) view.findViewById(R.id.imageViewArticlePhoto2);
		imageViewArticleDelete2 = (ImageView) view.findViewById(R.id.imageViewArticleDelete2);
		imageViewArticlePhoto3 = (ImageView) view.findViewById(R.id.imageViewArticlePhoto3);
		imageViewArticleDelete3 = (ImageView) view.findViewById(R.id.imageViewArticleDelete3);
		imageViewArticlePhoto4 = (ImageView) view.findViewById(R.id.imageViewArticlePhoto4);
		imageViewArticleDelete4 = (ImageView) view.findViewById(R.id.imageViewArticleDelete4);
		// 注册
		imageViewArticlePhoto1.setOnClickListener(this);
		imageViewArticlePhoto2.setOnClickListener(this);
		imageViewArticlePhoto3.setOnClickListener(this);
		imageViewArticlePhoto4.setOnClickListener(this);
	}

	/**
	 * Serves the pre-inflated pages from mListViews; each page key is the View itself, so
	 * isViewFromObject compares by identity.
	 */
	private class ArticlePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Resets the form to a blank registration. It shows the basic page, clears the fields, sets
	 * memo to its default "无", disables drug type and empties all four photo slots. continueAdd
	 * also uses it to start another registration in place.
	 */
	private void initView() {
		// The tab highlight is set directly because setCurrentItem to the page already shown does
		// not fire onPageSelected.
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);

		editTextArticleType.setText("");
		editTextDragType.setText("");
		editTextNum.setText("");
		editTextUnit.setText("");
		editTextMemo.setText("无"); // 默认
		// onActivityResult re-enables drug type only when the chosen article type's prefix is
		// "090".
		editTextDragType.setEnabled(false); //不可编辑

		imageViewArticlePhoto1.setImageResource(R.drawable.photo_camera);
		imageViewArticleDelete1.setVisibility(View.GONE);
		imageViewArticlePhoto2.setImageResource(R.drawable.photo_camera);
		imageViewArticleDelete2.setVisibility(View.GONE);
		imageViewArticlePhoto3.setImageResource(R.drawable.photo_camera);
		imageViewArticleDelete3.setVisibility(View.GONE);
		imageViewArticlePhoto4.setImageResource(R.drawable.photo_camera);
		imageViewArticleDelete4.setVisibility(View.GONE);
	}

	/**
	 * A record counts as found only if it is non-null and has a non-empty articleId. Photos are
	 * fetched under keys "z1" to "z4", and a slot is marked filled only when a bitmap with
	 * positive height comes back; otherwise the slot keeps the layout's default image.
	 */
	private boolean loadDetails() {
		boolean loaded = false;
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);
		// Temp copies left by another record go, so a slot not shot again keeps its stored photo.
		for (int i = 1; i <= 4; i++) {
			MyFile.deleteFile(MyFile.getSDPath() + "HDJCZ/temp/" + "photoArticle" + i + ".jpg");
		}

		ArticleInfo articleInfo = article.getArticleDetail(articleId);
		if (articleInfo != null && articleInfo.articleId != null
				&& articleInfo.articleId.length() > 0) {
			editTextArticleType.setText(articleInfo.articleType);
			editTextDragType.setText(articleInfo.drugType);
			editTextNum.setText(articleInfo.number);
			editTextUnit.setText(articleInfo.unit);
			editTextMemo.setText(articleInfo.memo);

			// 照片1
			Bitmap bt = article.getPhoto(articleId, "z1");
			if (bt != null && bt.getHeight() > 0) {
				// Showing the delete icon marks the slot as filled; onClick, saveArticle and
				// editArticle all read that flag.
				imageViewArticlePhoto1.setImageBitmap(bt);
				imageViewArticleDelete1.setVisibility(View.VISIBLE);
			}

			bt = article.getPhoto(articleId, "z2");
			if (bt != null && bt.getHeight() > 0) {
				imageViewArticlePhoto2.setImageBitmap(bt);
				imageViewArticleDelete2.setVisibility(View.VISIBLE);
			}

			bt = article.getPhoto(articleId, "z3");
			if (bt != null && bt.getHeight() > 0) {
				imageViewArticlePhoto3.setImageBitmap(bt);
				imageViewArticleDelete3.setVisibility(View.VISIBLE);
			}

			bt = article.getPhoto(articleId, "z4");
			if (bt != null && bt.getHeight() > 0) {
				imageViewArticlePhoto4.setImageBitmap(bt);
				imageViewArticleDelete4.setVisibility(View.VISIBLE);
			}			
			loaded = true;
		} else {
			MyMsg.toastSC(this, "该物品信息不存在或已被删除");
			finish();
		}
		return loaded;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unknown request codes fall through, and results other than RESULT_OK leave the form
		// unchanged.
		switch (requestCode) {
		case REQ_CODE_ARTICLE_TYPE: // 物品类型
			if (RESULT_OK == resultCode) {
				// The picker returns its choice in the "value" extra. Drug type is cleared because
				// it depends on the article type just chosen.
				editTextArticleType.setText(data.getExtras().getString("value"));
				editTextDragType.setText("");
				// Drug type becomes editable only when the prefix MyText.getBeforeStr extracts
				// with a space separator equals "090"; any other type keeps it disabled.
				if (MyText
						.getBeforeStr(editTextArticleType.getText().toString(),
								" ").equals("090")) {
					editTextDragType.setEnabled(true);
				} else {
					editTextDragType.setEnabled(false);
				}
			}
			break;
		case REQ_CODE_DRUG_TYPE: // 毒品类型
			if (resultCode == RESULT_OK) {
				editTextDragType.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_UNIT: // 单位
			if (resultCode == RESULT_OK) {
				editTextUnit.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_ARTICLE_CAMERA1: // 照片1
			if (RESULT_OK == resultCode) {
				// The camera screen returns the shot's path in "src". The image is shown, copied
				// to photoArticle1.jpg in the temp folder and the source is deleted, so the next
				// shot starts from a fresh tempphoto.jpg. Saving later points photo1 at that copy.
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					imageViewArticlePhoto1.setImageBitmap(BitmapFactory
							.decodeFile(src));
					imageViewArticleDelete1.setVisibility(View.VISIBLE);
					// 另存
					MyFile.copyFile(src, MyFile.getSDPath() + "HDJCZ/temp/"
							+ "photoArticle1" + ".jpg");
					// 删除
					MyFile.deleteFile(src);
				}
			}
			break;
		case REQ_CODE_ARTICLE_CAMERA2: // 照片2
			if (RESULT_OK == resultCode) {
				// Same flow as slot 1, copying to photoArticle2.jpg.
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					imageViewArticlePhoto2.setImageBitmap(BitmapFactory
							.decodeFile(src));
					imageViewArticleDelete2.setVisibility(View.VISIBLE);
					// 另存
					MyFile.copyFile(src, MyFile.getSDPath() + "HDJCZ/temp/"
							+ "photoArticle2" + ".jpg");
					// 删除
					MyFile.deleteFile(src);
				}
			}
			break;
		case REQ_CODE_ARTICLE_CAMERA3: // 照片3
			if (RESULT_OK == resultCode) {
				// Same flow as slot 1, copying to photoArticle3.jpg.
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					imageViewArticlePhoto3.setImageBitmap(BitmapFactory
							.decodeFile(src));
					imageViewArticleDelete3.setVisibility(View.VISIBLE);
					// 另存
					MyFile.copyFile(src, MyFile.getSDPath() + "HDJCZ/temp/"
							+ "photoArticle3" + ".jpg");
					// 删除
					MyFile.deleteFile(src);
				}
			}
			break;
		case REQ_CODE_ARTICLE_CAMERA4: // 照片4
			if (RESULT_OK == resultCode) {
				// Same flow as slot 1, copying to photoArticle4.jpg.
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					imageViewArticlePhoto4.setImageBitmap(BitmapFactory
							.decodeFile(src));
					imageViewArticleDelete4.setVisibility(View.VISIBLE);
					// 另存
					MyFile.copyFile(src, MyFile.getSDPath() + "HDJCZ/temp/"
							+ "photoArticle4" + ".jpg");
					// 删除
					MyFile.deleteFile(src);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the left title button. ADD mode asks for confirmation before discarding,
		// and EDIT mode closes at once with a result showing whether any edit succeeded. Returning
		// true consumes the key so the default back handling does not also finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == ArticleAddActivity.ActivityType.ADD) { // 登记
				// 提示是否要清空页面
				MyMsg.confirm(this, "确定要放弃本次登记吗？",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ArticleAddActivity.this.finish();
							}

						});
			} else {
				setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Repeated fast taps are filtered, so one tap cannot start two pickers or two save
		// threads.
		if (!MyClickUtils.isFastDoubleClick()) {
			// Only the picker branches use this Intent; its "title" and "table" extras tell
			// DicListActivity which dictionary to list.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.editTextArticleType: // 物品类型
				intent.putExtra("title", "物品类别");
				intent.putExtra("table", "T_ArticleType");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_ARTICLE_TYPE);
				break;
			case R.id.editTextDragType: // 毒品类型
				intent.putExtra("title", "毒品类别");
				intent.putExtra("table", "T_DrugType");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_DRUG_TYPE);
				break;
			case R.id.editTextUnit: // 单位
				intent.putExtra("title", "单位");
				intent.putExtra("table", "T_ArticleUnit");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_UNIT);
				break;
			case R.id.btnClearUnit: // 删除单位
				editTextUnit.setText("");
				break;
			case R.id.imageViewArticlePhoto1: // 拍照
				// The delete icon's visibility chooses the action: a filled slot asks to delete,
				// and an empty slot starts the camera.
				if (imageViewArticleDelete1.getVisibility() == View.VISIBLE) {
					deletePhoto(1);
				} else {
					shootPhoto(1);
				}
				break;
			case R.id.imageViewArticlePhoto2: // 拍照
				if (imageViewArticleDelete2.getVisibility() == View.VISIBLE) {
					deletePhoto(2);
				} else {
					shootPhoto(2);
				}
				break;
			case R.id.imageViewArticlePhoto3: // 拍照
				if (imageViewArticleDelete3.getVisibility() == View.VISIBLE) {
					deletePhoto(3);
				} else {
					shootPhoto(3);
				}
				break;
			case R.id.imageViewArticlePhoto4: // 拍照
				if (imageViewArticleDelete4.getVisibility() == View.VISIBLE) {
					deletePhoto(4);
				} else {
					shootPhoto(4);
				}
				break;
			case R.id.buttonLeft: // 退出
				if (type == ArticleAddActivity.ActivityType.ADD) { // 登记
					// 提示是否要清空页面
					MyMsg.confirm(this, "确定要放弃本次登记吗？",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									ArticleAddActivity.this.finish();
								}

							});
				} else {
					setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
					finish();
				}
				break;
			case R.id.buttonRight:// 保存
				// checkInfo runs on the UI thread and may open a picker itself. Only when it
				// passes does the save or edit run on a new background thread, which reports back
				// through myHandler.
				if (checkInfo()) {
					if (type == ArticleAddActivity.ActivityType.ADD) { // 登记
						SaveThread saveThread = new SaveThread(this);
						Thread thread = new Thread(saveThread);
						thread.start();
					} else { // 修改
						EditThread editThread = new EditThread(this);
						Thread thread = new Thread(editThread);
						thread.start();
					}
				}
				break;
			}
		}
	}

	/**
	 * 
	 * @方法描述：拍照
	 * @return void
	 */
	private void shootPhoto(int photoIndex) {
		// Without an SD card it only shows a message and starts nothing.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "请插入存储卡");
		} else {
			String sdPath = MyFile.getSDPath();
			if (!MyFile.isExistPath(sdPath + "HDJCZ/temp/")) {
				MyFile.createDirectory(sdPath + "HDJCZ/temp/");
			}

			// 现将原有图片删除
			String tempPhoto = sdPath + "HDJCZ/temp/" + "tempphoto.jpg";
			MyFile.deleteFile(tempPhoto);

			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			// A photoIndex outside 1 to 4 starts nothing.
			if (photoIndex == 1) {
				startActivityForResult(intent, REQ_CODE_ARTICLE_CAMERA1);
			} else if (photoIndex == 2) {
				startActivityForResult(intent, REQ_CODE_ARTICLE_CAMERA2);
			} else if (photoIndex == 3) {
				startActivityForResult(intent, REQ_CODE_ARTICLE_CAMERA3);
			} else if (photoIndex == 4) {
				startActivityForResult(intent, REQ_CODE_ARTICLE_CAMERA4);
			}
		}
	}

	/**
	 * 
	 * @方法描述：删除相片
	 * @return void
	 */
	private void deletePhoto(final int photoIndex) {
		// Nothing changes until the user confirms. The slot then gets the camera image back and
		// its delete icon is hidden, which makes saving leave that photo path unset.
		MyMsg.confirm(this, "确定要删除照片吗？",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String sphotoPath = MyFile.getSDPath() + "HDJCZ/temp/"
								+ "photoArticle" + photoIndex + ".jpg";
						MyFile.deleteFile(sphotoPath);
						if (photoIndex == 1) {
							imageViewArticlePhoto1.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.photo_camera));
							imageViewArticleDelete1
									.setVisibility(View.GONE);
						} else if (photoIndex == 2) {
							imageViewArticlePhoto2.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.photo_camera));
							imageViewArticleDelete2
									.setVisibility(View.GONE);
						} else if (photoIndex == 3) {
							imageViewArticlePhoto3.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.photo_camera));
							imageViewArticleDelete3
									.setVisibility(View.GONE);
						} else if (photoIndex == 4) {
							imageViewArticlePhoto4.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.photo_camera));
							imageViewArticleDelete4
									.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Checks required fields in order and stops at the first missing one: article type, then drug
	 * type when the type prefix is "090", then number, then description. For example, a
	 * "090"-prefixed type with an empty drug type switches to the basic page, reopens the drug
	 * picker and returns false. Unit and photos are optional.
	 */
	private boolean checkInfo() {
		boolean valid = false;

		if (editTextArticleType.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请选择物品类别");
			mViewPager.setCurrentItem(VIEW_BASIC);
			Intent intent = new Intent();
			intent.putExtra("title", "物品类别");
			intent.putExtra("table", "T_ArticleType");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_ARTICLE_TYPE);
		} else if (MyText
				.getBeforeStr(editTextArticleType.getText().toString().trim(),
						" ").equals("090")
				&& editTextDragType.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请选择毒品类别");
			mViewPager.setCurrentItem(VIEW_BASIC);
			Intent intent = new Intent();
			intent.putExtra("title", "毒品类别");
			intent.putExtra("table", "T_DrugType");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_DRUG_TYPE);
		} else if (editTextNum.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写物品数量");
			mViewPager.setCurrentItem(VIEW_BASIC);
			editTextNum.requestFocus();
		} else if (editTextMemo.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写物品描述");
			mViewPager.setCurrentItem(VIEW_BASIC);
			editTextMemo.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * Tab taps only move the pager; onPageSelected then updates the highlight, so taps and swipes
	 * go through the same path.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabBasic.getId() == id) {
				mViewPager.setCurrentItem(VIEW_BASIC);
			} else if (mTabPhoto.getId() == id) {
				mViewPager.setCurrentItem(VIEW_PHOTO);
			}
		}
	};

	/**
	 * Clears selection on both tabs and their underline views, then selects the pair whose text
	 * view id matches v; an unknown view leaves none selected.
	 */
	private void setTabItemState(TextView v) {
		mTabBasic.setSelected(false);
		mTabVBasic.setSelected(false);
		mTabPhoto.setSelected(false);
		mTabVPhoto.setSelected(false);

		// 设置
		if (mTabBasic.getId() == v.getId()) {
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
		} else if (mTabPhoto.getId() == v.getId()) {
			mTabPhoto.setSelected(true);
			mTabVPhoto.setSelected(true);
		}
	}

	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight in step with both swipes and setCurrentItem calls.
			if (position == VIEW_BASIC) {
				setTabItemState(mTabBasic);
			} else if (VIEW_PHOTO == position) {
				setTabItemState(mTabPhoto);
			}
		}

	}

	/**
	 * 
	 * @方法描述：继续登记物品
	 * @return void
	 */
	private void continueAdd() {
		// RESULT_OK is set first, so the caller learns an article was added even if the user goes
		// on to register another one.
		setResult(RESULT_OK);
		new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage("登记成功，是否继续登记？")
				.setNegativeButton("是，继续登记",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears the form in place for the next registration; carId from
								// the intent is kept.
								ArticleAddActivity.this.initView();
							}
						})
				.setPositiveButton("稍后再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ArticleAddActivity.this.finish();
							}
						}).show();
	}

	// --------------- 保存物品信息 --------------

	class SaveThread implements Runnable {

		/**
		 * The Context argument is not stored.
		 */
		public SaveThread(Context context) {
		}

		@Override
		public void run() {
			// Posts 0 to show the progress dialog, then 4 on success or -1 on a false result or
			// any exception, so the dialog is always dismissed.
			try {
				// 消息设置
				sendMessage(0);
				if (saveArticle()) {
					sendMessage(4); // 登记成功
				} else {
					sendMessage(-1); // 登记失败
				}
			} catch (Exception e) {
				sendMessage(-1);
			}
		}

		// 发送消息
		private void sendMessage(int type) {
			// Messages go to the handler's thread, the UI thread, so the dialog and any follow-up
			// views are touched only there.
			if (myHandler != null) {
				myHandler.obtainMessage(type).sendToTarget();
			}
		}
	}

	/**
	 * 
	 * @方法描述：保存物品信息
	 * @return boolean
	 */
	private boolean saveArticle() {
		// Builds a new record with a freshly generated id, the intent's carId, trimmed form
		// values, photo paths for filled slots only, and device and user data from Settings. Each
		// photo path is the temp copy written in onActivityResult; empty slots leave their photo
		// field unset.
		ArticleInfo articleInfo = new ArticleInfo();
		articleInfo.articleId = article.createArticleId(this);
		articleInfo.carId = carId;
		articleInfo.articleType = editTextArticleType.getText().toString()
				.trim();
		articleInfo.drugType = editTextDragType.getText().toString().trim();
		articleInfo.number = editTextNum.getText().toString().trim();
		articleInfo.unit = editTextUnit.getText().toString().trim();
		articleInfo.memo = editTextMemo.getText().toString().trim();
		if (imageViewArticleDelete1.getVisibility() == View.VISIBLE) {
			articleInfo.photo1 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle1" + ".jpg";
		}

		if (imageViewArticleDelete2.getVisibility() == View.VISIBLE) {
			articleInfo.photo2 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle2" + ".jpg";
		}

		if (imageViewArticleDelete3.getVisibility() == View.VISIBLE) {
			articleInfo.photo3 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle3" + ".jpg";
		}

		if (imageViewArticleDelete4.getVisibility() == View.VISIBLE) {
			articleInfo.photo4 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle4" + ".jpg";
		}

		articleInfo.checkPointId = Settings.getCheckPointId();
		articleInfo.companyId = Settings.getCompanyId();
		articleInfo.deviceNum = Settings.getDeviceNum();
		articleInfo.terminalType = "1";
		articleInfo.policeName = Settings.getUserName();
		articleInfo.policeId = Settings.getUserId();
		articleInfo.addTime = MyDateTime.getNowShort(true);
		// A new record starts with its creator and creation time as the last operator and
		// operation time.
		articleInfo.operateId = articleInfo.policeName;
		articleInfo.operateTime = articleInfo.addTime;

		return article.addArticle(articleInfo);
	}

	// --------------- 修改物品信息 --------------

	class EditThread implements Runnable {

		public EditThread(Context context) {
		}

		@Override
		public void run() {
			// Same pattern as SaveThread, but posts 1 to show the dialog, then 3 on success or -2
			// on failure or exception.
			try {
				// 消息设置
				sendMessage(1);
				if (editArticle()) {
					sendMessage(3); // 修改成功
				} else {
					sendMessage(-2); // 修改失败
				}
			} catch (Exception e) {
				sendMessage(-2);
			}
		}

		// 发送消息
		private void sendMessage(int type) {
			if (myHandler != null) {
				myHandler.obtainMessage(type).sendToTarget();
			}
		}
	}

	/**
	 * 
	 * @方法描述：修改物品信息
	 * @return boolean
	 */
	private boolean editArticle() {
		// The update is keyed by articleId and carries only the form fields, photo paths and
		// operateTime; the car, device and user fields stay unset on this object.
		ArticleInfo articleInfo = new ArticleInfo();
		articleInfo.articleId = articleId;
		articleInfo.articleType = editTextArticleType.getText().toString()
				.trim();
		articleInfo.drugType = editTextDragType.getText().toString().trim();
		articleInfo.number = editTextNum.getText().toString().trim();
		articleInfo.unit = editTextUnit.getText().toString().trim();
		articleInfo.memo = editTextMemo.getText().toString().trim();
		if (imageViewArticleDelete1.getVisibility() == View.VISIBLE) {
			articleInfo.photo1 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle1" + ".jpg";
		}

		if (imageViewArticleDelete2.getVisibility() == View.VISIBLE) {
			articleInfo.photo2 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle2" + ".jpg";
		}

		if (imageViewArticleDelete3.getVisibility() == View.VISIBLE) {
			articleInfo.photo3 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle3" + ".jpg";
		}

		if (imageViewArticleDelete4.getVisibility() == View.VISIBLE) {
			articleInfo.photo4 = MyFile.getSDPath() + "HDJCZ/temp/"
					+ "photoArticle4" + ".jpg";
		}

		articleInfo.operateTime = MyDateTime.getNowShort(true);

		return article.editArticle(articleInfo);
	}

	// 消息
	private static class MyHandler extends Handler {
		private WeakReference<ArticleAddActivity> refActivity;
		private ProgressDialog progressDialog;

		public MyHandler(ArticleAddActivity myActivity) {
			refActivity = new WeakReference<ArticleAddActivity>(myActivity);

			// Created once per activity and reused across messages. Because it is not cancelable,
			// the user must wait for the worker's final message.
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final ArticleAddActivity myActivity = refActivity.get();

			if (myActivity != null) {
				// Codes 0, 1 and 2 show the dialog if hidden and update its text. Success codes 3,
				// 4 and 5 and failure codes -1, -2 and -3 dismiss it first, then react.
				switch (msg.what) {
				case 0: // 物品信息保存
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在保存物品信息...");
					break;
				case 1: // 物品信息修改
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在修改物品信息...");
					break;
				case 2: // 物品信息加载
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在加载物品信息...");
					break;
				case 3: // 修改成功
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, "物品信息修改成功");
					// Records the edit so the left button or back key later returns RESULT_OK.
					myActivity.isEdit = true;
					break;
				case 4: // 登记成功
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A successful registration leads to the continue-or-finish dialog.
					myActivity.continueAdd();
					break;
				case 5: // 加载信息成功
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case -1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, "物品信息登记失败");
					break;
				case -2:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, "物品信息修改失败");
					break;
				case -3:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, "物品信息加载失败");
					break;
				}
			}
		}
	}

}
