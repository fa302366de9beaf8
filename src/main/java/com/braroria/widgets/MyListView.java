/*
 * ListView with a pull-down refresh header and a load-more footer, driven by a small state machine
 * in onTouchEvent. A touch at the top of the list records a start point. Movement divided by RATIO
 * becomes the header's top padding and moves the state among done, pull, release and refreshing,
 * and changeHeaderViewByState redraws the arrow, spinner and tip for each state. Letting go in
 * release state calls the listener's onRefresh, and the owner must call onRefreshComplete to hide
 * the header again. startProgressDialog and finishProgressDialog bracket a load and block both
 * gestures meanwhile.
 */
package com.braroria.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyProgressDlg;

/**
 * 
 * @Description 自定义ListView：下拉刷新、底部“加载更多”按钮、加载时显示进度对话框。
 *              列表有且仅有一个表头（下拉刷新视图），表头和表尾都不能作为列表项点击。
 */
public class MyListView extends ListView {

	// 下拉状态
	private static final int STATE_DONE = 0; // 完成（表头隐藏）
	/**
	 * Dragging moves the state between done, pull and release; refreshing is entered only on
	 * release and left only through onRefreshComplete.
	 */
	private static final int STATE_PULL_TO_REFRESH = 1; // 下拉中，未达到刷新距离
	private static final int STATE_RELEASE_TO_REFRESH = 2; // 已达到刷新距离，松开即刷新
	private static final int STATE_REFRESHING = 3; // 正在刷新

	// 手指移动距离与表头下拉距离的比例
	private static final int RATIO = 3;

	private LayoutInflater mInflater;
	// 表头（下拉刷新）
	private View mHeadView;
	/**
	 * The arrow, spinner and two texts inside the header are found once here and restyled by
	 * changeHeaderViewByState.
	 */
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * Serves both as the hidden offset (padding of minus this height) and as the pull distance
	 * needed to reach release state.
	 */
	private int mHeadContentHeight;
	// 表尾（加载更多）
	private View mFootView;
	private Button mLoadMoreButton;

	private int mState = STATE_DONE;
	// 是否已记录下拉起点
	private boolean mIsRecored = false;
	/**
	 * Finger Y when recording began; mIsRecored limits it to one value per gesture.
	 */
	private int mStartY;

	/**
	 * True between startProgressDialog and finishProgressDialog; it blocks load-more and pulling.
	 */
	private boolean mIsLoading = false;
	private MyProgressDlg mProgressDlg = null;

	/**
	 * Target for bindList; one is created on the main looper if none was supplied.
	 */
	private Handler mHandler = null;
	private OnUpdateListListener mListener = null;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 列表更新监听接口
	 */
	public interface OnUpdateListListener {
		// 下拉刷新
		void onRefresh();

		// 加载更多
		void onLoadMore();

		// 绑定数据（在主线程中执行）
		void onBindList(int operFlag, int rownum);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);

		// 表头
		mHeadView = mInflater.inflate(R.layout.list_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured before any layout so the header can be hidden by its own height from the start.
		measureView(mHeadView);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		// Falls back to 60 dp when measurement yields zero, for example 180 px at density 3.
		if (mHeadContentHeight <= 0) {
			// 无法测量时按60dp计算
			mHeadContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		}
		// Added as not selectable, so the header is adapter position 0 and data rows start at 1.
		addHeaderView(mHeadView, null, false);

		// 表尾
		mFootView = mInflater.inflate(R.layout.list_loadmore, this, false);
		mLoadMoreButton = (Button) mFootView.findViewById(R.id.loadMoreButton);
		mLoadMoreButton.setText("加载更多");
		mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		// Also not selectable; only its button reacts, through onLoadMore.
		addFooterView(mFootView, null, false);

		mState = STATE_DONE;
		// Starting in done state pads the header up by its full height, which keeps it out of
		// sight.
		changeHeaderViewByState();
	}

	/**
	 * 设置适配器及用于通知主线程绑定数据的Handler
	 */
	public void setAdapter(BaseAdapter adapter, Handler handler) {
		// A null handler is allowed; bindList then creates one on the main looper.
		mHandler = handler;
		super.setAdapter(adapter);
	}

	/**
	 * 设置列表更新监听
	 */
	public void setonRefreshListener(OnUpdateListListener listener) {
		mListener = listener;
	}

