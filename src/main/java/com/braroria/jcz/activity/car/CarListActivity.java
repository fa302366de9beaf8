/*
 * Shows a paged list of vehicle records loaded through Car, filtered by an uploaded/not-uploaded
 * radio group and an optional query dialog, with per-row context menus for editing, deleting and
 * opening the persons or articles attached to a vehicle, plus a date-range batch delete. onCreate
 * must run init, setView, setListView and setQueryView in that order, because the adapter wraps
 * the list built in init, the list view and radio buttons come from setView, and the query view
 * must exist before the radio listener can touch it. Every reload goes through
 * MyOnRefreshListener.onBindList, which picks a row range from an operation flag, reads the shared
 * static selection string and refills the one data list the adapter also holds. Deletes run on
 * plain threads that report back by message codes to MyHandler, which shows progress and triggers
 * the matching reload on the UI thread.
 */
package com.braroria.jcz.activity.car;

import android.annotation.SuppressLint;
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
import com.braroria.jcz.activity.article.ArticleListActivity;
import com.braroria.jcz.activity.person.PersonListActivity;
import com.braroria.jcz.impls.Car;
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
 * 功能：车辆信息列表
 */
@SuppressLint("InflateParams")
public class CarListActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell result sources apart: 1 and 2 come from the add and
	 * edit screens, 3 and 4 from the batch-delete date fields, 5 and 6 from the query upload-time
	 * fields, and 7 and 8 from the region and letter dictionary pickers.
	 */
	private final int REQ_CODE_ADD = 1;
	private final int REQ_CODE_EDIT = 2;
	private final int REQ_CODE_MINDATE = 3;
	private final int REQ_CODE_MAXDATE = 4;
	private static final int REQ_CODE_DATE_MIN = 5;
	private static final int REQ_CODE_DATE_MAX = 6;
	private static final int REQ_CODE_REGION = 7;
	private static final int REQ_CODE_LETTER = 8;

	/**
	 * These ids identify context-menu items in onContextItemSelected; onCreateContextMenu also
	 * derives some display order values from them, such as MENU_EDIT - 2 giving order 1.
	 */
	private final int MENU_DELETE = 2;
	private final int MENU_EDIT = 3;
	private final int MENU_DETAIL = 4;
	private final int MENU_PERSON = 5;
	private final int MENU_ARTICLE = 6;

	/**
	 * The same list instance is handed to MyListViewAdapter, so onBindList must clear and refill
	 * it in place; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Map<String, String>> data;
	/**
	 * Static WHERE fragment passed to Car.getCarList; initSelection resets it to the upload-state
	 * filter and getSelection appends query conditions to it, so it outlives and is shared across
	 * instances of this screen.
	 */
	private static String selection;
	/**
	 * Set by onContextItemSelected from the long-pressed row's hidden id view and read later by
	 * DeleateThread on its own thread.
	 */
	private String carId;

	/**
	 * Row range handed to Car.getCarList; onBindList recomputes both for each operation flag
	 * before loading.
	 */
	private int startRowIndex;
	private int endRowIndex;

	private Car car = null;
	private TextView TextViewListMsg;
	// listView
	private MyListView listViewCar;
	private MyListViewAdapter myAdapter;
	private MyOnRefreshListener myListener;
	private Handler listHandler;
	// 查询对话框
	private AlertDialog alertDlgQuery;
	private View queryView;
	private EditText editTextQueryPrefix = null;
	private EditText editTextQueryLetter = null;
	private EditText editTextQueryCarId = null;
	private EditText editTextQueryOwner = null;
	private EditText editTextQueryBrand = null;
	private EditText editTextQueryVin = null;
	private EditText editTextQueryUploadMin = null;
	private EditText editTextQueryUploadMax = null;
	// 自定义删除
	private AlertDialog alertDlgBatchDel;
	private View batchDelView;
	private EditText batchDelDateMin;
	private EditText batchDelDateMax;
	/**
	 * Short-form day strings taken from the batch-delete dialog; BatchDelThread widens them to
	 * whole-day timestamps.
	 */
	private String minDate = "";
	private String maxDate = "";
	// 标题
	private TextView txtTitle;
	private Button btnTitleLeft;
	private Button btnTitleRight;
	// 添加按钮
	private Button buttonAddNew;
	// 上传与否
	private RadioButton radioUpload;
	private RadioButton radioNoUpload;
	private RadioGroup radioGroupUpload;
	// 右上角菜单
	private MoreMenuView mMoreView;

	/**
	 * Created in init and used by both delete threads to post progress and results back to the UI
	 * thread.
	 */
	private MyHandler myHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setView();
		setListView();
		setQueryView();
		// The first load uses LIST_REFRESH, which calls initSelection and so depends on the radio
		// buttons already being bound in setView.
		myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	protected void onDestroy() {
		// 删除线程的消息不再回到已销毁的界面
		myHandler.refActivity.clear();
		// Clearing before dropping the reference also empties the list the adapter still holds.
		if (data != null) {
			data.clear();
			data = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Add and edit results both trigger a full LIST_REFRESH, which returns the list to its
		// first page and drops any active query filters; a cancelled screen leaves the list
		// untouched.
		if (requestCode == REQ_CODE_ADD) {
			if (resultCode == RESULT_OK) {
				myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
		} else if (requestCode == REQ_CODE_EDIT) {
			if (resultCode == RESULT_OK) {
				myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
		} else if (requestCode == REQ_CODE_MINDATE) {
			if (resultCode == RESULT_OK) {
				// Date pickers return their value under the "date" extra, which is written as-is
				// into the matching field.
				batchDelDateMin.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_MAXDATE) {
			if (resultCode == RESULT_OK) {
				batchDelDateMax.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_DATE_MIN) {
			if (resultCode == RESULT_OK) {
				editTextQueryUploadMin.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_DATE_MAX) {
			if (resultCode == RESULT_OK) {
				editTextQueryUploadMax.setText(data.getExtras().getString("date"));
			}
		} else if (requestCode == REQ_CODE_REGION) {
			if (resultCode == RESULT_OK) {
				String region = data.getExtras().getString("value");
				// Dictionary picks return a "value" extra that is passed through
				// MyText.getAfterStr with a space separator before it fills the plate prefix
				// field.
				region = MyText.getAfterStr(region, " ");
				editTextQueryPrefix.setText(region);
			}
		} else if (requestCode == REQ_CODE_LETTER) {
			if (resultCode == RESULT_OK) {
				String letter = data.getExtras().getString("value");
				letter = MyText.getAfterStr(letter, " ");
				editTextQueryLetter.setText(letter);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ////////////////////提交数据///////////////////
	// ///////////////////////////////////////////////////////////////////////

	class DeleateThread implements Runnable {
		// 构造方法
		public DeleateThread(Context context) {
		}

		/**
		 * Sends 0 first so the progress dialog shows, then deletes the record whose id is in
		 * carId, reporting 1 on success and -1 on a false result or any exception.
		 */
		public void run() {
			try {
				sendMessage(0);
				// 删除数据
				boolean result = car.deleteCar(carId);
				if (result)
					sendMessage(1);
				else
					sendMessage(-1);
			} catch (Exception e) {
				sendMessage(-1);
			}
		}

		// 用于向handler发送消息
		private void sendMessage(int what) {
			// myHandler is assigned in init, so it is non-null once onCreate has run.
			if (myHandler != null) {
				Message message = myHandler.obtainMessage(what);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Deletes every record whose input time falls in the chosen day range and reports the deleted
	 * count; delNum stays 0 if the delete throws, so a failure message carries 0.
	 */
	class BatchDelThread implements Runnable {
		int delNum = 0;

		// 构造方法
		public BatchDelThread(Context context) {
		}

		public void run() {
			try {
				sendMessage(0);
				// 批量删除数据
				delNum = car.batchDelCar(CarListActivity.this, minDate + "000000", maxDate + "235959");
				sendMessage(2);
			} catch (Exception e) {
				sendMessage(-1);
			}
		}

		// 用于向handler发送消息
		private void sendMessage(int what) {
			if (myHandler != null) {
				// delNum is boxed into msg.obj on every message; MyHandler casts it back to
				// Integer for code 2.
				Message message = myHandler.obtainMessage(what, delNum);
				message.sendToTarget();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ////////////////////绑定ListView//////////////////////
	// ///////////////////////////////////////////////////////////////////////

	/*
	 * 继承BaseAdapter，返回自定义的view
	 */
	@SuppressLint("ViewHolder")
	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// LayoutInflater的作用：将XML描述的一个View元素准换为View的实例
			LayoutInflater factory = LayoutInflater.from(context);
			// A new row view is inflated on each call instead of reusing convertView, so every row
			// is built from scratch.
			View view = factory.inflate(R.layout.list_item_investigate, null);
			// 获取自定义布局中的各控件。
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtUserId = (TextView) view.findViewById(R.id.txt_user_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);
			txtMemoRight.setVisibility(View.VISIBLE);
			try {
				String id = data.get(position).get("F_CARID");
				String name = data.get(position).get("F_HOSTNAME");
				String carCode = data.get(position).get("F_CARCODE");
				// Only the first 8 characters of F_INPUTTIME are converted for display; a null or
				// shorter value throws, and the catch below then returns a partly filled row.
				String makeDate = MyDateTime.toLong(data.get(position).get("F_INPUTTIME").substring(0, 8));
				String isUpload = data.get(position).get("F_ISUPLOAD");
				String userId = data.get(position).get("F_INPUTPERSON");
				txtId.setText(id);
				txtTitle.setText(carCode);
				txtUserId.setText(userId);
				txtMemoRight.setText(makeDate);
				// An owner that is null or empty is shown as 未知.
				if (name == null || name.equals("")) {
					txtMemo.setText("车主：" + "未知");
				} else {
					txtMemo.setText("车主：" + name);
				}
				// The icon reflects two flags: whether F_ISUPLOAD is "0" and whether the record's
				// input person is the logged-in user, giving four possible images.
				if ("0".equals(isUpload)) {
					if (userId.equals(Settings.getUserId())) {
						imgListImg.setImageResource(R.drawable.car_noupload);
					} else {
						imgListImg.setImageResource(R.drawable.other_noupload);
					}
				} else {
					if (userId.equals(Settings.getUserId())) {
						imgListImg.setImageResource(R.drawable.car_upload);
					} else {
						imgListImg.setImageResource(R.drawable.other_upload);
					}
				}
			} catch (Exception x) {
				// Errors are only logged; the view is still returned so the list keeps its row
				// count.
				MyLog.e("CarListActivity->MyListViewAdapter->getView()" + x.getMessage());
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; callers that need the record id read the hidden txt_id
			// view instead.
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

	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// MyClickUtils.isFastDoubleClick guards against opening the detail screen twice from a
			// rapid double tap.
			if (!MyClickUtils.isFastDoubleClick()) {
				Intent intent = new Intent(CarListActivity.this, CarDetailActivity.class);
				// The record id is read from the row's hidden txt_id view rather than from data,
				// so the list view's position offset does not matter here.
				TextView txtId = (TextView) view.findViewById(R.id.txt_id);
				intent.putExtra("carId", txtId.getText()); // 用传递参数的Intent给下面的类
				CarListActivity.this.startActivity(intent);
				// Re-applies the tapped row's offset so the scroll position is kept when the user
				// comes back.
				listViewCar.setSelectionFromTop(position, view.getTop());
			}
		}
	}

	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		public void onNoticeBindList(int operFlag) {
			// The one-argument form passes rownum 0, which only affects the LIST_UPLOAD branch of
			// onBindList.
			this.onNoticeBindList(operFlag, 0);
		}

		public void onNoticeBindList(int operFlag, int rownum) {
			// 启动进度条
			listViewCar.startProgressDialog();
			// Flag and row count are packed into a Bundle and handed to MyListView.bindList after
			// the progress indicator starts.
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			listViewCar.bindList(data); // 通知主线程重新绑定listview
		}

		public void onRefresh() {
			// Pull-to-refresh and load-more from MyListView map onto LIST_REFRESH and
			// LIST_LOAD_MORE.
			myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		public void onLoadMore() {
			myListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		/**
		 * Each flag picks the range, whether to reset selection and whether to clear data. With
		 * page size P and 2P rows loaded: LOAD_MORE asks for start 2P with end P and appends;
		 * LIST_ADD asks for 0 to 2P+1 so one new row fits, or 0 to P when fewer than P rows are
		 * loaded; LIST_DELETE asks for one row fewer; LIST_EDIT asks for the same count. REFRESH
		 * and ADD call initSelection and so drop query conditions; QUERY keeps the selection built
		 * by getSelection.
		 */
		public void onBindList(int operFlag, int rownum) {
			try {
				// 确定查询结果范围
				if (MyConstant.LIST_REFRESH == operFlag) {
					startRowIndex = 0;
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
					initSelection();
					data.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					// Load-more does not clear data, so the current size marks where the next page
					// starts.
					startRowIndex = data.size();
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					startRowIndex = 0;
					endRowIndex = data.size() >= MyConstant.LIST_PAGE_SIZE ? data.size() + 1 : MyConstant.LIST_PAGE_SIZE;
					initSelection();
					data.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {
					startRowIndex = 0;
					endRowIndex = data.size();
					data.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					startRowIndex = 0;
					// With one row loaded this becomes 0; with none it becomes -1.
					endRowIndex = data.size() - 1;
					data.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					startRowIndex = 0;
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
					data.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {
					startRowIndex = 0;
					endRowIndex = data.size() - rownum;
					data.clear();
				}
				// An empty or null result leaves data empty for the clearing flags and unchanged
				// for load-more.
				List<Map<String, String>> tempData = car.getCarList(CarListActivity.this, selection, null, startRowIndex, endRowIndex);
				if (tempData != null && tempData.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for (Map<String, String> map : tempData) {
							data.add(map);
						}
					} else {
						data.addAll(tempData);
					}
				}
				// The count shows rows currently loaded, not the total matching rows.
				TextViewListMsg.setText("当前共计：" + data.size() + "条记录");
				// 通知listView刷新数据
				myAdapter.notifyDataSetChanged();
				listViewCar.onRefreshComplete();
				// Only a refresh or a new query scrolls back to the top; the other flags keep the
				// user's position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
					listViewCar.setSelectionFromTop(0, 0);
				}
			} finally {
				// 停止进度条
				listViewCar.finishProgressDialog();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ////////////////////内部数据///////////////////////
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu position is shifted down by one before indexing data, so list-view position 1
		// maps to data index 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		menu.setHeaderTitle(data.get(position).get("F_CARCODE").toString());

		String policeId = data.get(position).get("F_INPUTPERSON").toString();
		// On the not-uploaded tab, admin may only delete, the record's own inputter may edit and
		// delete, and others get neither; on the uploaded tab edit is never offered. Persons and
		// articles are added for every user on both tabs, and the order values decide their
		// sequence in the menu.
		if (radioNoUpload.isChecked()) {
			if (Settings.getUserId().equals("admin")) {
				menu.add(Menu.NONE, MENU_DELETE, MENU_DELETE, "删除信息");
			} else if (policeId.equals(Settings.getUserId())) {
				menu.add(Menu.NONE, MENU_EDIT, MENU_EDIT - 2, "修改信息");
				menu.add(Menu.NONE, MENU_DELETE, MENU_DELETE, "删除信息");
			}
			menu.add(Menu.NONE, MENU_PERSON, MENU_PERSON - 1, "随车人员");
			menu.add(Menu.NONE, MENU_ARTICLE, MENU_ARTICLE - 1, "随车物品");
		} else {
			if (Settings.getUserId().equals("admin")) {
				menu.add(Menu.NONE, MENU_DELETE, MENU_DELETE, "删除信息");
			} else if (policeId.equals(Settings.getUserId())) {
				menu.add(Menu.NONE, MENU_DELETE, MENU_DELETE - 2, "删除信息");
			}
			menu.add(Menu.NONE, MENU_PERSON, 2, "随车人员");
			menu.add(Menu.NONE, MENU_ARTICLE, 3, "随车物品");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isReturn = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The id, inputter and plate are read from the long-pressed row's views; carId is kept in
		// the field for DeleateThread.
		carId = ((TextView) info.targetView.findViewById(R.id.txt_id)).getText().toString();
		String policeId = ((TextView) info.targetView.findViewById(R.id.txt_user_id)).getText().toString();
		boolean isLoginUser = false;
		String carNum = ((TextView) info.targetView.findViewById(R.id.txt_title)).getText().toString();
		if (carId != null && carId.length() > 0) {
			// isLoginUser tells the person and article screens whether the logged-in user entered
			// this record.
			if (policeId.equals(Settings.getUserId())) {
				isLoginUser = true;
			}
			switch (item.getItemId()) {
			case MENU_DELETE:
				// Deletion starts only after the user confirms; the thread then reports back
				// through myHandler.
				MyMsg.confirm(this, "确定要删除" + carNum + "的信息吗？", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DeleateThread deleateThread = new DeleateThread(CarListActivity.this);
						Thread thread = new Thread(deleateThread);
						thread.start();
					}
				});
				break;
			case MENU_EDIT:
				Intent editIntent = new Intent(this, CarAddActivity.class);
				editIntent.putExtra("type", CarAddActivity.ActivityType.EDIT);
				editIntent.putExtra("carId", carId);
				startActivityForResult(editIntent, REQ_CODE_EDIT);
				break;
			case MENU_DETAIL:
				Intent detailIntent = new Intent(this, CarDetailActivity.class);
				detailIntent.putExtra("carId", carId);
				startActivity(detailIntent);
				break;
			case MENU_PERSON:
				Intent personIntent = new Intent(this, PersonListActivity.class);
				personIntent.putExtra("type", CarAddActivity.ActivityType.EDIT);
				personIntent.putExtra("carId", carId);
				personIntent.putExtra("isLoginUser", isLoginUser);
				startActivity(personIntent);
				break;
			case MENU_ARTICLE:
				Intent articleIntent = new Intent(this, ArticleListActivity.class);
				articleIntent.putExtra("type", CarAddActivity.ActivityType.EDIT);
				articleIntent.putExtra("carId", carId);
				articleIntent.putExtra("isLoginUser", isLoginUser);
				startActivity(articleIntent);
				break;
			default:
				break;
			}
			// Nothing is handled, and false is returned, when the row has no id.
			isReturn = super.onContextItemSelected(item);
		}
		return isReturn;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.editTextUploadTimeMin:
			intent = new Intent(CarListActivity.this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_DATE_MIN);
			break;
		case R.id.editTextUploadTimeMax:
			intent = new Intent(CarListActivity.this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_DATE_MAX);
			break;
		case R.id.editPrefix:
			intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "车牌号前缀-地区");
			intent.putExtra("table", "T_Region");
			startActivityForResult(intent, REQ_CODE_REGION);
			break;
		case R.id.editLetter:
			intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "车牌号前缀-字母");
			intent.putExtra("table", "T_Letter");
			startActivityForResult(intent, REQ_CODE_LETTER);
			break;
		case R.id.buttonAddNew:
			// 跳转到添加信息界面
			intent = new Intent(CarListActivity.this, CarAddActivity.class);
			intent.putExtra("type", CarAddActivity.ActivityType.ADD);
			startActivityForResult(intent, REQ_CODE_ADD);
			break;
		case R.id.editDeleteMinTime:
			// 选择开始时间
			intent = new Intent(CarListActivity.this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_MINDATE);
			break;
		case R.id.editDeleteMaxTime:
			// 选择结束时间
			intent = new Intent(CarListActivity.this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_MAXDATE);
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
		case R.id.buttonRight:
			// On the uploaded tab the right title button opens the popup with query and batch
			// delete; on the not-uploaded tab it opens the query dialog directly.
			if (radioUpload.isChecked()) {
				mMoreView.showPopupMenu();
			} else {
				alertDlgQuery.show();
			}
			break;
		default:
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ////////////////////界面相关内容///////////////////////
	// ///////////////////////////////////////////////////////////////////////
	private void setView() {
		setContentView(R.layout.activity_investigate_list);
		txtTitle = (TextView) findViewById(R.id.textViewTitle);
		txtTitle.setText("车辆信息");
		btnTitleLeft = (Button) findViewById(R.id.buttonLeft);
		btnTitleLeft.setText("返回");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight = (Button) findViewById(R.id.buttonRight);
		btnTitleRight.setText("查询");
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setOnClickListener(this);

		mMoreView = new MoreMenuView(this);
		mMoreView.setView(btnTitleRight);

		radioUpload = (RadioButton) findViewById(R.id.radioUpload);
		radioNoUpload = (RadioButton) findViewById(R.id.radioNoUpload);
		radioGroupUpload = (RadioGroup) findViewById(R.id.radioGroupUpload);
		// Switching tabs shows the upload-time fields only for uploaded records and reloads with
		// LIST_REFRESH, which also discards any query conditions.
		radioGroupUpload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioNoUpload:
					btnTitleRight.setText("查询");
					queryView.findViewById(R.id.linearLayoutUploadTime).setVisibility(View.GONE);
					myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
					break;
				case R.id.radioUpload:
					btnTitleRight.setText("更多");
					queryView.findViewById(R.id.linearLayoutUploadTime).setVisibility(View.VISIBLE);
					myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
					break;
				default:
					break;
				}
			}
		});
		// 为组件赋值
		TextViewListMsg = (TextView) findViewById(R.id.TextViewListMsg);
		listViewCar = (MyListView) findViewById(R.id.listView);
		buttonAddNew = (Button) findViewById(R.id.buttonAddNew);
		buttonAddNew.setOnClickListener(this);
		// The admin account cannot add records, so the add button is hidden.
		if (Settings.getUserId().equals("admin")) {
			buttonAddNew.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before setListView, which wraps data in the adapter; MyHandler builds its
	 * ProgressDialog on this activity.
	 */
	private void init() {
		car = new Car();
		data = new ArrayList<Map<String, String>>();
		myHandler = new MyHandler(CarListActivity.this);
	}

	private void setListView() {
		// listHandler is handed to MyListView together with the adapter in setAdapter.
		listHandler = new Handler();
		myAdapter = new MyListViewAdapter(this, data);
		myListener = new MyOnRefreshListener();
		// Registering the list enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(listViewCar);
		listViewCar.setOnItemClickListener(new MyListItemOnClickListener());
		listViewCar.setAdapter(myAdapter, listHandler);
		listViewCar.setonRefreshListener(myListener);
		// 设置快速滚动条是否可用
		listViewCar.setFastScrollEnabled(true);
	}

	private void setQueryView() {
		// 查询对话框
		queryView = LayoutInflater.from(this).inflate(R.layout.activity_car_query, null);
		editTextQueryPrefix = (EditText) queryView.findViewById(R.id.editPrefix);
		editTextQueryLetter = (EditText) queryView.findViewById(R.id.editLetter);
		editTextQueryCarId = (EditText) queryView.findViewById(R.id.editCarId);
		editTextQueryOwner = (EditText) queryView.findViewById(R.id.editOwner);
		editTextQueryBrand = (EditText) queryView.findViewById(R.id.editBrand);
		editTextQueryVin = (EditText) queryView.findViewById(R.id.editVin);
		editTextQueryUploadMin = (EditText) queryView.findViewById(R.id.editTextUploadTimeMin);
		editTextQueryUploadMax = (EditText) queryView.findViewById(R.id.editTextUploadTimeMax);
		editTextQueryPrefix.setOnClickListener(this);
		editTextQueryLetter.setOnClickListener(this);
		editTextQueryUploadMin.setOnClickListener(this);
		editTextQueryUploadMax.setOnClickListener(this);
		createQueryDialog();
		// 批量删除对话框
		batchDelView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_bytime, null);
		batchDelDateMin = (EditText) batchDelView.findViewById(R.id.editDeleteMinTime);
		batchDelDateMin.setOnClickListener(this);
		batchDelDateMax = (EditText) batchDelView.findViewById(R.id.editDeleteMaxTime);
		batchDelDateMax.setOnClickListener(this);
		createBatchDelDialog();
	}

	private void createQueryDialog() {
		alertDlgQuery = new AlertDialog.Builder(this).create();
		alertDlgQuery.setTitle("车辆信息查询");
		alertDlgQuery.setView(queryView, 0, 0, 0, 0);
		// Cancel closes the dialog; Clear empties every field and resets selection but keeps the
		// dialog open without reloading; OK builds the selection and reloads only when it is
		// non-empty.
		alertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
			}
		});
		alertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editTextQueryPrefix.setText("");
				editTextQueryLetter.setText("");
				editTextQueryCarId.setText("");
				editTextQueryOwner.setText("");
				editTextQueryBrand.setText("");
				editTextQueryVin.setText("");
				editTextQueryUploadMin.setText("");
				editTextQueryUploadMax.setText("");
				initSelection();
				controlDialog(dialog, false);
			}
		});
		alertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSelection();
				if (selection != null && selection.length() > 0) {
					myListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				controlDialog(dialog, true);
			}
		});
	}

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
		alertDlgBatchDel.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dates are read and validated on OK; missing or reversed dates show a toast and
				// keep the dialog open.
				minDate = MyDateTime.toShort(batchDelDateMin.getText().toString());
				maxDate = MyDateTime.toShort(batchDelDateMax.getText().toString());
				if (minDate == null || minDate.length() <= 0) {
					MyMsg.toastS(CarListActivity.this, "请选择开始日期");
					controlDialog(dialog, false);
				} else if (maxDate == null || maxDate.length() <= 0) {
					MyMsg.toastS(CarListActivity.this, "请选择结束日期");
					controlDialog(dialog, false);
				} else if (MyDateTime.compare(minDate, maxDate).equals(">")) {
					MyMsg.toastS(CarListActivity.this, "开始日期不能大于结束日期");
					controlDialog(dialog, false);
				} else {
					// Valid input closes this dialog, then a second confirmation is required
					// before the delete thread starts.
					controlDialog(dialog, true);
					MyMsg.confirm(CarListActivity.this,
							"确定要删除\r\n" + MyDateTime.toLong(minDate) + "至" + MyDateTime.toLong(maxDate) + "\r\n采集的记录吗？",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									BatchDelThread batchDelThread = new BatchDelThread(CarListActivity.this);
									Thread thread = new Thread(batchDelThread);
									thread.start();
								}
							});
				}
			}
		});
		alertDlgBatchDel.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				batchDelDateMin.setText("");
				batchDelDateMax.setText("");
				controlDialog(dialog, false);
			}
		});
	}

	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// The flag lives on the dialog's superclass. Setting it false makes the dismiss that
			// follows a button click do nothing, so the dialog stays visible; true lets it close.
			// If reflection fails, the stack trace is printed and the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 通过mShowing控制点击按钮后对话框是否关闭
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private void initSelection() {
		// Resets the filter to the current tab's upload flag; if neither radio is checked,
		// selection keeps its previous value.
		if (radioNoUpload.isChecked()) {
			selection = "F_ISUPLOAD" + "='0'";
		} else if (radioUpload.isChecked()) {
			selection = "F_ISUPLOAD" + "='1'";
		}
	}

	private String getSelection() {
		// 转义单引号，防止SQL注入
		String owner = editTextQueryOwner.getText().toString().replace("'", "''");
		// The plate search joins prefix, letter and number into one substring, so a prefix alone
		// still matches every plate containing it.
		String carCode = (editTextQueryPrefix.getText().toString() + editTextQueryLetter.getText().toString() + editTextQueryCarId.getText().toString()).replace("'", "''");
		String brand = editTextQueryBrand.getText().toString().replace("'", "''");
		String vin = editTextQueryVin.getText().toString().replace("'", "''");
		String maxTime = MyDateTime.toShort(editTextQueryUploadMax.getText().toString());
		String minTime = MyDateTime.toShort(editTextQueryUploadMin.getText().toString());
		// Starts from the tab's base filter and ANDs on one LIKE condition per non-empty field.
		initSelection();
		if (owner.length() > 0) {
			selection += " AND " + "F_HOSTNAME" + " LIKE '%" + owner + "%'";
		}
		if (carCode.length() > 0) {
			selection += " AND " + "F_CARCODE" + " LIKE '%" + carCode + "%'";
		}
		if (brand.length() > 0) {
			selection += " AND " + "F_BRAND" + " LIKE '%" + brand + "%'";
		}
		if (vin.length() > 0) {
			selection += " AND " + "F_FRAMECODE" + " LIKE '%" + vin + "%'";
		}
		// Upload-time bounds apply only on the uploaded tab: both dates give a BETWEEN over full
		// days, and a single date gives an open-ended bound.
		if (radioUpload.isChecked()) {
			if (maxTime.trim().length() > 0 && minTime.trim().length() > 0) {
				selection += " AND (" + "F_UPLOADTIME" + " BETWEEN '" + minTime + "000000' AND '" + maxTime + "235959')";
			} else if (minTime.trim().length() > 0) {
				selection += " AND " + "F_UPLOADTIME" + ">='" + minTime + "000000'";
			} else if (maxTime.trim().length() > 0) {
				selection += " AND " + "F_UPLOADTIME" + "<='" + maxTime + "235959'";
			}
		}
		// Callers use the static field; the return value is not read by the shown code.
		return selection;
	}

	/**
	 * Static with a weak reference so queued messages do not keep the activity alive. Codes: 0
	 * shows progress, 1 a single delete succeeded, 2 a batch delete finished with its count in
	 * obj, and -1 a failure.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<CarListActivity> refActivity;
		private ProgressDialog progressDialog;

		public MyHandler(CarListActivity myActivity) {
			refActivity = new WeakReference<CarListActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CarListActivity myActivity = refActivity.get();
			if (myActivity != null) {
				switch (msg.what) {
				case 0:
					// Code 0 is sent before each delete, so the dialog is shown only if not
					// already visible.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在删除车辆信息...");
					break;
				case 1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.toastS(myActivity, "车辆信息删除成功");
					// 同步刷新列表数据
					myActivity.myListener.onNoticeBindList(MyConstant.LIST_DELETE);
					break;
				case 2:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.toastS(myActivity, "删除成功,共删除" + msg.obj + "条");
					// 同步刷新列表数据
					if ((Integer) msg.obj > 0) {
						myActivity.myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
					}
					break;
				case -1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, "删除失败");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Popup anchored below the title's right button, offering query and batch delete on the
	 * uploaded tab.
	 */
	private final class MoreMenuView extends PopupWindow {
		private Context mContext;
		private View mAnchorView;
		private Button mQuery;
		private Button mBatchDel;

		public MoreMenuView(Context context) {
			super(context);
			mContext = context;
		}

		public void setView(View v) {
			mAnchorView = v;

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_more, null);
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);
			setContentView(view);

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			setFocusable(true);
			setOutsideTouchable(true);
			// A background drawable is set because PopupWindow needs one for outside touches to
			// dismiss it.
			setBackgroundDrawable(new BitmapDrawable());

			setAnimationStyle(R.style.PopupMenuAnimation);

			mQuery = (Button) view.findViewById(R.id.btnQuery);
			mBatchDel = (Button) view.findViewById(R.id.btnBatchDelete);
			mQuery.setOnClickListener(mClickListener);
			mBatchDel.setOnClickListener(mClickListener);

			mQuery.setText("车辆查询");
			mBatchDel.setText("批量删除");
		}

		public void showPopupMenu() {
			// Drops the popup 5 pixels below the anchor button.
			showAsDropDown(mAnchorView, 0, 5);
		}

		public void hidePopupMenu() {
			if (isShowing()) {
				dismiss();
			}
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (mBatchDel.getId() == id) {
					alertDlgBatchDel.show();
				} else if (mQuery.getId() == id) {
					alertDlgQuery.show();
				}
				// The popup closes after either choice so it does not stay over the opened dialog.
				hidePopupMenu();
			}
		};

		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (isShowing()) {
						hidePopupMenu();
					}
					break;
				}
				// Returning true consumes every key event reaching the popup's content view; the
				// menu key also closes the popup.
				return true;
			}
		};
	}
}
