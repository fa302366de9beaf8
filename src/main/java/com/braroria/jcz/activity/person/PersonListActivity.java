/*
 * Lists the people tied to one car ID, split by a radio group into not-uploaded and uploaded
 * records, and lets the user search, add, edit, delete one record or batch-delete by collection
 * date. Data flows from Person.getPersonList into the shared data list, which MyListViewAdapter
 * renders. Every reload goes through MyOnRefreshListener.onNoticeBindList, whose flag decides the
 * row window and whether the filter is rebuilt. The static selection string holds the SQL filter:
 * initSelection sets the base clause and getSelection appends the query dialog's conditions.
 * Deletes run on worker threads and report back to MyHandler with codes 0, 1, 2 and -1.
 */
package com.braroria.jcz.activity.person;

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
import com.braroria.jcz.impls.Person;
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

public class PersonListActivity extends Activity implements View.OnClickListener
{
	// 列表控件定义
	private List<Map<String, String>> data;
	private MyListView listViewPerson;
	private MyListViewAdapter myAdapter;
	private MyOnRefreshListener myListener;
	private Handler listHandler;

	/**
	 * Row window passed as the third and fourth arguments of getPersonList; set by onBindList
	 * according to the operation flag before each read.
	 */
	private int startRowIndex;
	private int endRowIndex;

	private final int REQ_CODE_ADD = 1;
	private final int REQ_CODE_EDIT = 2;
	private final int REQ_CODE_MINDATE = 3;
	private final int REQ_CODE_MAXDATE = 4;
	private static final int REQ_CODE_DATE_MIN = 5;			// 查询条件采集的起始日期
	private static final int REQ_CODE_DATE_MAX = 6;			// 查询条件采集的结束日期
	private final int MENU_DELETE = Menu.FIRST + 1;
	private final int MENU_EDIT = Menu.FIRST + 2;
	private final int MENU_DETAIL = Menu.FIRST + 3;

	/**
	 * Static, so it is shared by every instance of this screen; initSelection resets it to the
	 * base clause and getSelection extends it with query conditions.
	 */
	private static String selection;
	private Button btnTitleLeft;
	private Button btnTitleRight;
	private TextView txtTitle;
	private TextView TextViewListMsg;
	private Button btnAddPerson;

	private EditText editTextQueryName = null;
	private EditText editTextQueryCardId = null;
	private EditText editTextQueryUploadMin = null;
	private EditText editTextQueryUploadMax = null;
	private EditText batchDelDateMin;
	private EditText batchDelDateMax;
	
	/**
	 * Written by the batch-delete dialog's confirm button and read later by BatchDelThread, so
	 * they must be set before that thread starts.
	 */
	private String minDate = "";
	private String maxDate = "";

	private View queryView;
	private View batchDelView;
	private AlertDialog alertDlgQuery;
	private AlertDialog alertDlgBatchDel;
	private Person person = null;

	/**
	 * Taken from the starting intent; it scopes every list query and batch delete and is passed on
	 * to the add screen.
	 */
	private String carId = "";
	boolean isLoginUser = false;
	/**
	 * Set by onContextItemSelected from the pressed row and read by DeleateThread when it runs.
	 */
	private String personId;

