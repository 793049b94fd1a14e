/*
 * Draws one filled bar whose width is the view's inner width divided by the page count, with its
 * left edge at (current page + swipe offset) bar widths. The pager feeds the position through this
 * view's page-change callbacks. onPageSelected moves the bar directly only when no swipe is
 * running, and every event is passed on to an optional listener. setCurrentItem uses the pager, so
 * a pager must be set first.
 */
package com.j265.yunnan.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a line under the part of its width that stands for the current page; the line follows the
 * pager while it is swiped.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * The last state from onPageScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
	 */
	private int mScrollState;
	private int mCurrentPage;
	/**
	 * How far, 0 to 1, the pager has moved from mCurrentPage toward the next page.
	 */
	private float mPositionOffset;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF1E88E5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// An empty adapter draws nothing, which also avoids a division by zero below.
		if (count == 0) {
			return;
		}
		// Example: a 300 px inner width and 3 pages give 100 px; at page 1 with offset 0.5 the bar
		// starts 150 px right of the left padding.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (1f * count);
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	/**
	 * The home pages call this again with the same pager each time they give it a new adapter.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Takes the pager's single listener slot, replacing any earlier one.
		mViewPager.setOnPageChangeListener(this);
		// Syncs to the pager's page at once and clears any swipe offset, rather than waiting for a
		// scroll event.
		mCurrentPage = mViewPager.getCurrentItem();
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While swiping, onPageScrolled places the line.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
