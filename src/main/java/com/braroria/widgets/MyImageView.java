/*
 * ImageView that routes clicks through one internal listener installed at construction. That
 * listener forwards each click to the listener given to setOnClickIntent, passing the view itself;
 * with none set, a click does nothing.
 */
package com.braroria.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 
 * @Description 自定义ImageView，点击时回调设置的点击事件（参数为控件自身）
 */
public class MyImageView extends ImageView {

	// 点击事件
	private View.OnClickListener mOnClickIntent = null;

	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		// Installed on super, so a later setOnClickListener call replaces this dispatcher and the
		// setOnClickIntent listener stops firing.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickIntent != null) {
					mOnClickIntent.onClick(MyImageView.this);
				}
			}
		});
	}

	/**
	 * 设置点击事件
	 * 
	 * @param listener 点击时回调，参数为本控件
	 */
	public void setOnClickIntent(View.OnClickListener listener) {
		// May be replaced or set to null at any time, because the dispatcher reads it at click
		// time.
		mOnClickIntent = listener;
	}
}
