/*
 * Shows the articles recorded for one car (carId from the launching intent) in a refreshable,
 * paged list, split by a radio group into not-uploaded and uploaded records. Every load goes
 * through MyOnRefreshListener: a caller passes an operation flag, onBindList turns it into a start
 * index and an upper bound, queries Article with the shared static selection string, and refills
 * the data list that MyListViewAdapter renders. The query dialog builds that selection by
 * appending conditions to the base upload/car filter, and the batch-delete dialog collects a date
 * range. Single and batch deletes run on background threads and post progress codes to MyHandler,
 * which drives a progress dialog and triggers reloads on the main thread. onCreate must run init,
 * setView, setListView and setQueryView in that order before the first bind.
 */
package com.braroria.jcz.activity.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.DateTimeActivity;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.impls.Article;
import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.galnelia.utils.MyText;
import com.braroria.widgets.MyListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 物品信息
 * 
 */
public class ArticleListActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
	 * is distinct, so results from add, edit, the date pickers and the dictionary lists can be
	 * told apart.
	 */
	private final int REQ_CODE_ADD = 1;
	private final int REQ_CODE_EDIT = 2;
	private final int REQ_CODE_MINDATE = 3;
	private final int REQ_CODE_MAXDATE = 4;
	private final static int REQ_CODE_DATE_MIN = 5;
	private final static int REQ_CODE_DATE_MAX = 6;
	private final static int REQ_CODE_ARTICLE_TYPE = 7;
	private final static int REQ_CODE_DRAG_TYPE = 8;
	/**
	 * Item ids added in onCreateContextMenu and dispatched on in onContextItemSelected.
	 */
	private final int MENU_DELETE = 2;
	private final int MENU_EDIT = 3;
	private final int MENU_DETAIL = 4;

	private MyListView listViewArticle;
	private MyListViewAdapter myAdapter;
	/**
	 * The same list instance is handed to MyListViewAdapter in setListView, so clearing or
	 * appending here changes what the adapter shows after notifyDataSetChanged.
	 */
	private List<Map<String, String>> data;// listView数据
	private MyOnRefreshListener myListener;// listView刷新监听
	/**
	 * Id of the row last chosen from the context menu. DeleateThread reads this field when it
	 * runs, so it must be set before the thread starts.
	 */
	private String articleId;
	// -----------条件查询-----------
	private TextView TextViewListMsg;
	private Handler listHandler;
	/**
	 * WHERE clause used for every article query. Being static, it is shared by all instances of
	 * this activity; initSelection and getSelection rebuild it.
	 */
	private static String selection;
	/**
	 * Paging bounds passed to Article.getArticleList, set in onBindList according to the operation
	 * flag.
	 */
	private int startRowIndex;
	private int endRowIndex;

	private RadioButton radioUpload;
	private RadioButton radioNoUpload;
	private RadioGroup radioGroupUpload;

	// title
	private TextView txtTitle;
	private Button btnTitleLeft;
	private Button btnTitleRight;
	private MoreMenuView mMoreView;
	private Button btnAddArticle;

	// table view
	private Button buttonAddNew;
	// 查询对话框
	private AlertDialog alertDlgQuery;
	private View queryView;
	private EditText editTextQueryArticleType = null;
	private EditText editTextQueryDragType = null;
	private EditText editTextQueryUploadMin = null;
	private EditText editTextQueryUploadMax = null;
	// 批量删除对话框
	private View batchDelView;
	private EditText batchDelDateMin;
	private EditText batchDelDateMax;
	private AlertDialog alertDlgBatchDel;

	/**
	 * Batch-delete range from the dialog. It is kept in fields so BatchDelThread can read it after
	 * the confirm dialog closes.
	 */
	private String minDate = "";
	private String maxDate = "";
	private Article article = null;

	/**
	 * Every selection built here filters on this car id, and new articles are registered against
	 * it.
	 */
	private String carId = "";// 车辆id
	/**
	 * setView reads this to decide whether the add button is shown, so init must set it first.
	 */
	boolean isLoginUser = false;// 是否登录用户

	/** 删除进度及结果handler */
	private MyHandler myHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come first because it sets carId, isLoginUser, the data list and myHandler,
		// which setView and setListView use. setListView creates myListener, and the first bind at
		// the end of this method needs it.
		init();
		setView();
		// 设置列表
		setListView();
		// 查询对话框
		setQueryView();
		// 绑定数据
		myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	};

	/**
	 * Clearing the handler's weak reference makes any delete result that arrives after destruction
	 * fall through the null check in handleMessage.
	 */
	@Override
	protected void onDestroy() {
		// 删除线程的消息不再回到已销毁的界面
		myHandler.refActivity.clear();
		// 释放ArrayList数据
		if (null != data) {
			data.clear();
			data = null;
		}
		super.onDestroy();

	}

	/**
	 * Add and edit results reload the list from the first page. Date pickers return their choice
	 * under the "date" extra and dictionary lists under "value", and each result is written into
	 * the field that launched the picker. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_ADD) {
			// 新增车辆物品
			if (resultCode == Activity.RESULT_OK) {
				myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
		} else if (requestCode == REQ_CODE_EDIT) {
			// 修改车辆物品
			if (resultCode == Activity.RESULT_OK) {
				myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
		} else if (requestCode == REQ_CODE_MINDATE) {
			// 按日期删除
			if (resultCode == Activity.RESULT_OK) {
				batchDelDateMin.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_DATE_MIN) {
			// 上传开始时间
			if (resultCode == Activity.RESULT_OK) {
				editTextQueryUploadMin.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_DATE_MAX) {
			// 上传结束时间
			if (resultCode == Activity.RESULT_OK) {
				editTextQueryUploadMax.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_MAXDATE) {
			// 按日期删除
			if (resultCode == Activity.RESULT_OK) {
				batchDelDateMax.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_ARTICLE_TYPE) {
			if (resultCode == Activity.RESULT_OK) {
				editTextQueryArticleType.setText(data.getExtras().getString("value"));
			}
		} else if (requestCode == REQ_CODE_DRAG_TYPE) {
			if (resultCode == Activity.RESULT_OK) {
				editTextQueryDragType.setText(data.getExtras().getString("value"));
			}
		}
	}

	/**
	 * 创建列表视图
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The list has a header view at position 0, so the data index is one less than the menu
		// position. For example, the first data row arrives as position 1 and maps to data index
		// 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;// headview

		menu.setHeaderTitle(MyText.getAfterStr(data.get(position).get("F_ARTICLETYPE").toString(), " "));
		String policeId = data.get(position).get("F_INPUTPERSON").toString();
		// On not-uploaded rows the user "admin" gets delete only, the row's own input person gets
		// edit and delete, and anyone else gets no items. Uploaded rows can only be deleted,
		// either by their input person or by admin.
		if (radioNoUpload.isChecked()) {
			// 本地编辑中
			if (Settings.getUserId().equals("admin")) {
				menu.add(Menu.NONE, MENU_DELETE, 2, "删除信息");
			} else if (policeId.equals(Settings.getUserId())) {
				menu.add(Menu.NONE, MENU_EDIT, 1, "修改信息");
				menu.add(Menu.NONE, MENU_DELETE, 2, "删除信息");
			}
		} else {
			// 已上传，只能移除
			if (policeId.equals(Settings.getUserId()) || Settings.getUserId().equals("admin")) {
				menu.add(Menu.NONE, MENU_DELETE, 0, "删除信息");
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Stays false unless a non-empty id was read from the pressed row.
		boolean flag = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The id comes from the row's txt_id view, filled by MyListViewAdapter.getView. It is kept
		// in the articleId field for DeleateThread.
		articleId = ((TextView) menuInfo.targetView.findViewById(R.id.txt_id)).getText().toString();
		String articleType = ((TextView) menuInfo.targetView.findViewById(R.id.txt_title)).getText().toString();
		if (articleId != null && articleId.length() > 0) {
			switch (item.getItemId()) {
			case MENU_DELETE:
				String msg = "确定要删除物品" + articleType + "的信息吗？";
				// The delete runs only after the user confirms. The thread then posts progress and
				// result codes to myHandler.
				MyMsg.confirm(this, msg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						DeleateThread deleateThread = new DeleateThread(ArticleListActivity.this);
						Thread thread = new Thread(deleateThread);
						thread.start();
					}
				});
				break;
			case MENU_EDIT:
				// Edit opens ArticleAddActivity in EDIT mode. RESULT_OK then triggers a refresh in
				// onActivityResult.
				Intent editIntent = new Intent(this, ArticleAddActivity.class);
				editIntent.putExtra("type", ArticleAddActivity.ActivityType.EDIT);
				editIntent.putExtra("articleId", articleId);
				startActivityForResult(editIntent, REQ_CODE_EDIT);
				break;
			case MENU_DETAIL:
				Intent intent = new Intent(this, ArticleDetailActivity.class);
				intent.putExtra("articleId", articleId);
				startActivity(intent);
				break;
			default:
				break;
			}
			flag = super.onContextItemSelected(item);
		}
		return flag;

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		// One listener serves the title buttons, the add button, the fields inside both dialogs
		// and the popup's buttons, dispatched by view id.
		switch (view.getId()) {
		// The dictionary list is told which table to show. Its pick comes back under "value" with
		// the matching request code.
		case R.id.editArticleType:
			Intent intent = new Intent();
			intent.putExtra("title", "物品类别");
			intent.putExtra("table", "T_ArticleType");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_ARTICLE_TYPE);
			break;
		case R.id.editDragType:
			Intent intentDrag = new Intent();
			intentDrag.putExtra("title", "毒品类别");
			intentDrag.putExtra("table", "T_DrugType");
			intentDrag.setClass(this, DicListActivity.class);
			startActivityForResult(intentDrag, REQ_CODE_DRAG_TYPE);

			break;
		// The upload-time range fields of the query dialog open a date picker rather than taking
		// typed text.
		case R.id.editTextUploadTimeMin:
			Intent intentMin = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentMin, REQ_CODE_DATE_MIN);
			break;
		case R.id.editTextUploadTimeMax:
			Intent intentMax = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentMax, REQ_CODE_DATE_MAX);
			break;
		// carId is passed so the new article is registered against this car.
		case R.id.buttonAddNew:
			Intent intentAdd = new Intent(this, ArticleAddActivity.class);
			intentAdd.putExtra("type", ArticleAddActivity.ActivityType.ADD);
			intentAdd.putExtra("carId", carId);
			startActivityForResult(intentAdd, REQ_CODE_ADD);
			break;
		// The date fields of the batch-delete dialog open a date picker; results land in
		// batchDelDateMin and batchDelDateMax.
		case R.id.editDeleteMinTime:
			Intent intentDelMin = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentDelMin, REQ_CODE_MINDATE);
			break;
		case R.id.editDeleteMaxTime:
			Intent intentDeMax = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentDeMax, REQ_CODE_MAXDATE);
			break;
		case R.id.btnQuery:
			alertDlgQuery.show();
			break;
		case R.id.btnBatchDelete:
			alertDlgBatchDel.show();
			break;
		case R.id.buttonLeft:
			finish();
			break;
		// On the uploaded tab the right title button opens the popup offering query and batch
		// delete. On the not-uploaded tab it opens the query dialog directly, matching the label
		// set by the radio listener.
		case R.id.buttonRight:
			// btnTitleRight
			if (radioUpload.isChecked()) {
				mMoreView.showPopupMenu();
			} else {
				alertDlgQuery.show();
			}
			break;
		}
	}

	/**
	 * 初始化布局
	 */
	private void setView() {
		setContentView(R.layout.activity_investigate_list);

		txtTitle = (TextView) findViewById(R.id.textViewTitle);
		txtTitle.setText("物品信息");

		btnTitleLeft = (Button) findViewById(R.id.buttonLeft);
		btnTitleLeft.setText("返回");
		btnTitleLeft.setOnClickListener(this);

		btnTitleRight = (Button) findViewById(R.id.buttonRight);
		btnTitleRight.setText("查询");
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setOnClickListener(this);
		mMoreView = new MoreMenuView(this);
		mMoreView.setView(btnTitleRight);
		btnAddArticle = (Button) findViewById(R.id.buttonAddNew);
		btnAddArticle.setOnClickListener(this);
		btnAddArticle.setText("登记随车物品");
		// Hidden for users who are not logged in and for admin, so only a logged-in non-admin user
		// can register articles.
		if (!isLoginUser || Settings.getUserId().equals("admin")) {
			btnAddArticle.setVisibility(View.GONE);
		}

		radioUpload = (RadioButton) findViewById(R.id.radioUpload);
		radioNoUpload = (RadioButton) findViewById(R.id.radioNoUpload);
		radioGroupUpload = (RadioGroup) findViewById(R.id.radioGroupUpload);

		// Switching tabs relabels the right title button and shows or hides the upload-time range
		// in the query dialog, since getSelection applies that range only on the uploaded tab. It
		// then reloads from the first page; that reload calls initSelection, so earlier query
		// conditions are dropped. queryView is assigned later in onCreate by setQueryView, which
		// must happen before any tab change.
		radioGroupUpload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioNoUpload: // 未上传
					btnTitleRight.setText("查询");
					queryView.findViewById(R.id.linearLayoutUploadTime).setVisibility(View.GONE);
					myListener.onNoticeBindList(MyConstant.LIST_REFRESH);// 绑定数据
					break;
				case R.id.radioUpload: // 已上传
					btnTitleRight.setText("更多");
					queryView.findViewById(R.id.linearLayoutUploadTime).setVisibility(View.VISIBLE);
					myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
					break;
				}
			}
		});

		TextViewListMsg = (TextView) findViewById(R.id.TextViewListMsg);
		listViewArticle = (MyListView) findViewById(R.id.listView);

		// Looks up the same R.id.buttonAddNew view as btnAddArticle, so both fields refer to one
		// button.
		buttonAddNew = (Button) findViewById(R.id.buttonAddNew);
		buttonAddNew.setOnClickListener(this);
	}

	/*------------------------------动态事件 START------------------------- */
	/**
	 * 初始化id
	 */
	private void init() {
		Intent intent = getIntent();
		// The launching intent must carry extras with "carId". isLoginUser defaults to false when
		// absent.
		this.carId = intent.getExtras().getString("carId");
		this.isLoginUser = intent.getBooleanExtra("isLoginUser", false);

		article = new Article();
		data = new ArrayList<Map<String, String>>();
		// The handler is created here on the main thread, so it takes that thread's looper and
		// delete results are handled on the UI thread. Its constructor also builds the progress
		// dialog with this activity as context.
		myHandler = new MyHandler(this);
	}

	/**
	 * 设置列表
	 */
	private void setListView() {
		listHandler = new Handler();
		myAdapter = new MyListViewAdapter(ArticleListActivity.this, data);
		myListener = new MyOnRefreshListener();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listViewArticle);
		listViewArticle.setOnItemClickListener(new MyListItemOnClickListener());
		listViewArticle.setAdapter(myAdapter, listHandler);
		listViewArticle.setonRefreshListener(myListener);
		listViewArticle.setFastScrollEnabled(true);
	}

	/*------------------------------动态事件 END------------------------- */

	/*------------------------------查询记录 START------------------------- */
	private void setQueryView() {
		// 条件查询
		queryView = LayoutInflater.from(this).inflate(R.layout.activity_article_query, null);

		// Clicking these fields opens the dictionary and date pickers through onClick, and
		// onActivityResult writes the results back.
		editTextQueryArticleType = (EditText) queryView.findViewById(R.id.editArticleType);
		editTextQueryDragType = (EditText) queryView.findViewById(R.id.editDragType);
		editTextQueryArticleType.setOnClickListener(this);
		editTextQueryDragType.setOnClickListener(this);
		editTextQueryUploadMin = (EditText) queryView.findViewById(R.id.editTextUploadTimeMin);
		editTextQueryUploadMax = (EditText) queryView.findViewById(R.id.editTextUploadTimeMax);
		editTextQueryUploadMin.setOnClickListener(this);
		editTextQueryUploadMax.setOnClickListener(this);

		// The dialog needs queryView, so it is built only after the inflation above.
		createQueryDialog();

		// 按日期批量删除
		batchDelView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_bytime, null);

		batchDelDateMin = (EditText) batchDelView.findViewById(R.id.editDeleteMinTime);
		batchDelDateMin.setOnClickListener(this);
		batchDelDateMax = (EditText) batchDelView.findViewById(R.id.editDeleteMaxTime);
		batchDelDateMax.setOnClickListener(this);

		createBatchDelDialog();
	}

	/**
	 * 初始化条件查询控件的对话框
	 */
	private void createQueryDialog() {
		alertDlgQuery = new AlertDialog.Builder(this).create();
		alertDlgQuery.setTitle("物品信息查询");
		alertDlgQuery.setView(queryView, 0, 0, 0, 0);
		// Passing true lets the dialog close as usual.
		alertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
			}
		});
		// Clear empties all fields and resets selection to the base filter but keeps the dialog
		// open. The list is not reloaded until Confirm.
		alertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editTextQueryArticleType.setText("");
				editTextQueryDragType.setText("");
				editTextQueryUploadMin.setText("");
				editTextQueryUploadMax.setText("");
				initSelection();
				controlDialog(dialog, false);
			}
		});
		// Confirm rebuilds selection from the fields and binds with LIST_QUERY. Unlike
		// LIST_REFRESH, LIST_QUERY keeps this selection instead of resetting it.
		alertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSelection();// 获得selection的值
				// Binding is skipped when selection is null or empty; the dialog still closes.
				if (selection != null && selection.length() > 0) {
					myListener.onNoticeBindList(MyConstant.LIST_QUERY);// 绑定数据
				}
				controlDialog(dialog, true);
			}

		});
	}

	/**
	 * 初始化批量删除的对话框
	 */
	private void createBatchDelDialog() {
		alertDlgBatchDel = new AlertDialog.Builder(this).create();
		alertDlgBatchDel.setTitle("按采集日期批量删除");
		alertDlgBatchDel.setView(batchDelView, 0, 0, 0, 0);
		alertDlgBatchDel.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
			}
		});
		// Each validation failure shows a toast and passes false, so the dialog stays open for
		// correction. Only a complete range whose start is not after its end (compare returning
		// ">") closes the dialog and asks for confirmation.
		alertDlgBatchDel.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Stored in fields because BatchDelThread reads them after this handler returns.
				minDate = MyDateTime.toShort(batchDelDateMin.getText().toString());
				maxDate = MyDateTime.toShort(batchDelDateMax.getText().toString());
				if (null != minDate && minDate.length() > 0) {
					if (null != maxDate && maxDate.length() > 0) {
						if (MyDateTime.compare(minDate, maxDate).equals(">")) {
							MyMsg.toastS(ArticleListActivity.this, "开始日期不能大于结束日期");
							controlDialog(dialog, false);
						} else {
							controlDialog(dialog, true);
							String msg = "确定要删除\r\n" + MyDateTime.toLong(minDate) + "至" + MyDateTime.toLong(maxDate)
									+ "\r\n采集的记录吗？";

							MyMsg.confirm(ArticleListActivity.this, msg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// The confirmed batch delete runs off the UI thread and
									// reports through myHandler.
									BatchDelThread batchDelThread = new BatchDelThread(ArticleListActivity.this);
									Thread thread = new Thread(batchDelThread);
									thread.start();
								}
							});
						}
					} else {
						MyMsg.toastS(ArticleListActivity.this, "请选择结束日期");
						controlDialog(dialog, false);
					}
				} else {
					MyMsg.toastS(ArticleListActivity.this, "请选择开始日期");
					controlDialog(dialog, false);
				}
			}

		});
		// Clears both dates but keeps the dialog open.
		alertDlgBatchDel.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				batchDelDateMin.setText("");
				batchDelDateMax.setText("");
				controlDialog(dialog, false);
			}
		});
	}

	/**
	 * 控制对话框保持显示还是退出
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		// Writes the private mShowing flag held by Dialog, the superclass of the dialog's class.
		// With false, the dismiss that follows a button click sees the dialog as already hidden,
		// so it stays on screen; true lets it close. The value persists on the dialog until the
		// next call. Reflection failures are only printed, and the dialog then closes as usual.
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so user text stays inside the quoted SQL literal; for example,
		// a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets selection to the base filter for the checked tab: upload flag '0' or '1' plus this
	 * car's id. If neither radio is checked, selection keeps its previous value.
	 */
	private void initSelection() {
		if (radioNoUpload.isChecked()) {
			selection = "F_ISUPLOAD='0' AND F_CARID = '" + escapeSql(carId) + "'";
		} else if (radioUpload.isChecked()) {
			selection = "F_ISUPLOAD='1' AND F_CARID = '" + escapeSql(carId) + "'";
		}
	}

	/**
	 * 获得selection的值
	 */
	private String getSelection() {
		// Reads the fields first, then resets selection to the base filter and appends one
		// condition per non-empty field. Repeated calls therefore never stack old conditions.
		String articleType = editTextQueryArticleType.getText().toString();
		String dragType = editTextQueryDragType.getText().toString();
		String maxTime = MyDateTime.toShort(editTextQueryUploadMax.getText().toString());
		String minTime = MyDateTime.toShort(editTextQueryUploadMin.getText().toString());
		initSelection();

		// The % on both sides makes this a substring match on the type text.
		if (articleType.length() > 0) {
			ArticleListActivity.selection = ArticleListActivity.selection + " AND F_ARTICLETYPE LIKE '%"
					+ escapeSql(articleType) + "%'";
		}
		if (dragType.length() > 0) {
			ArticleListActivity.selection = ArticleListActivity.selection + " AND F_DRUGTYPE LIKE '%"
					+ escapeSql(dragType) + "%'";
		}
		// Upload-time bounds apply only on the uploaded tab. The values from MyDateTime.toShort
		// get 000000 appended for the start and 235959 for the end, so the range covers both end
		// days whole. With both present a BETWEEN is used; otherwise a single open-ended bound
		// applies.
		if (radioUpload.isChecked()) {
			if (maxTime.trim().length() > 0 && minTime.trim().length() > 0) {
				ArticleListActivity.selection = ArticleListActivity.selection + " AND (F_UPLOADTIME BETWEEN '"
						+ minTime + "000000" + "' AND '" + maxTime + "235959')";
			} else if (minTime.trim().length() > 0) {
				ArticleListActivity.selection = ArticleListActivity.selection + " AND F_UPLOADTIME>='" + minTime
						+ "000000'";
			} else if (maxTime.trim().length() > 0) {
				ArticleListActivity.selection = ArticleListActivity.selection + " AND F_UPLOADTIME<='" + maxTime
						+ "235959'";
			}
		}
		return ArticleListActivity.selection;
	}

	/*------------------------------查询记录 END------------------------- */

	/*------------------------------数据库操作 START------------------------- */
	// 删除随车物品
	class DeleateThread implements Runnable {
		public DeleateThread(Context context) {
			super();
		}

		@Override
		public void run() {
			// Sends 0 before deleting so the handler shows the progress dialog, then 1 on success,
			// or -1 on a false result or any exception.
			try {
				sendMessage(0);
				if (article.deleteArticle(articleId)) {
					sendMessage(1);
				} else {
					sendMessage(-1);
				}
			} catch (Exception x) {
				sendMessage(-1);
			}
		}

		private void sendMessage(int what) {
			// myHandler is assigned in init; the check guards against posting before that.
			if (null != myHandler) {
				myHandler.obtainMessage(what).sendToTarget();
			}
		}
	}

	// 批量删除数据
	class BatchDelThread implements Runnable {
		/**
		 * Count returned by batchDelArticle. Every message carries the current value as obj, so
		 * the 0 sent before the delete carries 0 and code 2 carries the final count.
		 */
		int delNum = 0;// 删除条数

		public BatchDelThread(Context context) {
			super();
		}

		@Override
		public void run() {
			try {
				sendMessage(0);
				// The start date gets 000000 and the end date 235959, the same suffixes
				// getSelection uses, so records from both end days are included.
				delNum = article.batchDelArticle(ArticleListActivity.this, carId, minDate + "000000", maxDate
						+ "235959");
				// Code 2 is sent even when nothing matched; the handler reloads only for a
				// positive count.
				sendMessage(2);
			} catch (Exception x) {
				sendMessage(-1);
			}
		}

		private void sendMessage(int what) {
			if (null != myHandler) {
				myHandler.obtainMessage(what, delNum).sendToTarget();
			}
		}
	}

	/**
	 * A static nested class holds no implicit reference to the activity. It reaches the activity
	 * only through a WeakReference, so a pending message does not keep a destroyed activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ArticleListActivity> refActivity;
		private ProgressDialog progressDialog;

		public MyHandler(ArticleListActivity myActivity) {
			refActivity = new WeakReference<ArticleListActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			// 设置进度条风格
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null after onDestroy cleared the reference or after the activity was collected; the
			// message is then dropped.
			ArticleListActivity myActivity = refActivity.get();
			if (null != myActivity) {
				switch (msg.what) {
				// Code 0 may arrive while the dialog is already showing, so the dialog is shown
				// only when hidden and its text is then updated.
				case 0: // 正在删除物品信息
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在删除物品信息...");
					break;
				case 1: // 删除成功
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.toastS(myActivity, "物品信息删除成功");
					// LIST_DELETE reloads one row fewer than were loaded, so the scroll depth is
					// kept.
					myActivity.myListener.onNoticeBindList(MyConstant.LIST_DELETE);

					break;
				case -1: // 删除失败
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, "删除失败");
					break;
				case 2: // 批量删除成功
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.toastS(myActivity, "删除成功,共删除" + msg.obj + "条");
					// obj is the boxed int from BatchDelThread, so the cast holds. An empty delete
					// leaves the list untouched.
					if ((Integer) msg.obj > 0) {
						myActivity.myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/*------------------------------数据库操作 END------------------------- */
	/*------------------------------ ListView start------------------------- */
	/**
	 * 列表点击事件
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Guards against opening the detail screen twice from a rapid double tap.
			if (!MyClickUtils.isFastDoubleClick()) {
				Intent intent = new Intent(ArticleListActivity.this, ArticleDetailActivity.class);
				// Passes the record id shown in the row's txt_id view.
				intent.putExtra("articleId", ((TextView) view.findViewById(R.id.txt_id)).getText());
				ArticleListActivity.this.startActivity(intent);
				// Re-applies the clicked row's offset so the list is at the same place on return.
				listViewArticle.setSelectionFromTop(position, view.getTop());// 保留上次滚动位置
			}
		}
	}

	/**
	 * ListView刷新的监听类
	 * 
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		/**
		 * Shorthand for a flag that needs no row count.
		 */
		public void onNoticeBindList(int operFlag) {
			this.onNoticeBindList(operFlag, 0);
		}

		/**
		 * 获得需要绑定的列表项值
		 * 
		 * @param operFlag
		 *            操作标识，1=刷新 2=加载更多
		 * @param rownum
		 *            要处理的行数
		 * 
		 */
		public void onNoticeBindList(int operFlag, int rownum) {
			// Starts the list's progress indicator and hands the flag and row count to
			// MyListView.bindList in a Bundle. onBindList below interprets the same two values and
			// stops the indicator in its finally block.
			listViewArticle.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			listViewArticle.bindList(data);
		}

		@Override
		public void onRefresh() {
			myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			myListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {
			// 1=刷新 2=加载更多 3=addNew 4=editNew 5=删除 6=查询 7=移出待编辑库
			try {
				// Refresh loads the first page with the base filter for the current tab,
				// discarding any query conditions.
				if (MyConstant.LIST_REFRESH == operFlag) {
					startRowIndex = 0;
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
					initSelection();
					data.clear(); // 先清除数据，再增加
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) { // 2=加载更多
					// Load more starts at the number of rows already shown and asks for another
					// page with the current selection. For example, with 15 rows loaded the query
					// starts at index 15, and the new rows are appended, not substituted.
					startRowIndex = data.size(); // 开始点=当前的记录数
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) { // 3=addNew
					// If at least a page is already loaded, the reload bound is one more than the
					// current count so the new record fits alongside the rows already seen;
					// otherwise a single page is loaded. For example, with 25 rows loaded and a
					// page size no larger than 25, the bound is 26.
					startRowIndex = 0;
					endRowIndex = data.size() >= MyConstant.LIST_PAGE_SIZE ? (data.size() + 1)
							: MyConstant.LIST_PAGE_SIZE;
					initSelection();
					data.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) { // 4=editNew
					startRowIndex = 0;
					// Edit reloads the same number of rows with the current selection, so edited
					// text appears without changing the scroll depth.
					endRowIndex = data.size(); // 结束点=当前的记录数
					data.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) { // 5=删除
					startRowIndex = 0;
					// Delete reloads one row fewer than before because one record is gone; for
					// example, 12 loaded rows reload with a bound of 11.
					endRowIndex = data.size() - 1;
					data.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) { // 6=查询项变更
					startRowIndex = 0;
					// Query loads the first page and, unlike refresh, keeps the selection that
					// getSelection just built.
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
					data.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) { // 7=移出待编辑库
					startRowIndex = 0;
					// Upload reloads the current count minus the rownum records moved out; for
					// example, 30 rows with rownum 4 give a bound of 26.
					endRowIndex = data.size() - rownum;
					data.clear();
				}

				// Every flag except refresh and add uses whatever selection is current, so
				// load-more and edit reloads stay within the active query.
				List<Map<String, String>> articleList = article.getArticleList(selection, null, startRowIndex,
						endRowIndex);

				// A null or empty result leaves data as prepared above: cleared for most flags,
				// unchanged for load more.
				if (null != articleList && articleList.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) { // 2=加载更多
						for (Map<String, String> map : articleList) {
							data.add(map);
						}
					} else {
						data.addAll(articleList);
					}
				}

				// The label shows the number of rows loaded, not a total count from the database.
				TextViewListMsg.setText("当前共计：" + data.size() + "条记录");
				myAdapter.notifyDataSetChanged();
				listViewArticle.onRefreshComplete();
				// Only refresh and query scroll back to the top; other reloads keep the position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
					listViewArticle.setSelectionFromTop(0, 0);
				}
			} finally {
				// Runs even if the query throws, so the progress indicator never stays up.
				listViewArticle.finishProgressDialog();
			}
		}
	}

	// ListView ItemAdapter
	private final class MyListViewAdapter extends BaseAdapter {
		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		// 循环遍历列表项中的各组件
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_investigate, null);
			// txt_id holds the record id; onContextItemSelected and the item click listener read
			// it back from the row view.
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);

			txtMemoRight.setVisibility(View.VISIBLE);

			String id;
			String articleType;
			String memo;
			String isUpload;
			String makeDate;
			try {
				id = data.get(position).get("F_ARTICLEID");
				articleType = MyText.getAfterStr(data.get(position).get("F_ARTICLETYPE"), " ");
				memo = data.get(position).get("F_DISCRIBE");
				isUpload = data.get(position).get("F_ISUPLOAD");

				// Uses the first eight characters of F_INPUTTIME for display. A null or shorter
				// value throws; the catch below logs it, and the row is returned without its texts
				// and icon.
				makeDate = MyDateTime.toLong(data.get(position).get("F_INPUTTIME").substring(0, 8));
				txtId.setText(id);
				txtTitle.setText(articleType);
				txtMemo.setText("描述: " + memo);
				txtMemoRight.setText(makeDate);
				// Only the exact string "0" counts as not uploaded; any other value, including
				// null, shows the uploaded icon.
				if ("0".equals(isUpload)) { // 未上传
					imgListImg.setImageResource(R.drawable.article_noupload);
				} else {
					imgListImg.setImageResource(R.drawable.article_upload);
				}
			} catch (Exception x) {
				MyLog.e("ArticleListActivity->MyListViewAdapter->getView()" + x.getMessage());
			}

			return view;
		}

		Context context;
		List<Map<String, String>> data;

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; the record id lives in txt_id instead.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}

	/*------------------------------ ListView end------------------------- */

	// 更多菜单
	private final class MoreMenuView extends PopupWindow {

		private Context mContext;

		private Button mBatchDel;
		private Button mQuery;
		private View mAnchorView;

		/**
		 * Only stores the context; setView must be called before showPopupMenu to build the
		 * content and record the anchor.
		 */
		public MoreMenuView(Context context) {
			super(context);
			mContext = context;
		}

		public void setView(View v) {

			mAnchorView = v;

			// "layout_inflater" is the system service name for LayoutInflater.
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
			final View view = inflater.inflate(R.layout.popup_more, null);

			// Lets the content view take focus so the key listener receives key events.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);
			setContentView(view);

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			// A background drawable is set so that, with outside touch enabled, touching outside
			// the popup dismisses it.
			setBackgroundDrawable(new BitmapDrawable());
			setAnimationStyle(R.style.PopupMenuAnimation);

			mQuery = (Button) view.findViewById(R.id.btnQuery);
			mBatchDel = (Button) view.findViewById(R.id.btnBatchDelete);

			mQuery.setOnClickListener(mClickListener);
			mBatchDel.setOnClickListener(mClickListener);

			mQuery.setText("物品查询");
			mBatchDel.setText("批量删除");

		}

		public void showPopupMenu() {

			// Drops the popup below the anchor (the right title button), shifted 5 pixels lower.
			showAsDropDown(mAnchorView, 0, 5);

		}

		/**
		 * The menu key closes the popup. Returning true for every key consumes all key events that
		 * reach the popup view.
		 */
		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:

					if (isShowing()) {
						hidePopupMenu();
					}
					break;

				}
				return true;

			}
		};

		/**
		 * Each button opens its dialog and then closes the popup.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int id = v.getId();

				if (mBatchDel.getId() == id) {
					alertDlgBatchDel.show();
				} else if (mQuery.getId() == id) {
					alertDlgQuery.show();
				}
				hidePopupMenu();
			}
		};

		public void hidePopupMenu() {
			if (isShowing()) {
				dismiss();
			}
		}

	}

}
