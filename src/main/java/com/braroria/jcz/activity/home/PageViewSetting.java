/*
 * Shows a settings page as a grid of entries and opens a different screen depending on which entry
 * is tapped. getView inflates the page layout and creates the Handler. initView then waits 300 ms
 * on that Handler before it loads the entries from AppListProvider.getSettingInfos, attaches the
 * adapter and click listener, and replaces the waiting panel with the body. getView must therefore
 * run before initView, and the context passed in must be an Activity, because the click listener
 * casts it to one.
 */
package com.braroria.jcz.activity.home;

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
import com.braroria.jcz.activity.AboutActivity;
import com.braroria.jcz.activity.SysInfoActivity;
import com.braroria.jcz.activity.settings.BackupActivity;
import com.braroria.jcz.activity.settings.LogActivity;
import com.braroria.jcz.activity.settings.SettingsActivity;
import com.braroria.jcz.common.AppListProvider;
import com.braroria.jcz.impls.Home;
import com.braroria.jcz.models.AppInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;

import java.util.List;

public class PageViewSetting extends View
{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;
	private GridView mAppGrid;
	private List<AppInfo> mAppGridData;
	private MyGridViewAdapter mAppGridAdapter;
	/**
	 * Fast double taps are dropped. Order ids 16, 15 and 10 open their screens with no further
	 * check. Any other id first goes through Home.validate; if that fails, the message from
	 * Home.getMsg() is shown as a toast and nothing opens. Only then are ids 11, 13 and 14
	 * matched. For example, id 15 opens SysInfoActivity with type 2 at once, while id 14 opens
	 * SysInfoActivity with type 1 only after validation passes.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (MyClickUtils.isFastDoubleClick()) 
				return;
			int orderId = mAppGridData.get(position).getOrderId();
			// This cast requires that the view was built with an Activity context.
			Activity activity = (Activity) mContext;
			Intent intent;

			if (orderId == 16/*关于*/) 
			{
				activity.startActivity(new Intent(mContext, AboutActivity.class));
			}
			else if (orderId == 15) 
			{
				intent = new Intent(activity, SysInfoActivity.class);
				intent.putExtra("type", 2);
				activity.startActivity(intent);
			}
			else if (orderId == 10) 
			{
				activity.startActivity(new Intent(mContext, SettingsActivity.class));
			}
			else if (!Home.validate(mContext)) { // 验证
				MyMsg.toastS(mContext, Home.getMsg());
			} 
			else if (orderId == 11/*数据备份*/) 
			{
				activity.startActivity(new Intent(mContext, BackupActivity.class));
			}
			else if (orderId == 13/*运行日志*/) 
			{
				activity.startActivity(new Intent(mContext, LogActivity.class));
			}
			else if (orderId == 14) 
			{
				intent = new Intent(mContext, SysInfoActivity.class);
				intent.putExtra("type", 1);
				activity.startActivity(intent);
			}
		}
	};
	
	public PageViewSetting(Context context) 
	{
		super(context);
		this.mContext = context;
	}
	
	public PageViewSetting(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.mContext = context;
	}
	
	public PageViewSetting(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * The layout is inflated with no parent, and the Handler binds to the calling thread; initView
	 * relies on both the Handler and mLayout created here.
	 */
	public View getView()
	{
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_setting, null);
		mHandler = new Handler();
		return mLayout;
	}

	public void initView()
	{
		// The delayed Runnable runs on the Handler's thread. mAppGridData is assigned only inside
		// it, so the adapter and click listener depend on this having run.
		mHandler.postDelayed(new Runnable()
		{
			// this will be executed in ui thread
			public void run() 
			{
				// 创建功能视图
				mAppGrid = (GridView) mLayout.findViewById(R.id.grid);
				mAppGridData = AppListProvider.getSettingInfos(mContext);
				mAppGridAdapter = new MyGridViewAdapter();
				mAppGrid.setAdapter(mAppGridAdapter);
				mAppGrid.setOnItemClickListener(mItemClickListener);
				// The wait panel is hidden only after the grid has its adapter.
				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.llBody).setVisibility(View.VISIBLE);
			}
		}, 300);
	}
	
	/**
	 * Reads the enclosing mAppGridData directly, so each position is an index into that list.
	 */
	private final class MyGridViewAdapter extends BaseAdapter 
	{
		public MyGridViewAdapter() 
		{
		}

		public int getCount() 
		{
			return mAppGridData.size();
		}

		public Object getItem(int position) 
		{
			return mAppGridData.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// convertView is ignored, so every call inflates a new item layout.
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_home_page_setting_grid_item, null);

			ImageView img = (ImageView) layout.findViewById(R.id.imgItem);
			TextView title = (TextView) layout.findViewById(R.id.tvTitle);

			// The image resource id is looked up from the entry's image name through
			// AppListProvider.
			img.setImageResource(AppListProvider.getImageId(mAppGridData.get(position).getImgName()));
			title.setText(mAppGridData.get(position).getAppName());

			return layout;
		}
	}
}
