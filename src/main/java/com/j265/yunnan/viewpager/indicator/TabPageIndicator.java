/*
 * Mirrors a ViewPager as a horizontal strip of TextView tabs inside a scroll view. Attaching a
 * pager makes this view its page-change listener and rebuilds the tabs from the adapter. Taps and
 * page selections both go through setCurrentItem, which moves the pager, marks the matching tab
 * selected and scrolls it to the centre. Page events are passed on to the listener set through
 * setOnPageChangeListener, since this view takes the pager's own listener slot.
 * notifyDataSetChanged and setCurrentItem use the pager, so setViewPager must come first.
 */
package com.j265.yunnan.viewpager.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j265.yunnan.R;

/**
 * A row of tabs, one per page, titled by the adapter's getPageTitle. Tapping a tab shows its page;
 * the current page's tab is selected. Few tabs share the width, many tabs scroll.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * The scroll view's only child, holding one tab per page in adapter order.
	 */
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag set in notifyDataSetChanged is the page index.
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the tab row to the full width when the tabs are narrower than the
		// view, so the weight-1 tabs share that space; a wider row scrolls instead.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any listener already on the pager; use this view's setOnPageChangeListener to
		// keep receiving page events.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so old tab views and their selected state are dropped.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
			tab.setBackgroundResource(R.drawable.tab_indicator);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(mTabClickListener);
			// wrap_content width with weight 1: each tab keeps at least its text width and spare
			// width is split equally.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Reselects the tab for the pager's current page and scrolls to it.
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			final View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Brings the tab to the middle once it has been laid out.
				post(new Runnable() {
					@Override
					public void run() {
						// Example: a 100 px tab at left 400 in a 300 px view scrolls to 400 - (300
						// - 100) / 2 = 300, which centres it; smoothScrollTo clamps targets past
						// either end.
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab strip in step with swipes as well as taps.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
