/*
 * Hosts the main screen: three tab labels over a ViewPager whose pages come from PageViewHome,
 * PageViewApp and PageViewSetting. onCreate calls setView first, which builds the tabs, pages and
 * pager and fills in only the home page. It then calls init, which registers the upload receiver
 * and starts two services by intent action. The other pages are filled in the first time the pager
 * selects them, guarded by the mIsInit flags. onDestroy undoes the running flags and the receiver,
 * then ends the process. The back key and the left title button both lead to a confirmation dialog
 * before finish.
 */
package com.braroria.jcz.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.net.UploadService;
import com.braroria.utils.MyMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Home
 * 
 */
public class HomeActivity extends Activity implements View.OnClickListener
{
	// 标签项目索引
	@SuppressWarnings("unused")
	private final int TAB_ITEM_HOME = 0;
	@SuppressWarnings("unused")
	private final int TAB_ITEM_APP = 1;
	@SuppressWarnings("unused")
	private final int TAB_ITEM_SETTING = 2;

	// 初始化结束
	private boolean mIsInitHome = false;
	// 标签
	private TextView mTabHome = null;
	// 标签对应视图
	private View mTabViewHome = null;
	// 页面
	private PageViewHome mPageViewHome = null;

	// 初始化结束
	private boolean mIsInitApp = false;
	// 标签
	private TextView mTabApp = null;
	// 标签对应视图
	private View mTabViewApp = null;
	// 页面
	private PageViewApp mPageViewApp = null;

	
	// 初始化结束
	private boolean mIsInitSetting = false;
	// 设置标签
	private TextView mTabSetting = null;
	// 设置标签对应视图
	private View mTabViewSetting = null;
	// 设置页面
	private PageViewSetting mPageViewSetting = null;

	// 页面布局Pager
	private ViewPager mViewPager = null;
	// 页面集合
	private List<View> mListViews = null;
	// 页面布局适配器
	private HomePagerAdapter mHomePagerAdapter = null;
	// 开启黑名单比对服务
	private boolean cmpSeveRunning = false;
	// 启动上传服务
	private boolean upldSevRunning = false;
	// 上传广播接收器
	private UploadBCRcver uploadBCRcver = null;
	
	/**
	 * Order matters: setView marks the home page initialised before init registers the receiver,
	 * whose broadcasts end in refreshHomeView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView();

		init();
	}
	
	@Override
	protected void onRestart() {
	// On return from another activity both pages are reloaded; each refresh is skipped unless that
	// page has already been initialised, so pages never opened stay untouched.
	refreshHomeView();
	refreshAppView();
	super.onRestart();
	}

	@Override
	protected void onDestroy() {
		try {
			// The flags are set only after startService returned without throwing, so a service is
			// stopped here only if this activity started it.
			if (cmpSeveRunning) {
				cmpSeveRunning = false;
				stopService(new Intent("com.braroria.service.BLACKLIST_COMPARE"));
			}

			if (upldSevRunning){
				// The upload thread is a static field of UploadService; it is told to stop before
				// the service is stopped, and skipped when it is null.
				if(UploadService.uploadThread != null)
					UploadService.uploadThread.stopUpload();
				
				upldSevRunning = false;
				stopService(new Intent("com.braroria.jcz.service.UPLOAD"));	
			}
		} catch (Exception e) {
			// A failure while stopping is logged, and the receiver is still unregistered below.
			Log.e("JCZ", e.getMessage());
		}
		// 反注册广播接收器
		if (uploadBCRcver != null) {
			// Pairs with the registration in init; the null check skips unregistering when no
			// receiver was registered.
			unregisterReceiver(uploadBCRcver);
			uploadBCRcver = null;
		}
		super.onDestroy();
		// System.exit ends the whole process after the activity is destroyed, taking all other
		// state in the process with it.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		// Back is consumed (returns true) and only shows the exit confirmation; the activity
		// closes only if the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isReturn = true;
			exitApp();
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}

		return isReturn;
	}

	@Override
	public void onClick(View v) {
		// Tab labels only move the pager; highlighting and first-time page setup happen in
		// PagerChangeListener.onPageSelected when the selection changes.
		switch (v.getId())
		{
			case R.id.tvPage1:
				mViewPager.setCurrentItem(TAB_ITEM_HOME);
				break;
			case R.id.tvPage2:
				mViewPager.setCurrentItem(TAB_ITEM_APP);
				break;
			case R.id.tvPage3:
				mViewPager.setCurrentItem(TAB_ITEM_SETTING);
				break;
			case R.id.buttonLeft:
				exitApp();
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化界面
	 */
	private void setView() {
		setContentView(R.layout.activity_home);

		// The right title button is hidden; the left one acts as exit through onClick.
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		// 实例化标签tab
		mTabHome = (TextView) findViewById(R.id.tvPage1);
		mTabViewHome = findViewById(R.id.vPage1);
		mTabHome.setOnClickListener(this);
		mTabApp = (TextView) findViewById(R.id.tvPage2);
		mTabViewApp = findViewById(R.id.vPage2);
		mTabApp.setOnClickListener(this);
		mTabSetting = (TextView) findViewById(R.id.tvPage3);
		mTabViewSetting = findViewById(R.id.vPage3);
		mTabSetting.setOnClickListener(this);

		// 生成各页面视图
		mListViews = new ArrayList<View>();
		// Pages are added in the order of the TAB_ITEM indexes (home 0, app 1, setting 2), which
		// onClick and onPageSelected rely on; getView only inflates each layout, and initView
		// fills it later.
		mPageViewHome = new PageViewHome(this);
		mListViews.add(mPageViewHome.getView());
		mPageViewApp = new PageViewApp(this);
		mListViews.add(mPageViewApp.getView());
		mPageViewSetting = new PageViewSetting(this);
		mListViews.add(mPageViewSetting.getView());
		// 实例化Pager适配器
		mHomePagerAdapter = new HomePagerAdapter();
		// 实例化Pager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The off-screen limit equals the page count (3), so the pager keeps every page attached
		// on either side of the current one.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mHomePagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		// 加载第一页
		mPageViewHome.initView();
		// Home is filled in here because the pager starts on item 0; the flag stops onPageSelected
		// from running its initView a second time.
		mIsInitHome = true;
		setTabItemState(mTabHome);
	}
	
