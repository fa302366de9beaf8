/*
 * Builds the application grid page shown in the home pager. getView inflates the layout and
 * creates the Handler, so it must run before initView. initView waits 300 ms, then finds the grid,
 * fills it and swaps the wait panel for the body. refreshGridView reloads the grid from
 * AppListProvider.getGridAppInfos. A click on an item is dropped when MyClickUtils reports a fast
 * double click and blocked when Home.validate fails. Otherwise it is dispatched on the item's
 * order id to an activity, started by class or by implicit action.
 */
package com.braroria.jcz.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.car.CarListActivity;
import com.braroria.jcz.common.AppListProvider;
import com.braroria.jcz.impls.Home;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.AppInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;

import java.util.List;

/**
 * 应用列表
 * 
 */
public class PageViewApp extends View {

	/**
	 * Clicks cast this context to Activity, so the page must be built with an Activity context.
	 */
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;
	private GridView mAppGrid = null;
	private List<AppInfo> mAppGridData;
	private MyGridViewAdapter mAppGridAdapter;

	public PageViewApp(Context context) {
		super(context);

		mContext = context;
	}

	public PageViewApp(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public PageViewApp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	/**
	 * 加载视图
	 * 
	 * @return
	 */
	@SuppressLint("InflateParams")
	public View getView() {
		// Each call returns a newly inflated layout; the Handler made here is the one initView
		// posts to.
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(
				R.layout.activity_home_page_app, null);
		mHandler = new Handler();
		return mLayout;
	}

	/**
	 * 延迟初始化应用网格
	 */
	public void initView() {
		// refreshGridView depends on mAppGrid, which is only set inside this task once the 300 ms
		// delay has passed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAppGrid = (GridView) mLayout.findViewById(R.id.grid);
				refreshGridView();
				mAppGrid.setOnItemClickListener(mItemClickListener);
				// The wait panel is hidden and the body shown only after the grid has its adapter
				// and click listener.
				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.llBody).setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	/**
	 * 刷新应用GridView
	 */
	public void refreshGridView(){
		// Each refresh reads a new list and installs a new adapter, so positions used by getView
		// and by clicks always index the same list.
		mAppGridData = AppListProvider.getGridAppInfos(mContext);
		mAppGridAdapter = new MyGridViewAdapter();
		mAppGrid.setAdapter(mAppGridAdapter);
	}
	
	/**
	 * GridView项目点击监听器
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (!MyClickUtils.isFastDoubleClick()) {
				Activity activity = (Activity) PageViewApp.this.mContext;
				// Home.validate gates every module; on failure its message is shown as a short
				// toast and nothing starts.
				if (!Home.validate(activity)) {
					MyMsg.toastS(activity, Home.getMsg());
					return;
				}

				// Dispatch uses the item's order id, not its grid position; Register and
				// Investigate_Info both open CarListActivity, and an id matching no constant does
				// nothing.
				int orderId = mAppGridData.get(position).getOrderId();
				if (orderId == AppListProvider.Module_Register || orderId == AppListProvider.Module_Investigate_Info) {
					addPersonAndCar();
				} else if (orderId == AppListProvider.Module_Blacklist) {
					toBlacklist();
				} else if (orderId == AppListProvider.Module_Query_All){
					queryBlacklist();
				} else if (orderId == AppListProvider.Module_Check_Write){
					checkManual();
				} else if (orderId == AppListProvider.Module_Check_Card){
					checkIdCard();
				} else if (orderId == AppListProvider.Module_Alarm_Info){
					toAlarmList();
				} else if (orderId == AppListProvider.Module_Check_Info){
					toCheckRecords();
				} else if (orderId == AppListProvider.Module_Person_Check){
					checkPerson();
				}
			}

		}

		
		/**
		 * 添加车辆人员
		 */
		private void addPersonAndCar() {
			mContext.startActivity(new Intent(mContext,
					CarListActivity.class));
		}

		/**
		 * 转到黑名单比对应用
		 */
		private void toBlacklist() {
			try{
				// Implicit actions target other installed apps; if none handles the action,
				// startActivity throws and the catch shows an error with the exception message.
				Intent intent = new Intent("com.braroria.action.BLACKLIST");
				mContext.startActivity(intent);  
			}catch(Exception x){
				MyMsg.error(mContext, "未安装黑名单", x.getMessage());
			}
		}
		
		/**
		 * 手动录入身份证查黑
		 */
		private void checkManual() {
			try{
				Intent intent = new Intent("com.braroria.action.BLACKLIST_QUERY");
				// The manual check sends blackListId "Check" with compare, save and user extras;
				// queryBlacklist uses the same action with "All" and no other extras.
				intent.putExtra("blackListId", "Check");
				intent.putExtra("compare", true);
				intent.putExtra("save", this.isSaveCheckRecords());
				intent.putExtra("user", this.getCheckUser());
				mContext.startActivity(intent); 
			}catch(Exception x){
				MyMsg.error(mContext, "未安装黑名单", x.getMessage());
			}
		}
		
		
		/**
		 * 二代证黑名单查验
		 */
		private void checkIdCard() {
			try{
				Intent intent = new Intent("com.braroria.action.CVR");
				intent.putExtra("compare", true);
				// 是否保存核验记录
				intent.putExtra("save", this.isSaveCheckRecords());
				// 当前核验者
				intent.putExtra("user", this.getCheckUser());
				mContext.startActivity(intent); 
			}catch(Exception x){
				MyMsg.error(mContext, "未安装二代证读卡器", x.getMessage());
			}
		}
		
		
		/**
		 * 人证核验
		 */
		private void checkPerson() {
			try{
				Intent intent = new Intent("com.braroria.action.personcheck");
				intent.putExtra("compare", true);
				// 是否保存核验记录
				intent.putExtra("save", this.isSaveCheckRecords());
				// 当前核验者
				intent.putExtra("user", this.getCheckUser());
				mContext.startActivity(intent); 
			}catch(Exception x){
				MyMsg.error(mContext, "未安装人证核验", x.getMessage());
			}
		}
		
		
		/**
		 * 转到黑名单报警列表
		 */
		private void toAlarmList(){
			try{
				Intent intent = new Intent("com.braroria.action.BLACKLIST_ALARM");  
				intent.putExtra("user", this.getCheckUser());
				mContext.startActivity(intent);  
			}catch(Exception x){
				MyMsg.error(mContext, "未安装黑名单", x.getMessage());
			}
		}
		
		/**
		 * 转至核验记录应用
		 */
		private void toCheckRecords(){
			try{
				Intent intent = new Intent("com.braroria.action.BLACKLIST_CHECK");  
				intent.putExtra("user", this.getCheckUser());
				mContext.startActivity(intent);   
			}catch(Exception x){
				MyMsg.error(mContext, "未安装黑名单", x.getMessage());
			}
		}
		
		/**
		 * 查询黑名单
		 */
		private void queryBlacklist(){
			try{
				Intent intent = new Intent("com.braroria.action.BLACKLIST_QUERY");
				intent.putExtra("blackListId", "All");
                mContext.startActivity(intent);   
			}catch(Exception x){
				MyMsg.error(mContext, "未安装黑名单", x.getMessage());
			}
		}
		/**
		 * 是否保存核验记录
		 * @return
		 */
		private boolean isSaveCheckRecords(){
			// Saving is on only when the setting is exactly the string "1"; any other value gives
			// false.
			return Settings.getSaveCheck().equals("1");
		}
		
		/**
		 * 获取校验黑名单用户信息
		 * @return
		 */
		private String getCheckUser(){
			// Name and id form name(id), e.g. name abc and id 7 give "abc(7)", the same format
			// HomeActivity passes to the compare service.
			return String.format("%s(%s)", Settings.getUserName(), Settings.getUserId());
		}
	};

	/**
	 * GridView Adapter
	 */
	private final class MyGridViewAdapter extends BaseAdapter {

		public MyGridViewAdapter() {
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item layout. Its icon comes from the item's image name
			// through AppListProvider.getImageId, and its title from the app name.
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.activity_home_page_app_grid_item, null);
			ImageView img = (ImageView) layout.findViewById(R.id.imgItem);
			TextView title = (TextView) layout.findViewById(R.id.tvTitle);
			img.setImageResource(AppListProvider.getImageId(mAppGridData.get(
					position).getImgName()));
			title.setText(mAppGridData.get(position).getAppName());
			return layout;
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the item id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mAppGridData.get(position);
		}

		@Override
		public int getCount() {
			// Counts the list set by the most recent refreshGridView.
			return mAppGridData.size();
		}
	}

}
