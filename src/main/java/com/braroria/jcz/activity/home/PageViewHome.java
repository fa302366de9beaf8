/*
 * Builds the first pager page, which holds a company panel and an investigation-record panel, each
 * with a tip text. getView inflates the layout and creates the Handler. initView then posts a task
 * that finds the views, wires the shared click listener, swaps the wait panel for the body and
 * calls refreshView. HomeActivity also calls refreshView on restart and on upload broadcasts. The
 * company settings button opens SettingsActivity with no check; every other click must pass
 * Home.validate first.
 */
package com.braroria.jcz.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.car.CarListActivity;
import com.braroria.jcz.activity.settings.SettingsActivity;
import com.braroria.jcz.impls.Home;
import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyImageView;

/**
 * 首页
 * 
 */
public class PageViewHome extends View {

	// 批量上传请求码
	public static final int REQ_CODE_BATCH_UPLOAD = 1;

	/**
	 * The click listener casts this context to Activity, so the page must be built with an
	 * Activity context.
	 */
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;

	// 调查记录图像
	private MyImageView mInvestigateIcon;
	// 调查记录管理按钮
	private Button mInvestigateManage;
	// 调查记录提示
	private TextView mInvestigateTip;
	// 公司图片
	private MyImageView mCompanyIcon;
	// 公司信息按钮
	private Button mCompanySetting;
	// 公司信息提示
	private TextView mCompanyTip;

	public PageViewHome(Context context) {
		super(context);

		mContext = context;
	}

	public PageViewHome(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public PageViewHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	/**
	 * 加载视图
	 * 
	 * @return
	 */
	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(
				R.layout.activity_home_page_home, null);
		mHandler = new Handler();
		return mLayout;
	}

	/**
	 * 初始化控件并刷新数据
	 */
	public void initView() {
		// Posted to the handler, so the lookups happen on a later turn of its loop; refreshView
		// needs the tip views this task assigns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 公司图标
				mCompanyIcon = (MyImageView) mLayout
						.findViewById(R.id.imgCompany);
				// 公司信息设置
				mCompanySetting = (Button) mLayout
						.findViewById(R.id.btnManageCompany);
				mCompanyTip = (TextView) mLayout.findViewById(R.id.tvTipCompany);

				// The icons register through MyImageView.setOnClickIntent and the buttons through
				// setOnClickListener; all four share mOnClickListener, which tells them apart by
				// id.
				mCompanyIcon.setOnClickIntent(mOnClickListener);
				mCompanySetting.setOnClickListener(mOnClickListener);

				// 调查记录图标
				mInvestigateIcon = (MyImageView) mLayout
						.findViewById(R.id.imgInvestigate);
				// 管理按钮
				mInvestigateManage = (Button) mLayout
						.findViewById(R.id.btnManageInvestigate);
				// 提示
				mInvestigateTip = (TextView) mLayout
						.findViewById(R.id.tvTipInvestigate);

				mInvestigateIcon.setOnClickIntent(mOnClickListener);
				mInvestigateManage.setOnClickListener(mOnClickListener);

				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.svBody).setVisibility(View.VISIBLE);

				refreshView();
			}
		});
	}

	public void showView() {
		// Both panels are made visible again on every refresh.
		mLayout.findViewById(R.id.rlInvestigate).setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.rlCompany).setVisibility(View.VISIBLE);

	}

	/**
	 * 刷新数据
	 */
	public void refreshView() {
		this.mCompanyTip.setText(Home.getCompangInfo(mContext));
		this.mInvestigateTip.setText(Home.getInvestigateInfo(mContext));

		// For the user id "admin" the manage button's text is replaced; other users keep the text
		// from the layout.
		if (Settings.getUserId().equals("admin")) {
			this.mInvestigateManage.setText("人员车辆信息");
		}

		this.showView();
	}

	/**
	 * 设置按钮点击事件
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!MyClickUtils.isFastDoubleClick()) {
				int viewId = v.getId();
				Activity activity = (Activity) PageViewHome.this.mContext;
				// Only the company button skips validation. Every other view, including both
				// icons, must pass Home.validate, and of those only the investigate manage button
				// opens a screen.
				if (viewId == mCompanySetting.getId())// 参数配置
				{
					mContext.startActivity(new Intent(mContext,
							SettingsActivity.class));
				} else// 其他操作需先通过校验
				{
					if (!Home.validate(activity)) {
						MyMsg.toastS(activity, Home.getMsg());
						return;
					}

					if (viewId == mInvestigateManage.getId())// 管理
					{
						mContext.startActivity(new Intent(mContext,
								CarListActivity.class));
					}
				}
			}
		}
	};

}
