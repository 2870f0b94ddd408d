/*
 * A ViewPager whose swiping one flag turns off. While the flag is false the pager neither handles
 * nor intercepts touches, so they go to the views inside the page.
 */
package com.jalretra.uci.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gauge pager. Paging by swipe can be switched off while a chart inside a page takes the
 * touches (pan), and on again after.
 */
public class CustomViewPager extends ViewPager {

	private static final String TAG = "CustomViewPager";

	private boolean isPagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean isPagingEnabled) {
		this.isPagingEnabled = isPagingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The && skips the superclass when paging is off, so its drag tracking never starts and
		// returning false leaves the gesture to the child.
		return isPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
