/*
 * Builds one TextView tab per pager page inside a LinearLayout strip, and the strip paints the
 * selection underline and dividers itself in onDraw. setViewPager creates the tabs from the
 * adapter's page titles. Title color and fitting must be set before that call, because they are
 * read only while the tabs are made. A page change redraws the strip and scrolls the selected tab
 * toward the left edge.
 */
package com.elmerio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager: a click selects the page, and the selected tab is
 * underlined in the colorizer's indicator color.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);

		int getBackgroundColor(int position);
	}

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private TabColorizer mColorizer;
	private int mTitleColor;
	private boolean mFittingChildren;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabStrip = new TabStrip(context);
		// The strip is the single child a HorizontalScrollView holds.
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		mColorizer = colorizer;
		// Redraws so the new colors show; the strip draws no indicator until both a colorizer and
		// a pager are set.
		mTabStrip.invalidate();
	}

	/**
	 * When set, the tabs share the whole width.
	 */
	public void setFittingChildren(boolean fitting) {
		mFittingChildren = fitting;
		// fillViewport stretches the strip to the scroll view's width, so weighted tabs can share
		// that width.
		setFillViewport(fitting);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Drops tabs from an earlier call, so calling this again rebuilds the tabs for the given
		// pager.
		mTabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(mTitleColor);
			// 12 dp converted to pixels: at a density of 2 the padding is 24 px.
			int padding = (int) (12 * density);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Fitting tabs get width 0 and weight 1, so each takes an equal share; otherwise each
			// tab wraps its title.
			LinearLayout.LayoutParams params = mFittingChildren
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mTabStrip.addView(tab, params);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabStrip.invalidate();
				// Scrolls the selected tab's left edge toward the view's left edge, as far as
				// scrolling allows.
				View tab = mTabStrip.getChildAt(position);
				if (tab != null) {
					smoothScrollTo(tab.getLeft(), 0);
				}
			}
		});
	}

	private class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this enables the underline and divider
			// drawing.
			setWillNotDraw(false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mViewPager == null || mColorizer == null || getChildCount() == 0) {
				return;
			}
			int selected = mViewPager.getCurrentItem();
			int height = getHeight();
			float density = getResources().getDisplayMetrics().density;
			for (int i = 0; i < getChildCount(); i++) {
				View tab = getChildAt(i);
				if (i == selected) {
					mPaint.setColor(mColorizer.getIndicatorColor(i));
					// The underline is 3 dp tall at the bottom edge: at density 2 it covers the
					// last 6 px.
					canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, mPaint);
				}
				if (i > 0) {
					mPaint.setColor(mColorizer.getDividerColor(i));
					// A 1 dp wide divider at each tab's left edge except the first, over the
					// middle half of the height: a height of 48 gives y from 12 to 36.
					canvas.drawRect(tab.getLeft(), height / 4f, tab.getLeft() + density, height * 3 / 4f, mPaint);
				}
			}
		}
	}
}
