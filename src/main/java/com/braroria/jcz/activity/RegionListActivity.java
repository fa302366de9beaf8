/*
 * Lets the user step through a six-digit region-code hierarchy stored in a local SQLite file, and
 * returns a county-level code and name as the activity result. init reads the "region" and "level"
 * extras and calls bindList, which builds a LIKE filter for that level, queries T_Region and swaps
 * the listData rows. The adapter reads the shared listData field on every call, so replacing it
 * and calling notifyDataSetChanged is what redraws the screen. Tapping a row classifies its code
 * with getRegionLevel. Rows above county level reload the list one level down, using a prefix from
 * getSimpleRegionId, while a county row finishes with RESULT_OK.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行政区划下级选择列表信息
 * 
 */
public class RegionListActivity extends Activity {

	/**
	 * Level codes produced by getRegionLevel and taken by bindList; they are consecutive, so
	 * level+1 and level-1 move one step down or up the hierarchy.
	 */
	private final int LEVEL_BU = 1;		// 1-部级
	private final int LEVEL_SHENT= 2;	// 2-省级
	private final int LEVEL_SHI = 3;	// 3-市盟级
	private final int LEVEL_QU = 4;		// 4-区县级

	private ListView listViewRegion = null;
	private MyListViewAdapter listAdapter = null;
	/**
	 * Shared between bindList, which replaces the reference, and the adapter, which reads it on
	 * each call; every row map carries F_Id and F_Name.
	 */
	private List<Map<String,String>> listData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("全国行政区划");
		setContentView(R.layout.activity_list_region);
		setView();
		init();
	}

	@Override
	protected void onDestroy() {
		listData = null;
		listAdapter = null;
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Reports cancellation so the caller gets no region; super still handles the key and
			// closes the screen.
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void setView(){
		// listData must be non-null before the adapter is attached, because getCount reads its
		// size.
		listData = new ArrayList<Map<String,String>>();
		listViewRegion = (ListView) findViewById(R.id.listViewRegion);
		listAdapter = new MyListViewAdapter(RegionListActivity.this);
		listViewRegion.setAdapter(listAdapter);
		listViewRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				String id = ((TextView) view.findViewById(R.id.textViewId))
						.getText().toString().trim();
				String name = ((TextView) view.findViewById(R.id.textViewName))
						.getText().toString().trim();

				// Example: tapping province "150000" gives level 2, prefix "15", and then
				// bindList("15", 3) lists "15__00". A malformed id gives level 0, so bindList gets
				// level 1 and returns without changing the list.
				int level = getRegionLevel(id);
				if (LEVEL_QU != level) {
					String simpleId = getSimpleRegionId(id, level);
					bindList(simpleId, level+1);
				} else {
					// Only a county-level row ends the activity; the caller receives region_id and
					// region_name.
					Intent intent = new Intent();
					intent.putExtra("region_id", id);
					intent.putExtra("region_name", name);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private void init(){
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras. A
		// missing "region" becomes "", and a missing or zero "level" falls back to province level.
		String region = intent.getExtras().getString("region");
		region = null == region ? "" : region;
		int level = intent.getExtras().getInt("level");
		level = 0 == level ? LEVEL_SHENT : level;
		bindList(region, level);
	}


	
	/**
	 * 绑定地点列表
	 * @param level 行政区划级别： 1-部级 2-省级 3-盟市级 4-区县级
	 */
	private void bindList(String simpleRegionId, int level){
		// The database is opened per call and closed in finally, even on the early return in the
		// else branch. Level 1 closes it and leaves the current list untouched.
		MySqlite sqLite = MySqlite.getInstance("HDJCZ/database/jcz/region.db3");
		if(!sqLite.open()) { return ;}
		if(LEVEL_BU == level) { sqLite.close(); return ; }
		try{
			String where = "";
			// Province codes end in 0000. 010000 is excluded because getRegionLevel treats it as
			// the ministry level. For city level with prefix "15", the filter is LIKE '15__00'
			// minus "150000" itself.
			if(LEVEL_SHENT == level){ where = "F_Id LIKE '__0000' AND F_Id<>'010000'"; }
			else if(LEVEL_SHI == level){
				where = String.format("F_Id LIKE '%s__00' AND F_Id<>'%s0000'", simpleRegionId, simpleRegionId);
			}
			else if(LEVEL_QU == level){
				where = String.format("F_Id LIKE '%s__' AND F_Id<>'%s00'", simpleRegionId, simpleRegionId);
			}
			else{ return ; }
			
			List<Map<String, String>> list 
				= sqLite.query("T_Region", new String[] {"F_Id","F_Name"}, 
					where, null, "F_Id ASC", null);
			// When the query yields null, the province list is loaded instead, whatever level was
			// asked for.
			if(null == list){
				where = "F_Id LIKE '__0000' AND F_Id<>'010000'";
				list = sqLite.query("T_Region", new String[] {"F_Id","F_Name"}, 
					where, null, "F_Id ASC", null);
			}
			listData = list;
			// The adapter is notified and the list scrolled back to its first row only when a list
			// was returned.
			if(null != listAdapter && null != list){ 
				listAdapter.notifyDataSetChanged(); 
				listViewRegion.setSelectionFromTop(0, 0);
			}
		}catch (Exception x){
			MyLog.e("RegionListActivity->bindList()" + x.getMessage());
		}finally{
			sqLite.close();
		}
	}
	
	
	/**
	 * 根据行政区划代码获取行政区划级别
	 * @param regioId 行政区划代码
	 * @return 1-部级 2-省级 3-盟市级 4-区县级 0-找不到或识别不了的行政区划代码 
	 */
	private int getRegionLevel(String regioId){
		// Null or non-six-character codes give 0. 010000 is tested before the generic 0000 suffix,
		// or it would count as a province. Examples: "150000" gives 2, "150100" gives 3, "150102"
		// gives 4.
		if(null == regioId || 6 != regioId.length() ) { return 0; }
		if("010000".equals(regioId)) { return LEVEL_BU; }
		if ("0000".equals(regioId.substring(2).toString())) { return LEVEL_SHENT; }
		else if ("00".equals(regioId.substring(4).toString())) { return LEVEL_SHI; }
		else { return LEVEL_QU; }
	}
	
	/**
	 * 根据行政区划和级数 获取简化行政区划代码
	 * @param regionId 原行政区划代码
	 * @param level 级别： 1-部级 2-省级 3-盟市级 4-区县级
	 * @return 简化后的代码
	 */
	private String getSimpleRegionId(String regionId, int level){
		// Returns the prefix bindList places before its wildcards: two digits for ministry or
		// province level, four for city level, and the whole code for county level. An
		// out-of-range level or malformed code yields "".
		if(null == regionId || 6 != regionId.length() ) { return ""; }
		if(level < LEVEL_BU || level > LEVEL_QU) { return ""; }
		
		String res = "";
		 if(LEVEL_BU == level){ res = regionId.substring(0, 2); }
		 else if(LEVEL_SHENT == level){ res = regionId.substring(0, 2); }
		 else if(LEVEL_SHI == level){res = regionId.substring(0, 4); }
		 else if(LEVEL_QU == level){res = regionId; }
		return res;
	}

	/**
	 * 列表适配器
	 * 
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		private Context context = null;
		public MyListViewAdapter(Context context){ 
			super();
			this.context = context;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}
		@Override
		public int getCount() {
			return listData.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call; convertView is not used.
			View view = LayoutInflater.from(context).inflate(R.layout.item_list_region, null);
			TextView txtId = (TextView) view.findViewById(R.id.textViewId); // 地点编号
			TextView txtName = (TextView) view.findViewById(R.id.textViewName); // 地点名称
			TextView txtAbove = (TextView) view.findViewById(R.id.textViewAbove);
			TextView txtBelow = (TextView) view.findViewById(R.id.textViewBelow);
			LinearLayout layoutAbove = (LinearLayout) view.findViewById(R.id.linearLayoutAbove);
			LinearLayout layoutBelow = (LinearLayout) view.findViewById(R.id.linearLayoutBelow);

			try {
				final String id = listData.get(position).get("F_Id");
				String name = listData.get(position).get("F_Name");
				final int level = getRegionLevel(id);

				txtId.setText(id);
				txtName.setText(name);
				// The lower section is always hidden, and the upper link is hidden for ministry
				// and province rows, so only city and county rows show it.
				layoutBelow.setVisibility(View.GONE);
				if( LEVEL_BU == level || LEVEL_SHENT == level ){layoutAbove.setVisibility(View.GONE); }

				txtAbove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves up one level. County "150102" (level 4) takes prefix "15" and
						// calls bindList("15", 3), listing the cities of province 15. City
						// "150100" calls bindList with level 2, which ignores the prefix and lists
						// the provinces.
						String simpleId = getSimpleRegionId(id, level-2);
						bindList(simpleId, level-1);
					}
				});

				txtBelow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same step down as a row click: prefix of this row's own level, list of
						// the next level.
						String simpleId = getSimpleRegionId(id, level);
						bindList(simpleId, level+1);
					}
				});
				
			}catch (Exception x) {
				MyLog.e("RegionListActivity->MyListViewAdapter->getView()" + x.getMessage());
			}

			return view;
		}

	}
}
