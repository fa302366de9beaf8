/*
 * Lists the users from a local user database and returns the tapped user's id and name; a
 * long-press menu can delete any user but the admin entry. bindList starts a BindListTask, which
 * loads User.getList off the UI thread, appends each user id to its display name after a space,
 * and builds a SimpleAdapter. onPostExecute attaches that adapter on the UI thread. A row click
 * splits the shown "name id" text back into user_name and user_id. A confirmed, successful delete
 * reruns bindList.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.ListInfo;
import com.braroria.jcz.impls.User;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MySqlite;
import com.galnelia.utils.MyText;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用户选择
 * 
 *
 */
public class ShiftUserActivity extends Activity {
	/**
	 * Menu item id added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private final int MENU_DELETE = 2;

	/**
	 * Holds the id of the row whose menu was last used; the confirm callback runs later and reads
	 * it from here.
	 */
	private String selId = "";

	private ListView listViewUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		bindList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The row text is the "name id" form built in BindListTask, and it also serves as the menu
		// title.
		String user = ((TextView)((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.textViewName)).getText().toString();
		menu.setHeaderTitle(user);

		// The row whose text is exactly the admin entry gets no delete item, so its menu shows
		// only the title.
		if(!user.equals("管理员 admin")){
			menu.add(0, MENU_DELETE, 0, "删除该用户");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adcmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		selId = ((TextView) adcmi.targetView.findViewById(R.id.textViewId))
				.getText().toString().trim();

		switch (item.getItemId()) {
		case MENU_DELETE:
			// Deletion runs only after the user confirms, and the list reloads only when
			// User.delete reports success.
			MyMsg.confirm(ShiftUserActivity.this, "确定要删除吗?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean res  = User.delete(selId);
							if(res){ bindList(); }
						}
					});
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setView() {
		setContentView(R.layout.activity_list_user_select);
		setTitle("登录用户");
		// The user list reuses the view id listViewRegion from this layout.
		listViewUser = (ListView) findViewById(R.id.listViewRegion); // 用户选择列表
		listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Intent intent = new Intent();
				String userInfo = ((TextView)view.findViewById(R.id.textViewName))
						.getText().toString().trim();
				// The shown text is name, a space, then the id. The part after the space becomes
				// user_id and the part before it becomes user_name.
				intent.putExtra("user_id", MyText.getAfterStr(userInfo, " "));
				intent.putExtra("user_name",MyText.getBeforeStr(userInfo, " "));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Enables the long-press menu handled by the two context-menu methods.
		registerForContextMenu(listViewUser);
	}

	private void bindList() {
		// An AsyncTask instance can run only once, so each reload creates a new task.
		BindListTask task = new BindListTask();
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("ShiftUserActivity->bindList()" + x.getMessage());
		} finally {
		}
	}

	/**
	 * 后台绑定列表
	 * 
	 *
	 */
	class BindListTask extends AsyncTask<Void, Void, Void> {
		private SimpleAdapter adapter = null;

		@Override
		protected Void doInBackground(Void... params) {
			MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
			// If the database cannot be opened, adapter stays null, and onPostExecute sets a null
			// adapter, leaving the list empty.
			if( !db.open() ) { return null; }
			ListInfo listInfo = new ListInfo();
			try {
				listInfo = User.getList(ShiftUserActivity.this);

				// A null list is replaced with an empty one so SimpleAdapter gets a list.
				// Otherwise every row with an F_USER_ID gets " " plus that id appended to
				// F_USER_NAME.
				if (null != listInfo
						&& null == listInfo.list) {
					listInfo.list = new ArrayList<Map<String, String>>();
				} else {
					for (int i = 0; i < listInfo.list.size(); i++) {
						String userId = listInfo.list.get(i).get("F_USER_ID");
						if (null != userId) {
							// 对用户名称进行处理以增加用户ID显示
							listInfo.list.get(i).put(
									"F_USER_NAME",
									listInfo.list.get(i).get("F_USER_NAME")
											+ " " + userId);
						}
					}
				}

				// F_ID goes to textViewId, which onContextItemSelected reads as the id to delete.
				adapter = new SimpleAdapter(ShiftUserActivity.this,
						listInfo.list, R.layout.item_list_user_select,
						new String[] { "F_ID", "F_USER_NAME" }, new int[] {
								R.id.textViewId, R.id.textViewName });

			} catch (Exception x) {
				MyLog.e("SiftUserActivity->BindListTask" + x.getMessage());
			} finally {
				db.close();
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so touching the ListView is allowed here.
		 */
		protected void onPostExecute(Void result) {
			listViewUser.setAdapter(adapter);
		};

	}

}
