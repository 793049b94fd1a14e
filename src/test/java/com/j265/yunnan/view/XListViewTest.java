/*
 * Drives XListView with a listener that counts refresh and load-more callbacks. newList builds the
 * list in a live activity and sets a three-item adapter twice. The tests check where the header
 * and footer sit, how footer taps load, and when synthetic touch drags trigger pull-to-refresh.
 * While loading or refreshing, a second callback is blocked until stopLoadMore or stopRefresh is
 * called.
 */
package com.j265.yunnan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.j265.yunnan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private final int[] calls = new int[2]; // refreshes, loads

    private XListView newList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity, null);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        // Fragments set an adapter again on view recreation: still one header and one footer.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c" }));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c" }));
        return list;
    }

    @Test
    public void itemsStartAtOneAndFooterTapLoadsOnceUntilStopped() {
        XListView list = newList();
        // SearchActivity reads the adapter at position-1; header and footer rows take no item clicks.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // The header takes position 0, so the first item sits at position 1.
        assertEquals("a", list.getItemAtPosition(1));
        assertFalse(list.getAdapter().isEnabled(0));
        // Position 4 is the footer: one header plus three items come before it.
        assertFalse(list.getAdapter().isEnabled(4));

        TextView hint = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.xlistview_footer_hint);
        // The footer hint stays hidden until pull-load is enabled.
        assertEquals(View.GONE, hint.getVisibility());
        list.setPullLoadEnable(true);
        assertEquals("点击加载更多", hint.getText().toString());
        hint.performClick();
        // The second tap comes while loading is still in progress, so the load count stays at 1.
        hint.performClick();
        assertEquals(1, calls[1]);
        assertEquals("正在加载...", hint.getText().toString());
        list.stopLoadMore();
        hint.performClick();
        assertEquals(2, calls[1]);
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        // With pull-load disabled, taps on the hint no longer load.
        hint.performClick();
        assertEquals(2, calls[1]);
    }

    @Test
    public void onlyALongPullRefreshesAndOnlyWhileEnabled() {
        XListView list = newList();
        // A 30 px pull does not refresh, while the 500 px pull below does.
        drag(list, 100, 130);
        assertEquals(0, calls[0]);
        drag(list, 100, 600);
        assertEquals(1, calls[0]);
        // A second pull while refreshing starts nothing; after stopRefresh it does.
        drag(list, 100, 600);
        assertEquals(1, calls[0]);
        list.stopRefresh();
        drag(list, 100, 600);
        assertEquals(2, calls[0]);
        list.stopRefresh();
        // With pull-refresh off, even a long pull triggers nothing.
        list.setPullRefreshEnable(false);
        drag(list, 100, 600);
        assertEquals(2, calls[0]);
    }

    /**
     * Sends DOWN at fromY, five MOVEs each a fifth of the way 10 ms apart, then UP at toY; for 100
     * to 600 the moves pass through 200, 300, 400, 500 and 600.
     */
    private void drag(XListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
