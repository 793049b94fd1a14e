/*
 * A Gallery that advances its selection by one item every 8000 ms, wrapping from the last item
 * back to the first, and turns each fling into a single step. A Timer thread only posts a message,
 * and nextHandler then changes the selection. init_view() restarts the timer and is called from
 * each constructor, from setAdapter() and on reattach. Detaching cancels the timer.
 */
package com.j265.yunnan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends Gallery {
	
	/**
	 * Static, so stopAll() can cancel the timers of every instance; a view is removed when it is
	 * detached from its window.
	 */
	private static List<BannerView> list = new ArrayList<BannerView>();
	private Timer ad_timer;
	
	public BannerView(Context context) {
		super(context);
		init_view();
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_view();
	}
	
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_view();
	}
	
	private void addAD(BannerView ad) {
		if (!list.contains(ad)) {
			list.add(ad);
		}
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		init_view();
	}
	
	/**
	 * stop() comes first so a second call, as made by setAdapter, leaves only one timer running.
	 */
	private void init_view() {
		stop();
		addAD(this);
		start_timer();
	}
	public void start_timer() {
		ad_timer = new Timer();      
        // The first tick comes at once (delay 0) and later ticks follow at a fixed 8000 ms rate.
        // The tick runs on the Timer thread, so it only sends a message instead of touching the
        // view.
        ad_timer.scheduleAtFixedRate(new TimerTask(){    
            public void run() {    
            	nextHandler.sendMessage(new Message());
            }    
        }, 0, 8000);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
        // A finger moving right (e2 ahead of e1 in x) counts as "left" and becomes
        // KEYCODE_DPAD_LEFT. So any fling, whatever its speed, moves exactly one item.
        if(isScrollingLeft(e1, e2)){  //检查是否往左滑动
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        }else{
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        this.onKeyDown(kEvent, null);   //触发左右按键事件
		return true;
	}
	
	public void stop() {
		if (ad_timer != null) {
			ad_timer.cancel();
			ad_timer = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view put back on screen advances again.
		if (ad_timer == null) {
			init_view();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
		list.remove(this);
	}

	private final Handler nextHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With 5 items and position 4 selected, select_id is 5, which equals getCount(), so
			// the selection wraps to 0.
			int select_id = getSelectedItemPosition()+1;
			setSelection(select_id == getCount() ? 0 : select_id);
		}
	};
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	/**
	 * Only cancels; views stay in the list, and a view that is reattached later starts a new
	 * timer.
	 */
	public static void stopAll() {
		for (BannerView ad : list)
			ad.stop();
	}
}
