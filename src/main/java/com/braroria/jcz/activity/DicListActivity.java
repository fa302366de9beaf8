/*
 * Shows a searchable list of code and name entries from a dictionary table named by the caller,
 * and returns the tapped entry. The "table" and "title" extras must be present. Each edit of the
 * search box reruns bindDicList, which queries the table on the UI thread and replaces the list
 * adapter. A tap returns the entry text as the "value" extra with RESULT_OK; Back returns
 * RESULT_CANCELED.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braroria.jcz.R;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DicListActivity extends Activity {
	
	private EditText editFind = null;
	private ListView lstDic = null;	
	private String tableName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);
		
		Intent intent = getIntent(); 
		Bundle bdl = intent.getExtras();
		tableName = bdl.getString("table");
		setTitle(bdl.getString("title"));
		
		setTitle(bdl.getString("title"));
		
		setView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here: the result is set and the activity is finished explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
			
		return result;
	}	

	private void setView(){
		editFind = (EditText) findViewById(R.id.editTextFindDic);
		editFind.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text shows every row. Otherwise the untrimmed text is
				// matched anywhere in the combined "code name" column.
				if(s==null || s.toString().trim().equals(""))
					bindDicList(null,null);
				else{
					bindDicList("F_DIC LIKE ?",new String[]{"%"+s.toString()+"%"});
				}
			}
		});
		
		lstDic = (ListView) findViewById(R.id.listDic);
		lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, 
					View view, int position,
					long id) {
				Intent dataint = new Intent();
				// item string has the form "{F_DIC=...}"
				String value = lstDic.getItemAtPosition(position).toString().substring(7);
				dataint.putExtra("value", value.substring(0,value.length()-1));
				setResult(Activity.RESULT_OK, dataint);
				finish();
			}
		});
		
		bindDicList(null,null);
	}
	
	/**
	 * Opens the database on each call and closes it in finally. If it cannot be opened, or the
	 * query throws, the current adapter is left in place. A null result becomes an empty list so
	 * the adapter still binds.
	 */
	private void bindDicList(String whereClause,String[] whereArgs){
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/dic.db3");
		if (db.open()) {
			try {
				List<Map<String, String>> _dics = db.query(tableName,
						new String[] { "F_ID||' '||F_NAME AS F_DIC" },
						whereClause,whereArgs,
						"F_ID ASC", null);
				if (_dics == null)
					_dics = new ArrayList<Map<String, String>>();
				SimpleAdapter adapter = new SimpleAdapter(this, _dics,
						R.layout.item_list_dic, new String[] { "F_DIC" },
						new int[] { R.id.textViewDic });
				lstDic.setAdapter(adapter);	
			} catch (Exception x) {
				MyLog.e("DicListActivity->bindDicList()" + x.getMessage());
			} finally {
				db.close();
			}			
		}
	}
}
