/*
 * Draws a grey label made of the hint plus a suffix at the left of the field, and pads the typed
 * text to start after it. Required fields also get a red asterisk. Only the two-argument
 * constructor reads these settings. The other constructors leave mHint null, so no label is drawn.
 * In detail mode, each draw turns off clicking and focus, making the field read-only.
 */
package com.braroria.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.braroria.jcz.R;

/**
 * 
 * @Description 自定义EditText，显示提示文字
 */
public class MyHintEditText extends EditText {

	// 提示文字
	private String mHint;
	// 后缀
	private String mSuffix;
	// 是否非空
	private boolean mIsNotNull;
	// 是否查看详情
	private boolean mIsDetail;
	
	/**
	 * Static, so all instances share them. They are set from the first instance drawn, and later
	 * fields with another text size reuse the same position and label size.
	 */
	private static float hintTextSize = -1.0f;
	private static int x = -1, y = -1;
	private static final int CLICK_ALL_CLICK = 1;
	private static final int CLICK_SHORT_CLICK = 2;
	private static final int CLICK_LONG_CLICK = 3;

	public MyHintEditText(Context context) {
		super(context);
	}
	
	public MyHintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyHintEditText);
		// A missing hint becomes empty, which suppresses the label.
		mHint = typedArray.getString(R.styleable.MyHintEditText_hint);
		if (null == mHint) {
			mHint = new String();
		}
		
		mSuffix = typedArray.getString(R.styleable.MyHintEditText_suffix);
		if (null == mSuffix) {
			mSuffix = "：";
		}
		mIsNotNull = typedArray.getBoolean(R.styleable.MyHintEditText_not_null, false);
		mIsDetail = typedArray.getBoolean(R.styleable.MyHintEditText_is_detail, false);
		
		typedArray.recycle();
	}
	
	public MyHintEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setIsDetail(boolean isDetail) {
		mIsDetail = isDetail;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (mHint != null && mHint.length() > 0) {
				// 提示文字
				String hintText = mHint + mSuffix;
				
				if (-1 == x) {
					x = 10;
				}
				
				if (-1 == y) {
					// With a text size of 20px, y becomes 30 and the label size 18.
					y = (int) (getTextSize() * 1.5);
				}
				
				if (-1.0f == hintTextSize) {
					hintTextSize = (float) (getTextSize() * 0.9);
				}
				
				Paint paint = new Paint();
				paint.setFakeBoldText(false); // 加粗
				paint.setAntiAlias(true); // 抗锯齿
				paint.setDither(true); // 防抖动
				paint.setTextSize(hintTextSize);
				
				if (mIsNotNull && !mIsDetail) {
					// 必填项显示红*
					paint.setColor(android.graphics.Color.RED);
					// Drawn at x 3, just left of the label at x 10.
					canvas.drawText("*", 3, y, paint);
				}
				
				paint.setColor(0xFF666666);
				canvas.drawText(hintText, x, y, paint);
				
				float margin = paint.measureText(hintText);
				// A label measuring 60px gives a left padding of (int) 68.5, which is 68.
				setPadding((int)(margin + 8.5), 2, 5, 2);
				
				if (mIsDetail) {
					disableClick(CLICK_ALL_CLICK);
					setFocusable(false);
				} else {
					// An editable field that is not focusable loses only long-click, and short
					// clicks still work.
					if (!isFocusable()) {
						disableClick(CLICK_LONG_CLICK);
					}
				}
			}
		} finally {
			// In finally, so the normal text is still drawn even if drawing the label throws.
			super.onDraw(canvas);
		}
	}
	
	/**
	 * 
	 * @Description 设置EditText可点击、可长按点击的属性（默认为false）
	 */
    private void disableClick(int clickType) {
        if (CLICK_ALL_CLICK == clickType) {
        	setClickable(false);
        	setLongClickable(false);
        } else if (CLICK_SHORT_CLICK == clickType) {
        	setClickable(false);
        } else if (CLICK_LONG_CLICK == clickType) {
        	setLongClickable(false);
        }
    }
}
