/*
 * Replaces the pager so that while the view is disabled it neither intercepts nor handles touches,
 * so swiping cannot turn the page.
 */
package com.elmerio.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping stops while it is disabled.
 */
public class TabViewPager extends ViewPager {

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, the && skips the super call and returns false, so the touch is not
		// claimed by the pager.
		return isEnabled() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnabled() && super.onTouchEvent(event);
	}
}