	// 显示查询的采集类型单选按钮
	private Button buttonAddNew;
	private RadioGroup radioGroupUpload;
	private RadioButton radioUpload;
	private RadioButton radioNoUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init must run first because setView reads isLoginUser, and setListView must create
		// myListener before the radio listener or the first load can call it.
		super.onCreate(savedInstanceState);
		init();
		setView();
		setListView();
		setQueryView();
		myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	protected void onDestroy()
	{
		// 删除线程的消息不再回到已销毁的界面
		myHandler.refActivity.clear();
		if (data != null)
		{
			data.clear();
			data = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 回调函数重载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Add and edit results only reload the list when the child screen reports RESULT_OK; each
		// date request code routes the returned "date" extra into its own field of the query or
		// batch-delete dialog.
		if (requestCode == REQ_CODE_ADD)
		{
			if (resultCode == RESULT_OK)
			{
				myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
		}
		else if (requestCode == REQ_CODE_EDIT)
		{
			if (resultCode == RESULT_OK)
			{
				myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
		}
		else if (requestCode == REQ_CODE_MINDATE)
		{
			if (resultCode == RESULT_OK)
			{
				batchDelDateMin.setText(data.getExtras().getString("date"));
			}
		}
		else if (requestCode == REQ_CODE_DATE_MIN)
		{
			if (resultCode == RESULT_OK)
			{
				editTextQueryUploadMin.setText(data.getExtras().getString("date"));
			}
		}
		else if (requestCode == REQ_CODE_DATE_MAX)
		{
			if (resultCode == RESULT_OK)
			{
				editTextQueryUploadMax.setText(data.getExtras().getString("date"));
			}
		}
		else if (requestCode == REQ_CODE_MAXDATE)
		{
			if (resultCode == RESULT_OK)
			{
				batchDelDateMax.setText(data.getExtras().getString("date"));
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The row position is shifted down by one before indexing data, so the list's position 1
		// reads data index 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		menu.setHeaderTitle(data.get(position).get("F_NAME").toString());
		String policeId = data.get(position).get("F_INPUTPERSON").toString();

		// 如果按鈕选中的是未上传
		if (radioNoUpload.isChecked()) 
		{
			if (Settings.getUserId().equals("admin")) 
			{
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE + 2, "删除信息");
			}
			else if (policeId.equals(Settings.getUserId())) 
			{
				menu.add(Menu.NONE, MENU_EDIT, Menu.NONE + 1, "修改信息");
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE + 2, "删除信息");
			}
		}
		else
		{
			if (policeId.equals(Settings.getUserId()) || Settings.getUserId().equals("admin")) 
			{
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除信息");
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean res = false;
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The ID and name come from the pressed row's text views, not from data, so they match
		// what getView put on that row.
		personId = ((TextView) adapterContextMenuInfo.targetView.findViewById(R.id.txt_id)).getText().toString();
		String name = ((TextView) adapterContextMenuInfo.targetView.findViewById(R.id.txt_title)).getText().toString();
		// An empty ID skips every action and returns false, leaving the event to other handlers.
		if (personId != null && personId.length() > 0)
		{
			switch (item.getItemId())
			{
				case MENU_EDIT:
					Intent editIntent = new Intent(this, PersonAddActivity.class);
					editIntent.putExtra("type", PersonAddActivity.ActivityType.EDIT);
					editIntent.putExtra("personId", personId);
					startActivityForResult(editIntent, REQ_CODE_EDIT);
					break;
				case MENU_DELETE:
					MyMsg.confirm(this, "确定要删除" + name + "的信息吗？", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The delete runs off the UI thread after the user confirms; it reads
							// the personId field when it runs, not when the dialog was opened.
							DeleateThread deleateThread = new DeleateThread(PersonListActivity.this);
							Thread thread = new Thread(deleateThread);
							thread.start();
						}
					});
					break;
				case MENU_DETAIL:
					Intent detailIntent = new Intent(this, PersonDetailActivity.class);
					detailIntent.putExtra("personId", personId);
					startActivity(detailIntent);
					break;
			}
			res = super.onContextItemSelected(item);
		}
		return res;
	}
	
	// 所有事件处理接口
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.editTextUploadTimeMin:
				Intent intentDateMin = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intentDateMin, REQ_CODE_DATE_MIN);
				break;
			case R.id.editTextUploadTimeMax:
				Intent intentDateMax = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intentDateMax, REQ_CODE_DATE_MAX);
				break;
			case R.id.buttonAddNew:
				Intent intentAdd = new Intent(this, PersonAddActivity.class);
				intentAdd.putExtra("type", PersonAddActivity.ActivityType.ADD);
				intentAdd.putExtra("carId", carId);
				startActivityForResult(intentAdd, REQ_CODE_ADD);
				break;
			case R.id.editDeleteMinTime:
				Intent intent = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_MINDATE);
				break;
			case R.id.editDeleteMaxTime:
				Intent intent2 = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intent2, REQ_CODE_MAXDATE);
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
				// The right title button opens the popup menu (query plus batch delete) only in
				// uploaded mode; in not-uploaded mode it opens the query dialog directly.
				if(radioUpload.isChecked())
				{
					mMoreView.showPopupMenu();
				}
				else
				{
					alertDlgQuery.show();
				}
			    break;
		}
	}

	@SuppressLint("CutPasteId")
	private void setView()
	{
		// The title bar buttons and the radio group must exist before the popup is anchored to the
		// right button.
		this.setContentView(R.layout.activity_investigate_list);

		txtTitle = (TextView) findViewById(R.id.textViewTitle);
		txtTitle.setText("人员信息");

		btnTitleLeft = (Button) findViewById(R.id.buttonLeft);
		btnTitleLeft.setText("返回");
		btnTitleLeft.setOnClickListener(this);
		
		btnTitleRight = (Button) findViewById(R.id.buttonRight);
		btnTitleRight.setText("查询");
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setOnClickListener(this);
		
		mMoreView=new MoreMenuView(this);
		mMoreView.setView(btnTitleRight);
		btnAddPerson = (Button)findViewById(R.id.buttonAddNew);
		btnAddPerson.setOnClickListener(this);
		btnAddPerson.setText("登记随车人员");
		// The add button is shown only to a logged-in user who is not admin.
		if (!isLoginUser || Settings.getUserId().equals("admin")) {
			btnAddPerson.setVisibility(View.GONE);
		}
		
		radioUpload = (RadioButton) findViewById(R.id.radioUpload);
		radioNoUpload = (RadioButton) findViewById(R.id.radioNoUpload);
		radioGroupUpload = (RadioGroup) findViewById(R.id.radioGroupUpload);
		radioGroupUpload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch(checkedId)
				{
					// Switching mode changes the title button label, shows the upload-time filter
					// only for uploaded records, and reloads from the first page with the base
					// filter.
					case R.id.radioNoUpload:	// 查询未上传数据
						btnTitleRight.setText("查询");
						queryView.findViewById(R.id.linearLayoutUploadTime).setVisibility(View.GONE);
						myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
						break;
					case R.id.radioUpload:
						btnTitleRight.setText("更多");
						queryView.findViewById(R.id.linearLayoutUploadTime).setVisibility(View.VISIBLE);
						myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
						break;
				}
			}
		});
		
		TextViewListMsg = (TextView) findViewById(R.id.TextViewListMsg);
		listViewPerson = (MyListView) findViewById(R.id.listView);
		buttonAddNew = (Button)findViewById(R.id.buttonAddNew);
		buttonAddNew.setOnClickListener(this);
	}

	/**
	 * 窗体变量初始化
	 */
	private void init()
	{
		Intent intent = getIntent();
		// The starting intent must carry extras with "carId"; isLoginUser defaults to false.
		carId = intent.getExtras().getString("carId");
		isLoginUser = intent.getBooleanExtra("isLoginUser", false);
		
		person = new Person();
		data = new ArrayList<Map<String, String>>();
		// The handler is created here so its progress dialog is bound to this activity before any
		// delete can post to it.
		myHandler = new MyHandler(this);
	}
	
	/**
	 * 设置列表控件
	 */
	private void setListView()
	{
		listHandler = new Handler();
		myAdapter = new MyListViewAdapter(this, data);
		myListener = new MyOnRefreshListener();

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listViewPerson);
		listViewPerson.setOnItemClickListener(new MyListItemOnClickListener());
		// The list view receives listHandler along with the adapter.
		listViewPerson.setAdapter(myAdapter, listHandler);
		listViewPerson.setonRefreshListener(myListener);
		listViewPerson.setFastScrollEnabled(true);
	}

	/**
	 * 设置查询对象控件
	 */
	@SuppressLint("InflateParams")
	private void setQueryView()
	{
		queryView = LayoutInflater.from(this).inflate(R.layout.activity_person_query, null);
		editTextQueryName = (EditText) queryView.findViewById(R.id.editName);
		editTextQueryCardId = (EditText) queryView.findViewById(R.id.editCardId);
		editTextQueryCardId.setOnClickListener(this);
		editTextQueryUploadMin = (EditText) queryView.findViewById(R.id.editTextUploadTimeMin);
		editTextQueryUploadMax = (EditText) queryView.findViewById(R.id.editTextUploadTimeMax);
		// Tapping a date field opens DateTimeActivity instead of typing; onActivityResult fills in
		// the chosen date.
		editTextQueryUploadMin.setOnClickListener(this);
		editTextQueryUploadMax.setOnClickListener(this);
		createQueryDialog();
		
		batchDelView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_bytime, null);
		batchDelDateMin = (EditText) batchDelView.findViewById(R.id.editDeleteMinTime);
		batchDelDateMin.setOnClickListener(this);
		batchDelDateMax = (EditText) batchDelView.findViewById(R.id.editDeleteMaxTime);
		batchDelDateMax.setOnClickListener(this);
		createBatchDelDialog();
	}
	
	/**
	 * 建立查询作业对话框
	 */
	private void createQueryDialog() 
	{
		alertDlgQuery = new AlertDialog.Builder(this).create();
		alertDlgQuery.setTitle("人员信息查询");
		// The query layout is inflated once and reused, so its fields keep their values between
		// openings.
		alertDlgQuery.setView(queryView, 0, 0, 0, 0);
		alertDlgQuery.setButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Passing true lets the dialog close as usual after the button click.
				controlDialog(dialog, true);
			}
		});
		alertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				editTextQueryCardId.setText("");
				editTextQueryName.setText("");
				editTextQueryUploadMin.setText("");
				editTextQueryUploadMax.setText("");
				initSelection();
				// Clearing resets the fields and the base filter but keeps the dialog open for new
				// input.
				controlDialog(dialog, false);
			}
		});
		alertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				getSelection();
				// getSelection always rebuilds the filter when a radio is checked, so the query
				// reload normally runs; LIST_QUERY keeps the filter instead of resetting it.
				if (selection != null && selection.length() > 0)
				{
					myListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				controlDialog(dialog, true);
			}
		});
	}
	
	/**
	 * 建立批量删除作业对话框
	 */
	private void createBatchDelDialog()
	{
		alertDlgBatchDel = new AlertDialog.Builder(this).create();
		alertDlgBatchDel.setTitle("按采集日期批量删除");
		alertDlgBatchDel.setView(batchDelView, 0, 0, 0, 0);
		alertDlgBatchDel.setButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				controlDialog(dialog, true);
			}
		});
		alertDlgBatchDel.setButton2("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Both dates are converted with toShort before they are checked, and the same
				// short form is later given the time suffixes by BatchDelThread.
				minDate = MyDateTime.toShort(batchDelDateMin.getText().toString());
				maxDate = MyDateTime.toShort(batchDelDateMax.getText().toString());
				// Each failed check shows a toast and keeps the dialog open so the user can
				// correct the dates.
				if (minDate == null || minDate.length() <= 0)
				{
					MyMsg.toastS(PersonListActivity.this, "请选择开始日期");
					controlDialog(dialog, false);
				}
				else if (maxDate == null || maxDate.length() <= 0)
				{
					MyMsg.toastS(PersonListActivity.this, "请选择结束日期");
					controlDialog(dialog, false);
				}
				else
				{
					// Equal dates pass, so one day can be deleted by choosing it as both start and
					// end.
					if (MyDateTime.compare(minDate, maxDate).equals(">"))
					{
						MyMsg.toastS(PersonListActivity.this, "开始日期不能大于结束日期");
						controlDialog(dialog, false);
					}
					else
					{
						// The input dialog closes before the confirm prompt; the worker thread
						// starts only if the user accepts it.
						controlDialog(dialog, true);
						MyMsg.confirm(PersonListActivity.this, 
								"确定要删除\r\n"
								+ MyDateTime.toLong(minDate) 
								+ "至" 
								+ MyDateTime.toLong(maxDate) 
								+ "\r\n采集的记录吗？", 
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										BatchDelThread batchDelThread = new BatchDelThread(PersonListActivity.this);
										Thread thread = new Thread(batchDelThread);
										thread.start();
									}
								});
					}
				}
			}
		});
		alertDlgBatchDel.setButton3("清空", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				batchDelDateMin.setText("");
				batchDelDateMax.setText("");
				controlDialog(dialog, false);
			}
		});
	}
	
	// 通过反射修改mShowing，控制按键点击后对话框是否关闭
	private void controlDialog(DialogInterface dialog, boolean isClose)
	{
		try
		{
			// The flag lives on the dialog's superclass; setting it to false makes the dismiss
			// that follows a button click do nothing, so the dialog stays open, while true lets it
			// close.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * 设置查询条件变量初始值
	 */
	private void initSelection()
	{
		// Single quotes are doubled so the value stays one SQL literal; a car ID of O'K becomes
		// 'O''K'.
		String carIdLiteral = String.valueOf(carId).replace("'", "''");
		// If neither radio is checked, selection keeps its previous value.
		if (radioNoUpload.isChecked())
		{
			selection = "F_ISUPLOAD='0' AND F_CARID = '" + carIdLiteral + "'";
		}
		else if (radioUpload.isChecked())
		{
			selection = "F_ISUPLOAD='1' AND F_CARID = '" + carIdLiteral + "'";
		}
	}
	
	/**
	 * 获取查询条件
	 */
	private String getSelection()
	{
		// The query fields are read before initSelection resets the filter, and each non-empty one
		// adds a substring match.
		String name = editTextQueryName.getText().toString();
		String cardId = editTextQueryCardId.getText().toString();
		String maxTime = MyDateTime.toShort(editTextQueryUploadMax.getText().toString());
		String minTime = MyDateTime.toShort(editTextQueryUploadMin.getText().toString());
		
		initSelection();
		if (name.length() > 0)
		{
			// A name of Li gives " AND F_NAME LIKE '%Li%'", with any quote doubled as in
			// initSelection.
			selection = selection + " AND F_NAME LIKE '%" + name.replace("'", "''") + "%'";
		}
		if (cardId.length() > 0)
		{
			selection = selection + " AND F_CARDID LIKE '%" + cardId.replace("'", "''") + "%'";
		}
		// 如果查询采集时间
		if (radioUpload.isChecked())
		{
			if (maxTime.trim().length() > 0 && minTime.trim().length() > 0)
			{
				// Six digits are appended so the range covers whole days: the start date gets
				// 000000 and the end date gets 235959, making one date give a full-day range.
				selection = selection + " AND (F_UPLOADTIME BETWEEN '" + minTime + "000000' AND '" + maxTime + "235959')";
			}
			else if (minTime.trim().length() > 0)
			{
				selection = selection + " AND F_UPLOADTIME>='" + minTime + "000000'";
			}
			else if (maxTime.trim().length() > 0)
			{
				selection =selection + " AND F_UPLOADTIME<='" + maxTime + "235959'";
			}
		}
		return selection;
	}
	
	/**
	 * 列表项点击监听类，打开人员详情界面
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Quick repeated taps are ignored so the detail screen is not opened twice.
			if (!MyClickUtils.isFastDoubleClick())
			{
				Intent intent = new Intent(PersonListActivity.this, PersonDetailActivity.class);
				intent.putExtra("personId", ((TextView) view.findViewById(R.id.txt_id)).getText());
				startActivity(intent);
				// The tapped row's offset is restored so the list does not jump when the user
				// returns.
				listViewPerson.setSelectionFromTop(position, view.getTop());
			}
		}
	}
	
	/**
	 * 列表控件事件监听类，实现与界面交互功能
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener
    {
		public void onNoticeBindList(int operFlag)
		{
			// Calls with no row count use 0; only LIST_UPLOAD reads the count.
			onNoticeBindList(operFlag, 0);
		}

		public void onNoticeBindList(int operFlag, int rownum)
		{
			// The flag and row count are packed into a Bundle for the list view's bindList after
			// its progress indicator starts.
			listViewPerson.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			listViewPerson.bindList(data);
		}

		// 下拉列表动作接口
		@Override
		public void onRefresh()
		{
			myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		// 上拉列表动作接口
		@Override
		public void onLoadMore()
		{
			myListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		// 数据绑定调用接口，operFlag 决定读取的行范围及是否清空现有数据
		@Override
		public void onBindList(int operFlag, int rownum)
		{
			int pageSize = MyConstant.LIST_PAGE_SIZE;
			try
			{
				// Refresh resets to the first page and to the base filter, dropping any query
				// conditions.
				if (MyConstant.LIST_REFRESH == operFlag)
				{
					startRowIndex = 0;
					endRowIndex = pageSize;

					initSelection();
					data.clear();
				}
				else if (MyConstant.LIST_LOAD_MORE == operFlag)
				{
					// Load more starts at the number of rows already held and keeps them, then
					// appends the next page.
					startRowIndex = data.size();
					endRowIndex = pageSize;
				}
				else if (MyConstant.LIST_ADD == operFlag)
				{
					startRowIndex = 0;
					// A reload after an add fetches one extra row once the list holds a full page:
					// with a page size of 20 and 25 rows held, the window end becomes 26; with 5
					// rows held it stays 20.
					endRowIndex = (data.size() >= pageSize) ? (data.size() + 1) : pageSize;

					initSelection();
					data.clear();
				}
				else if (MyConstant.LIST_EDIT == operFlag)
				{
					startRowIndex = 0;
					// An edit re-reads the same number of rows under the current filter so the
					// scroll extent is kept.
					endRowIndex = data.size();
					
					data.clear();
				}
				else if (MyConstant.LIST_DELETE == operFlag)
				{
					startRowIndex = 0;
					// After a single delete the list is read back one row shorter, so 15 rows held
					// gives a window end of 14.
					endRowIndex = data.size() - 1;
					
					data.clear();
				}
				else if (MyConstant.LIST_QUERY == operFlag)
				{
					// Query keeps the selection built by getSelection; only the row window and the
					// list are reset.
					startRowIndex = 0;
					endRowIndex = pageSize;

					data.clear();
				}
				else if (MyConstant.LIST_UPLOAD == operFlag) 
				{
					startRowIndex = 0;
					// After an upload the window shrinks by the given row count, since those rows
					// no longer match the filter.
					endRowIndex = data.size() - rownum;
					
					data.clear();
				}
				// A null or empty result leaves data empty for every flag except load more, and
				// the count label then shows 0.
				List<Map<String, String>> list = person.getPersonList(selection, null, startRowIndex, endRowIndex);
				if (list != null && list.size() > 0)
				{
					if (MyConstant.LIST_LOAD_MORE == operFlag)
					{
						for (Map<String, String> m : list)
						{
							data.add(m);
						}
					}
					else
					{
						data.addAll(list);
					}
				}
				TextViewListMsg.setText("当前共计：" + data.size() + "条记录");
				myAdapter.notifyDataSetChanged();
				listViewPerson.onRefreshComplete();
				// Only refresh and query jump back to the top; the other flags keep the user's
				// scroll position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag)
				{
					listViewPerson.setSelectionFromTop(0, 0);
				}
			}
			finally
			{
				// The progress indicator is finished in finally so a failing read cannot leave it
				// spinning.
				listViewPerson.finishProgressDialog();
			}
		}
    }
	
	/**
	 * 显示列表内容的适配器类
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	private final class MyListViewAdapter extends BaseAdapter
	{
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context, List<Map<String, String>> data)
		{
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 将list_item_investigate.xml文件转为view对象
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_investigate, null);

			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);

			txtMemoRight.setVisibility(View.VISIBLE);
			try
			{
				String id = data.get(position).get("F_PERSONID");
				String name = data.get(position).get("F_NAME");
				String cardId = data.get(position).get("F_CARDID");
				String sex = data.get(position).get("F_SEX");
				String isUpload = data.get(position).get("F_ISUPLOAD");
				// Only the first eight characters of F_INPUTTIME are formatted with toLong for the
				// right-hand date; a shorter or missing value throws and is caught below.
				String makeDate = MyDateTime.toLong(data.get(position).get("F_INPUTTIME").substring(0, 8));

				txtId.setText(id);
				txtTitle.setText(name);
				// F_SEX holds a code, a space and a label: the label is shown next to the card ID
				// and the code picks the icon.
				txtMemo.setText(MyText.getAfterStr(sex, " ") + "  " + cardId);
				txtMemoRight.setText(makeDate);

				// The icon encodes upload state and sex together; codes other than 1 or 2 leave
				// the layout's default image.
				if ("0".equals(isUpload))
				{
					if ("1".equals(MyText.getBeforeStr(sex, " ")))
					{
						imgListImg.setImageResource(R.drawable.man_noupload);
					}
					else if ("2".equals(MyText.getBeforeStr(sex, " ")))
					{
						imgListImg.setImageResource(R.drawable.woman_noupload);
					}
				}
				else
				{
					if ("1".equals(MyText.getBeforeStr(sex, " ")))
					{
						imgListImg.setImageResource(R.drawable.man_upload);
					}
					else if ("2".equals(MyText.getBeforeStr(sex, " ")))
					{
						imgListImg.setImageResource(R.drawable.woman_upload);
					}
				}
			}
			catch (Exception x)
			{
				// A bad field is logged and the row is still returned, filled up to the value that
				// failed.
				MyLog.e("PersonListActivity->MyListViewAdapter->getView()" + x.getMessage());
			}
			return view;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public int getCount()
		{
			return data.size();
		}
	}
	
	class DeleateThread implements Runnable
	{
		public DeleateThread(Context context)
		{}

		@Override
		public void run()
		{
			try
			{
				// Code 0 shows the progress dialog before the delete; 1 reports success and -1
				// failure, including any thrown exception.
				sendMessage(0);
				if (person.deletePerson(personId))
				{
					sendMessage(1);
				}
				else
				{
					sendMessage(-1);
				}
			}
			catch (Exception ex)
			{
				sendMessage(-1);
			}
		}

		private void sendMessage(int what)
		{
			// Posts go through the activity's handler, so the UI work in handleMessage runs on the
			// main thread.
			if (myHandler != null)
				myHandler.obtainMessage(what).sendToTarget();
		}
	}
	
	/**
	 * 根据采集时间删除的辅助类
	 */
	class BatchDelThread implements Runnable
	{
		/**
		 * Holds the count returned by batchDelPerson; message 0 carries 0 and message 2 carries
		 * the final count.
		 */
		int delNum = 0;

		public BatchDelThread(Context context)
		{}

		@Override
		public void run()
		{
			try
			{
				sendMessage(0);
				// The short dates get time suffixes so the whole end day is included, as in
				// getSelection.
				delNum = person.batchDelPerson(PersonListActivity.this, carId, minDate + "000000", maxDate + "235959");
				sendMessage(2);
			}
			catch (Exception e)
			{
				sendMessage(-1);
			}
		}

		private void sendMessage(int what)
		{
			// The count is boxed into msg.obj because handleMessage casts it back to Integer for
			// code 2.
			if (myHandler != null)
				myHandler.obtainMessage(what, (Integer) delNum).sendToTarget();
		}
	}
	
	/**
	 * 静态私有类，保存线程处理结果，以更新ui
	 */
	private static class MyHandler extends Handler
	{
		/**
		 * A weak reference keeps a pending message from holding the activity in memory; onDestroy
		 * also clears it.
		 */
		private WeakReference<PersonListActivity> refActivity;
		/**
		 * One dialog per handler, reused by both delete threads and created with the activity as
		 * its context.
		 */
		private ProgressDialog progressDialog;

		public MyHandler(PersonListActivity myActivity)
		{
			refActivity = new WeakReference<PersonListActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			PersonListActivity myActivity = refActivity.get();
			if (myActivity != null)
			{
				switch (msg.what)
				{
					// Code 0 may arrive while the dialog is already showing, so it is shown only
					// if hidden and its text is set each time.
					case 0:
						if (!progressDialog.isShowing())
						{
							progressDialog.show();
						}
						progressDialog.setMessage("正在删除人员信息...");
						break;
					case 1:
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						MyMsg.toastS(myActivity, "人员信息删除成功");
						// A single delete reloads with LIST_DELETE, reading back one row fewer
						// than before.
						myActivity.myListener.onNoticeBindList(MyConstant.LIST_DELETE);
						break;
					case -1:
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						MyMsg.info(myActivity, "删除失败");
						break;
					case 2:
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						MyMsg.toastS(myActivity, "删除成功,共删除" + msg.obj + "条");
						// The list is refreshed from the first page only when at least one record
						// was removed.
						if ((Integer) msg.obj > 0)
						{
							myActivity.myListener.onNoticeBindList(MyConstant.LIST_REFRESH);
						}
						break;
				}
			}
		}
	}
	
	private MyHandler myHandler = null;
	
	/**
	 * 菜单更多视图
	 */
	private MoreMenuView mMoreView;
	private final class MoreMenuView extends PopupWindow
	{
		private Context mContext;
		private View mAnchorView;
		private Button mBatchDel;
		private Button mQuery;
		
		/**
		 * Either button opens its dialog and then closes the popup.
		 */
		private View.OnClickListener mClickListener=new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int id=v.getId();
				// 批量删除按键
				if(mBatchDel.getId()==id)
				{
					alertDlgBatchDel.show();
				}
				// 查询按键
				else if(mQuery.getId()==id)
				{
					alertDlgQuery.show();
				}
				hidePopupMenu();
			}
		};
		
		private View.OnKeyListener mKeyListener=new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Every key is consumed while the popup has focus; the menu key also closes it.
				if(keyCode==KeyEvent.KEYCODE_MENU && isShowing())
				{
					hidePopupMenu();
				}
				return true;
			}
		};
		
		public MoreMenuView(Context context)
		{
			super(context);
			mContext=context;
		}
		
		@SuppressLint("InflateParams")
		public void setView(View v)
		{
			mAnchorView=v;
			LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_more, null);
			// The content view takes focus in touch mode so the key listener receives key events.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			// A background drawable is set so touches outside the popup can close it.
			setBackgroundDrawable(new BitmapDrawable());
			setAnimationStyle(R.style.PopupMenuAnimation);
			
			mQuery = (Button) view.findViewById(R.id.btnQuery);
			mBatchDel = (Button) view.findViewById(R.id.btnBatchDelete);
			mQuery.setOnClickListener(mClickListener);
			mBatchDel.setOnClickListener(mClickListener);
			
			// 设置窗体各按键
			mQuery.setText("人员查询");
			mBatchDel.setText("批量删除");
		}
		
		public void showPopupMenu() 
		{
			// The popup drops down below the anchor, 5 pixels lower, with no horizontal shift.
			showAsDropDown(mAnchorView,0,5);
		}
		
		public void hidePopupMenu() 
		{
			// The isShowing check keeps hidePopupMenu from dismissing a popup that is already
			// closed.
			if(isShowing())
			{
				dismiss();
			}
		}
	}
}
