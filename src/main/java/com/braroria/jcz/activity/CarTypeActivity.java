/*
 * Lets the user pick a vehicle type from a two-level list read from a local SQLite dictionary,
 * then returns the chosen entry to the caller. The top level lists codes made of one character
 * followed by 00. Tapping one switches to the sub level, which lists every other code with the
 * same first character. The level and parentType fields hold this state: the click handler and the
 * back controls change them, then bindList reloads the list through an AsyncTask that reads them
 * in the background. A tap at the sub level returns the row text as the "value" extra with
 * RESULT_OK.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarTypeActivity extends Activity implements View.OnClickListener {

	private final int LEVEL_SUP = 1;
	private final int LEVEL_SUB = 2;

	private ListView listViewCarType = null;
	private Button buttonBack = null;

	private int level = LEVEL_SUP;
	/**
	 * First character of the chosen top-level code; it only matters while level is LEVEL_SUB.
	 */
	private String parentType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the sub level, Back returns to the category list and is consumed. At the top
			// level the result is set to cancelled and the default handling closes the activity.
			if (level == LEVEL_SUB) {
				level = LEVEL_SUP;
				bindList();
				buttonBack.setVisibility(View.GONE);
				return true;
			} else
				setResult(Activity.RESULT_CANCELED);
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.buttonBack:
			level = LEVEL_SUP;
			bindList();
			buttonBack.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void setView() {
		setContentView(R.layout.activity_list_cartype);		
		setTitle("请选择车辆类型");
		
		listViewCarType = (ListView) findViewById(R.id.listViewCarType);
		listViewCarType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String value = ((TextView) view.findViewById(R.id.textViewDic))
						.getText().toString();
				if (level == LEVEL_SUB) {
					Intent data = new Intent();
					data.putExtra("value", value);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				else if (level == LEVEL_SUP) {
					// Skips rows whose trimmed text is at most one character, since the first
					// character is used as the category prefix.
					if (value.trim().length() <= 1)
						return;
					level = LEVEL_SUB;
					// Example: a row "B00 ..." gives parentType "B", so the next query lists B01,
					// B02 and so on, but not B00.
					parentType = value.substring(0, 1);
					bindList();
					buttonBack.setVisibility(View.VISIBLE);
				}
			}
		});

		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		if (level == LEVEL_SUP)
			buttonBack.setVisibility(View.GONE);
		else if (level == LEVEL_SUB)
			buttonBack.setVisibility(View.VISIBLE);
	}

	private void init() {
		bindList();
	}

	private void bindList() {
		BindListTask task = new BindListTask(this);
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("CarTypeActivity->bindList()" + x.getMessage());
		}
	}

	/**
	 * Runs the query off the UI thread and installs the adapter in onPostExecute. If the database
	 * cannot be opened or the query throws, the adapter stays null and the previous list remains,
	 * but the progress dialog is still closed.
	 */
	class BindListTask extends AsyncTask<Void, Void, Void> {
		private MyProgressDlg progress = null;
		private SimpleAdapter adapter = null;

		public BindListTask(Context context) {
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在加载...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/dic.db3");
			if (db.open()) {
				try {
					List<Map<String, String>> _carTypes = null;
					if (level == LEVEL_SUP)
						_carTypes = db.query("T_CarType",
								new String[] { "F_ID||' '||F_NAME AS F_DIC" },
								"F_ID LIKE ?", new String[] { "_00" },
								"F_ID ASC", null);
					else if (level == LEVEL_SUB)							
						_carTypes = db.query("T_CarType",
								new String[] { "F_ID||' '||F_NAME AS F_DIC" },
								"F_ID LIKE ? AND F_ID<>?", new String[] {parentType+"%",parentType+"00"},
								"F_ID ASC", null);
					if (_carTypes == null)
						_carTypes = new ArrayList<Map<String,String>>();
					adapter = new SimpleAdapter(CarTypeActivity.this, _carTypes,
							R.layout.item_list_dic, new String[] { "F_DIC" },
							new int[] { R.id.textViewDic });
				} catch (Exception x) {
					MyLog.e("BindListTask->doInBackground()" + x.getMessage());
				} finally {
					db.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (adapter != null)
				CarTypeActivity.this.listViewCarType.setAdapter(adapter);
			progress.close();
			progress = null;
		}
	}
}