	/**
	 * 注册广播接收器并启动后台服务
	 */
	private void init() {
		// 注册上传广播接收器
		if (uploadBCRcver == null) {
			// Registered only once; every broadcast with this action refreshes the home page.
			uploadBCRcver = new UploadBCRcver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("COM.HDTY.BC.UPLOAD");
			registerReceiver(uploadBCRcver, filter);
		}
		// 开启黑名单比对服务
		if (!cmpSeveRunning) {
			try {
				// The service is started by an implicit action; its "user" extra is name(id), e.g.
				// name abc and id 7 give "abc(7)". If startService throws, the flag stays false
				// and the user is told the blacklist app is missing.
				Intent intent = new Intent("com.braroria.service.BLACKLIST_COMPARE");
				// 向黑名单比对服务传入当前用户信息
				intent.putExtra("user", Settings.getUserName() 
						+ "(" + Settings.getUserId() + ")");
				startService(intent);
				cmpSeveRunning = true;
			} catch (Exception e) {
				Log.e("JCZ", e.getMessage());
				MyMsg.info(this, "您未安装黑名单应用");
			}
		}
		
		// 启动上传服务
		if (!upldSevRunning){
			try {
				// Same pattern for the upload service: the flag is set only after a successful
				// start, so onDestroy stops only what was started.
				startService(new Intent("com.braroria.jcz.service.UPLOAD"));
				upldSevRunning = true;
			} catch (Exception e) {
				Log.e("JCZ", e.getMessage());
				MyMsg.info(this, "上传服务启动失败,请退出后重新登录");	
			}
		}
	}

	private void exitApp() {
		// Confirming calls finish, which leads to onDestroy stopping the services and exiting the
		// process; cancelling leaves everything running.
		MyMsg.confirm(HomeActivity.this,
				"确定要退出吗？",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}
	
	/**
	 * 刷新首页
	 */
	private void refreshHomeView(){
		// Skipped until the home page is initialised, because refreshView writes to views that
		// initView looks up.
		if (mPageViewHome != null && mIsInitHome){
			mPageViewHome.refreshView();
		}
	}
	
	/**
	 * 刷新应用界面
	 */
	private void refreshAppView(){
		// Same guard for the app page, whose grid is only assigned inside PageViewApp.initView.
		if (mPageViewApp != null
				&& mIsInitApp){
			mPageViewApp.refreshGridView();
		}
	}

	/**
	 * 设置标签项目状态
	 * @param v
	 */
	private void setTabItemState(TextView v) {
		// All six views are cleared first, so only the tab matching the given id and its indicator
		// view end up selected; an unknown id leaves every tab cleared.
		mTabHome.setSelected(false);
		mTabViewHome.setSelected(false);
		mTabApp.setSelected(false);
		mTabViewApp.setSelected(false);
		mTabSetting.setSelected(false);
		mTabViewSetting.setSelected(false);
		switch (v.getId())
		{
			case R.id.tvPage1:
				mTabHome.setSelected(true);
				mTabViewHome.setSelected(true);
				break;
			case R.id.tvPage2:
				mTabApp.setSelected(true);
				mTabViewApp.setSelected(true);
				break;
			case R.id.tvPage3:
				mTabSetting.setSelected(true);
				mTabViewSetting.setSelected(true);
				break;
			default:
				break;
		}
	}

	/**
	 * 页面渲染类
	 */
	class HomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count comes from mListViews, which setView fills with the three page views.
			return mListViews.size();
		}

		/**
		 * Uses the View-based PagerAdapter callbacks: each page view is added to the pager and
		 * returned as its own key, and isViewFromObject compares that key by identity.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * The view to remove is looked up again by position rather than taken from the view
		 * argument.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return (view == obj);
		}
	}

	/**
	 * 页面转变时的监听器
	 */
	class PagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Maps the position to its tab, highlights it, and runs that page's initView only on
			// the first visit; a position outside 0 to 2 does nothing.
			if (position == TAB_ITEM_HOME) {
				setTabItemState(mTabHome);
				if (!mIsInitHome) {
					mPageViewHome.initView();
					mIsInitHome = true;
				}
			} else if (TAB_ITEM_APP == position) {
				setTabItemState(mTabApp);
				if (!mIsInitApp) {
					mPageViewApp.initView();
					mIsInitApp = true;
				}
			} else if (TAB_ITEM_SETTING == position) {
				setTabItemState(mTabSetting);
				if (!mIsInitSetting) {
					mPageViewSetting.initView();
					mIsInitSetting = true;
				}
			}
		}

		/**
		 * Scroll progress is ignored; tab state changes only in onPageSelected.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 上传广播接收器
	 */
	class UploadBCRcver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the upload action is handled, and it only refreshes the home page tips; the
			// intent's extras are not read.
			if(action.equals("COM.HDTY.BC.UPLOAD")){
				refreshHomeView();
			}
		}
		
	}
	
}
