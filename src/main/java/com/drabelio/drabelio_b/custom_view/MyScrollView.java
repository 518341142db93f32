/*
 * A ScrollView with a lock flag that is set through setIs_intercept; it starts unlocked and then
 * behaves like a plain ScrollView.
 */
package com.drabelio.drabelio_b.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可锁定的ScrollView: is_intercept为true时拦截触摸事件, 子控件收不到点击(表单不可编辑), 仍可滚动
 */
public class MyScrollView extends ScrollView {
	private boolean is_intercept = false;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIs_intercept(boolean is_intercept) {
		this.is_intercept = is_intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes every touch away from the children, so taps and typing never reach
		// them, while the ScrollView itself still gets the events it needs to scroll.
		if (is_intercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
