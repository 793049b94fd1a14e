/*
 * Drives MainActivity's channel, live and campaign tabs and the screens they open under
 * Robolectric, checking list contents, XListView paging, refresh and recovery from a failed load,
 * and the extras each started Intent carries. The tabs of one test share the MainActivity that tab
 * builds on first use. Background answers are awaited by polling through TestSupport.waitFor.
 * loadMore first advances the main looper past the screens' delayed loads, and failedLoadMore
 * makes one load fail by pointing http.proxyPort at a closed port.
 */
package com.j265.yunnan;

import static com.j265.yunnan.TestSupport.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j265.yunnan.adapter.GridViewWithHeaderBaseAdapter;
import com.j265.yunnan.data.SearchHistoryService;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Channels, a channel's movie list, search, campaigns, the live list and the web page, reached from
 * MainActivity on the stub server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Null at the start of each test, since JUnit 4 makes a new instance per test; tab fills it on
     * first use and the search test assigns it itself.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Building only once per test means tab(4), tab(5) and tab(6) read pages of one activity, and
     * network settings made before the first call govern that activity's first loads.
     */
    private View tab(int position) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return TestSupport.tab(main, position);
    }

    /** Items in the list, without its header and footer rows. */
    private static void waitItems(final AdapterView<?> list, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = (ListAdapter) list.getAdapter();
                // Unwrapping drops the header and footer rows from the count.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                // This adapter's getCount counts rows of cells, so getItemCount is read instead:
                // nine movies three to a row give 9 here but 3 from getCount.
                int items = adapter instanceof GridViewWithHeaderBaseAdapter
                        ? ((GridViewWithHeaderBaseAdapter) adapter).getItemCount() : adapter.getCount();
                return items == count;
            }
        });
    }

    /** Taps the load-more row, or pulls the list down to refresh; the screens wait 200 ms before loading. */
    private static void loadMore(XListView list, boolean refresh) {
        if (refresh) {
            // The DOWN at y 100 and five MOVEs up to 600, all stamped t, pull the list down 500 px
            // before the UP releases it.
            long t = SystemClock.uptimeMillis();
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
            for (int y = 200; y <= 600; y += 100) {
                list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
            }
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        } else {
            list.findViewById(R.id.xlistview_footer_hint).performClick();
        }
        // 250 ms covers the 200 ms the screen waits before loading; the network answer comes
        // later, so callers still wait for the item count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Read after the last page to expect GONE, or after a refresh with pages left to expect
     * VISIBLE.
     */
    private static int footer(XListView list) {
        return list.findViewById(R.id.xlistview_footer_hint).getVisibility();
    }

    /** Taps load-more while the server can't be reached: the footer ends its loading and offers it again. */
    private static void failedLoadMore(XListView list) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port; closing the socket at once leaves nothing
        // listening there, so the load's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            loadMore(list, false);
            final TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint);
            // The hint going back to its normal text shows the footer has left its loading state
            // and offers load-more again.
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return hint.getText().toString().equals(hint.getContext().getString(R.string.xlistview_footer_hint_normal));
                }
            });
        } finally {
            // Restored in finally so a failed wait does not leave later loads pointed at the
            // closed port.
            System.setProperty("http.proxyPort", port);
        }
    }


    /**
     * Depth-first in child order; only a shown TextView whose whole text equals text matches, so
     * labels in hidden or collapsed views are passed over, and null means no match.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void channelGridOpensAPagedListThatSwitchesChannelAndOpensDetail() throws Exception {
        GridView grid = (GridView) tab(4).findViewById(R.id.cha_grid_view);
        waitItems(grid, 6);
        // 电影 (cid 1) has a bundled ic_c_1; 要闻 (cid 5) has none and shows its remote image.
        View bundled = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, bundled.findViewById(R.id.image).getVisibility());
        assertNotNull(((ImageView) bundled.findViewById(R.id.local_image)).getDrawable());
        assertEquals("电影", ((TextView) bundled.findViewById(R.id.title)).getText().toString());
        View remote = grid.getAdapter().getView(4, null, grid);
        final ImageView image = (ImageView) remote.findViewById(R.id.image);
        assertEquals(View.GONE, remote.findViewById(R.id.local_image).getVisibility());
        // A recycled cell shows the image and the title of the channel it is bound to now.
        View cell = grid.getAdapter().getView(4, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.image).getVisibility());
        assertEquals("要闻", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        cell = grid.getAdapter().getView(0, cell, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.local_image).getVisibility());
        // The remote picture arrives in the background, into the image view of the cell built for
        // position 4.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });

        // The first channel's tap records the start of its movie list, carrying that channel's
        // nodeId, and the recorded Intent builds the screen.
        grid.performItemClick(bundled, 0, grid.getAdapter().getItemId(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("2001", started.getStringExtra("nodeId"));
        // Request threads running before the screen opens; the end of the test waits to get back
        // to this count.
        final int threads = TestSupport.dispatchers();
        ActivityController<ChannelMovieListActivity> screen = Robolectric.buildActivity(
                ChannelMovieListActivity.class, started).setup();
        ChannelMovieListActivity channel = screen.get();
        XListView list = (XListView) channel.findViewById(R.id.main_list);
        // 电影 has 11 movies: 9 a page, three to a row.
        waitItems(list, 9);
        // Through the header wrapper: three rows of three cells plus a header and a footer row.
        assertEquals(3 + 2, list.getAdapter().getCount());
        // A failed load-more keeps the nine; the next brings the last two and hides the footer,
        // and a pull-to-refresh goes back to the first page of nine.
        failedLoadMore(list);
        loadMore(list, false);
        waitItems(list, 11);
        assertEquals(View.GONE, footer(list));
        loadMore(list, true);
        waitItems(list, 9);

        TextView title = (TextView) channel.findViewById(R.id.imageView_menu);
        assertEquals("电影", title.getText().toString());
        // The title opens a popup grid of the six channels; picking position 1 closes it, renames
        // the title and reloads the list with that channel's two movies, all on one page.
        title.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView channels = (GridView) popup.getContentView().findViewById(R.id.lv_popup_list);
        waitItems(channels, 6);
        channels.performItemClick(null, 1, channels.getAdapter().getItemId(1));
        assertFalse(popup.isShowing());
        assertEquals("电视剧", title.getText().toString());
        waitItems(list, 2);
        assertEquals(View.GONE, footer(list));

        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        Intent detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        Recommend second = (Recommend) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(1);
        assertEquals(second.getContentId(), detail.getStringExtra("contId"));
        assertEquals("2002", detail.getStringExtra("nodeId"));
        assertEquals("频道/电视剧/好评", detail.getStringExtra("trackerPath"));

        // Leaving the screen ends the request threads of the screen and of its list.
        screen.pause().stop().destroy();
        // Threads can end after destroy returns, so the count is polled rather than read once.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.dispatchers() <= threads;
            }
        });
    }

    @Test
    public void offlineTabsShowTheFailurePanelAndRetryLoads() throws Exception {
        // Set to -1 before tab builds MainActivity, so each of the three pages starts on its
        // connection failure panel.
        TestSupport.network(-1);
        View channels = tab(4);
        View live = tab(5);
        View campaigns = tab(6);
        for (View page : Arrays.asList(channels, live, campaigns)) {
            assertEquals(View.VISIBLE, page.findViewById(R.id.connection_failure).getVisibility());
        }
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        for (View page : Arrays.asList(channels, live, campaigns)) {
            // The refresh button hides the panel at once, before any answer; the counts below then
            // show each page loaded.
            page.findViewById(R.id.empty_button_refresh).performClick();
            assertEquals(View.GONE, page.findViewById(R.id.connection_failure).getVisibility());
        }
        waitItems((AdapterView<?>) channels.findViewById(R.id.cha_grid_view), 6);
        waitItems((AdapterView<?>) live.findViewById(android.R.id.list), 2);
        waitItems((AdapterView<?>) campaigns.findViewById(android.R.id.list), 3);
    }

    @Test
    public void searchByTypedAndHotKeysPagesKeepsHistoryAndOpensDetail() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page's answer hands the hot keys on to the search screen.
        final SharedPreferencesHelper settings = new SharedPreferencesHelper(main);
        // Waiting for all three hot keys in settings ensures the search screen built next finds
        // them.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.getValue("hotkeys").equals("茶,古城,雪山");
            }
        });
        shadowOf(main).clickMenuItem(1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView input = (TextView) search.findViewById(R.id.search_input);
        // closeSoftKeyboard reads the focused view; Robolectric keeps it apart from requestFocus.
        shadowOf(search).setCurrentFocus(input);
        View go = search.findViewById(R.id.search_to_search);
        // An empty input toasts string_input_null rather than searching.
        go.performClick();
        assertEquals(search.getString(R.string.string_input_null), ShadowToast.getTextOfLatestToast());

        // "云" is in three titles: page 1 has two, page 2 the last one.
        input.setText("云");
        go.performClick();
        XListView results = (XListView) search.findViewById(R.id.search_result_list);
        waitItems(results, 2);
        ExpandableListView keys = (ExpandableListView) search.findViewById(R.id.search_list);
        // Results hide the key list, and the shown footer says a second page is left.
        assertEquals(View.GONE, keys.getVisibility());
        assertEquals(View.VISIBLE, footer(results));
        // A failed page also toasts net_connect_show; the next load-more brings the third title
        // and hides the footer.
        failedLoadMore(results);
        assertEquals(search.getString(R.string.net_connect_show), ShadowToast.getTextOfLatestToast());
        loadMore(results, false);
        waitItems(results, 3);
        assertEquals(View.GONE, footer(results));
        results.performItemClick(null, 1, results.getAdapter().getItemId(1));
        Intent detail = shadowOf(search).getNextStartedActivity();
        // For search results the detail Intent's contId is the item's m3u8 address, not a content
        // id.
        assertEquals(((Recommend) results.getItemAtPosition(1)).getM3u8(), detail.getStringExtra("contId"));
        assertTrue(detail.getStringExtra("contId").endsWith(".m3u8"));
        assertEquals("云", detail.getStringExtra("searchKeyWord"));
        assertEquals("搜索/输入搜索", detail.getStringExtra("trackerPath"));

        input.setText("");
        // Idling lets the screen react to the emptied input and show the key list again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, keys.getVisibility());
        findText(keys, "茶").performClick();
        waitItems(results, 2);
        results.performItemClick(null, 1, results.getAdapter().getItemId(1));
        assertEquals("搜索/热门搜索", shadowOf(search).getNextStartedActivity().getStringExtra("trackerPath"));
        ExpandableListAdapter groups = keys.getExpandableListAdapter();
        // Group 1 holds the history as a single child, a list of keys newest first.
        assertEquals(Arrays.asList("茶", "云"), groups.getChild(1, 0));

        TestSupport.network(-1);
        input.setText("城");
        go.performClick();
        assertEquals(search.getString(R.string.net_connect_show), ShadowToast.getTextOfLatestToast());

        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the clean entry empties the history group and the stored history alike.
        findText(keys, search.getString(R.string.string_search_clean)).performClick();
        assertEquals(0, groups.getChildrenCount(1));
        assertTrue(new SearchHistoryService(search).getSearchingList().isEmpty());
    }

    @Test
    public void campaignsOpenTheirPageOrDetailBanners() throws Exception {
        XListView list = (XListView) tab(6).findViewById(android.R.id.list);
        waitItems(list, 3);
        // Item 1 opens WebViewActivity with the page address as Intent data; item 2 opens campaign
        // detail with id 5002.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.video-portal.example/push/summer.html", web.getDataString());
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("5002", started.getStringExtra("id"));

        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, started)
                .setup().get();
        final View[] banners = { detail.findViewById(R.id.bigImagBanner), detail.findViewById(R.id.exclusiveBanner),
                detail.findViewById(R.id.exclusiveInterviewBanner), detail.findViewById(R.id.stagePropertyBuyBanner) };
        // The last banner's tag is taken as the sign that the campaign answer has been bound to
        // all four.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners[3].getTag() != null;
            }
        });
        assertEquals("云南电影节", detail.getActionBar().getTitle().toString());
        // Campaign 5002's banners are room, blank, web in turn.
        banners[0].performClick();
        assertEquals("正在开发中，请等待正式版本...", ShadowToast.getTextOfLatestToast());
        // The blank banner must neither toast nor start a screen, so the toast count is compared
        // around its tap.
        int toasts = ShadowToast.shownToastCount();
        banners[1].performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The web banner's page address is built from the campaign id and the banner's name.
        banners[2].performClick();
        assertEquals("http://www.video-portal.example/push/5002/exclusiveInterviewBanner.html",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void liveRowsShowNowAndNextPageAndPlayAfterTheMobileWarning() throws Exception {
        // Mobile data with ischecked_wifi on makes a live row ask before playing.
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).setValue("ischecked_wifi", "on");
        XListView list = (XListView) tab(5).findViewById(android.R.id.list);
        waitItems(list, 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("云南卫视", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // One programme an hour, in turn.
        String[] programs = { "云南新闻", "彩云剧场", "今日关注", "晚间新闻" };
        // Read from the clock as the row does: at hour 23, playing1 shows programs[3] and playing2
        // shows "00:00 " and programs[0], since 24 % 24 and 24 % 4 are both 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(programs[hour % 4], ((TextView) row.findViewById(R.id.playing1)).getText().toString());
        assertEquals(String.format("%02d:00 %s", (hour + 1) % 24, programs[(hour + 1) % 4]),
                ((TextView) row.findViewById(R.id.playing2)).getText().toString());

        // The second page adds two rows and hides the footer; a refresh goes back to two rows with
        // the footer shown.
        loadMore(list, false);
        waitItems(list, 4);
        assertEquals(View.GONE, footer(list));
        loadMore(list, true);
        waitItems(list, 2);
        assertEquals(View.VISIBLE, footer(list));

        // Position 2 is the second live row; nothing starts until confirm accepts the warning.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle extras = play.getExtras();
        assertEquals("3002", extras.getString("vid"));
        assertEquals("昆明台", extras.getString("video_title"));
        assertEquals("昆明台", extras.getString("live_cha"));
        assertTrue(extras.getString("request_play_url").endsWith("play.action?nodeId=3002"));
        assertEquals("直播/昆明台", extras.getString("trackerPath"));
    }

    @Test
    public void webPageLoadsShowsTitleAndProgressAndPlaysM3u8Links() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .setData(android.net.Uri.parse("http://www.video-portal.example/push/summer.html"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wb);
        assertEquals("http://www.video-portal.example/push/summer.html", shadowOf(web).getLastLoadedUrl());
        // The progress bar is the web view's first child, shown while loading and hidden at 100.
        View progress = web.getChildAt(0);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "暑期观影季");
        assertEquals("暑期观影季", page.getActionBar().getTitle().toString());

        // An ordinary page stays in the web view; an m3u8 link is taken over and played, the link
        // going as both vid and video_url.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.video-portal.example/a.html"));
        String m3u8 = "http://media.movie.example/media/1001.m3u8";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m3u8));
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(m3u8, play.getStringExtra("vid"));
        assertEquals(m3u8, play.getStringExtra("video_url"));
    }
}
