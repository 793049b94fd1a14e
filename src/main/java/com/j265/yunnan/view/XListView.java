/*
 * Turns downward drags at the top of the list into a growing header and fires onRefresh when the
 * drag is released past 60 dp. Reaching the footer row, by a tap or by scrolling to rest at the
 * end, fires onLoadMore. mPullRefreshing and mPullLoading keep each request from firing twice and
 * block a load during a refresh; the host clears them with stopRefresh and stopLoadMore. The
 * footer row is added on the first setAdapter call.
 */
package com.j265.yunnan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j265.yunnan.R;

/**
 * ListView with a pull-down refresh row as its first header and a load-more row as its last
 * footer. The header row is always there, so the adapter's items start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// The header follows the finger at this fraction of the drag.
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no drag is in progress; it is reset on up, cancel and any other action that is not
	 * down or move.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	// Pulling the header further than this starts a refresh.
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private TextView mFooterHint;
	/**
	 * The constructor sets this false, and it stays false until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Ensures the footer is added only once, however often setAdapter is called.
	 */
	private boolean mIsFooterReady = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 60 dp in pixels, so on a density-2 screen the refresh threshold is 120 px.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// isSelectable false: the header row cannot be clicked or selected, and it stays at
		// position 0.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled, with its hint hidden, until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Fragments set their adapter again when their view is recreated.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again also clears any running load and resets the hint text.
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setVisibleHeight(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time, time));
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, because negative heights mean MATCH_PARENT (-1) or WRAP_CONTENT (-2) to
		// LayoutParams.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Does nothing when load-more is off, a load is already running, or a refresh is running.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A row's own click handling may take the down event, so the first event seen starts the drag.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta steady while the list moves under the finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only while the top row is visible and the header is already open
			// or the finger moves down; an upward drag on an open header shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a 90 px downward move adds 90 / 1.8 = 50 px of header.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to its top so rows do not scroll while the header
				// stretches.
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			// Released past the threshold, the header settles at exactly the threshold height and
			// stays there until stopRefresh.
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				setVisibleHeight(mHeaderHeight);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setVisibleHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling down to the footer row loads more, as a tap on it does.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