	/**
	 * 通知主线程绑定列表数据
	 * 
	 * @param data 包含operFlag（操作标识）、rownum（处理行数）
	 */
	public void bindList(Bundle data) {
		// Missing keys read as 0.
		final int operFlag = data.getInt("operFlag");
		final int rownum = data.getInt("rownum");
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		// Always posted, even from the main thread, so onBindList runs on a later turn of the
		// handler's loop.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onBindList(operFlag, rownum);
				}
			}
		});
	}

	/**
	 * 刷新完成，隐藏表头并更新最近刷新时间
	 */
	public void onRefreshComplete() {
		mState = STATE_DONE;
		// Stamps the completion time and then hides the header.
		mLastUpdatedTextView.setText("最近更新：" + MyDateTime.getNowLong());
		changeHeaderViewByState();
	}

	/**
	 * 显示进度对话框
	 */
	public void startProgressDialog() {
		mIsLoading = true;
		mLoadMoreButton.setEnabled(false);
		mLoadMoreButton.setText("正在加载...");
		// The dialog is built once and reused by later loads.
		if (mProgressDlg == null) {
			mProgressDlg = new MyProgressDlg(getContext(), "正在加载...");
		}
		mProgressDlg.show();
	}

	/**
	 * 关闭进度对话框
	 */
	public void finishProgressDialog() {
		mIsLoading = false;
		mLoadMoreButton.setEnabled(true);
		mLoadMoreButton.setText("加载更多");
		if (mProgressDlg != null) {
			mProgressDlg.close();
		}
	}

	private void onRefresh() {
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void onLoadMore() {
		// Ignored while a load is running, so repeated taps cannot start a second load.
		if (mListener != null && !mIsLoading) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch while the header row is the first visible row can start a pull.
			if (getFirstVisiblePosition() == 0 && !mIsRecored) {
				mIsRecored = true;
				mStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began mid-list starts recording once it scrolls to the top, measuring
			// from that point.
			if (!mIsRecored && getFirstVisiblePosition() == 0) {
				mIsRecored = true;
				mStartY = tempY;
			}
			// Pulling is ignored while refreshing or loading.
			if (mState != STATE_REFRESHING && mIsRecored && !mIsLoading) {
				// Example: a start of 100 and a finger at 400 give a distance of 100. With a 180
				// px header the state is pull and the padding is -80, so 100 px of header show.
				int distance = (tempY - mStartY) / RATIO;
				if (mState == STATE_DONE) {
					if (distance > 0) {
						mState = STATE_PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (mState == STATE_PULL_TO_REFRESH) {
					// Keeps the header as the first visible row while it is dragged.
					setSelection(0);
					// Reaching the full header height switches to release, and moving back to or
					// above the start cancels the pull.
					if (distance >= mHeadContentHeight) {
						mState = STATE_RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (distance <= 0) {
						mState = STATE_DONE;
						changeHeaderViewByState();
					}
				} else if (mState == STATE_RELEASE_TO_REFRESH) {
					setSelection(0);
					if (distance <= 0) {
						mState = STATE_DONE;
						changeHeaderViewByState();
					} else if (distance < mHeadContentHeight) {
						mState = STATE_PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				// 表头随手指下拉
				if (mState == STATE_PULL_TO_REFRESH || mState == STATE_RELEASE_TO_REFRESH) {
					mHeadView.setPadding(0, distance - mHeadContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go before the threshold snaps the header back.
			if (mState == STATE_PULL_TO_REFRESH) {
				mState = STATE_DONE;
				changeHeaderViewByState();
			} else if (mState == STATE_RELEASE_TO_REFRESH) {
				// Only a real ACTION_UP refreshes; CANCEL drops back to done.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mState = STATE_REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				} else {
					mState = STATE_DONE;
					changeHeaderViewByState();
				}
			}
			// Every gesture end clears the record, so the next gesture measures from a fresh
			// start.
			mIsRecored = false;
			break;
		default:
			break;
		}
		// The event always reaches ListView as well, so scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 根据状态改变表头显示
	 */
	private void changeHeaderViewByState() {
		boolean refreshing = mState == STATE_REFRESHING;
		mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mArrowImageView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// The arrow turns over only in release state.
		mArrowImageView.setRotation(mState == STATE_RELEASE_TO_REFRESH ? 180 : 0);
		if (refreshing) {
			mTipsTextView.setText("正在刷新...");
			// Zero padding shows the whole header while refreshing.
			mHeadView.setPadding(0, 0, 0, 0);
		} else if (mState == STATE_RELEASE_TO_REFRESH) {
			mTipsTextView.setText("松开刷新");
		} else {
			mTipsTextView.setText("下拉刷新");
		}
		// 完成时隐藏表头；下拉中的表头位置随手指变化（onTouchEvent）
		if (mState == STATE_DONE) {
			// Pull and release states leave the padding as onTouchEvent last set it.
			mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
		}
	}

	/**
	 * 测量表头高度
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so MATCH_PARENT or WRAP_CONTENT widths
		// stay unconstrained; only an exact width is enforced.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			// Without a fixed height, the header reports its natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
