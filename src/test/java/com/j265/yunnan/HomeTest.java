/*
 * Drives the app's home screen through Robolectric, with TestSupport.server() called before each
 * test. start() runs SplashActivity, lets the main looper run its delayed step, and builds
 * MainActivity from the intent the splash started. page() picks a tab page, and loaded() waits
 * until that page's list holds data rows. Each tap is then checked through the intent the shadow
 * activity recorded. The offline test changes the network type and points http.proxyPort at a port
 * where nothing listens, so requests fail; a finally block puts the port back.
 */
package com.j265.yunnan;

import static android.os.Looper.getMainLooper;
import static com.j265.yunnan.TestSupport.page;
import static com.j265.yunnan.TestSupport.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j265.yunnan.model.Banner;
import com.j265.yunnan.model.HomeItem;
import com.j265.yunnan.model.HomeItemType;
import com.j265.yunnan.model.MainPageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The start, the 推荐 page and its sub-tabs, the taps that leave them, and their offline panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, not once per class, so each test's pages have the server that
        // TestSupport.server() provides.
        TestSupport.server();
    }

    @Test
    public void homePageShowsBannersAndRowsAndItsTapsOpenTheirScreens() throws Exception {
        // Going through the splash screen gives MainActivity the intent the splash builds, as a
        // real launch would.
        MainActivity main = start();
        View page = page(main, 0);
        ListView list = loaded(page);
        // Rows after the list's own header and the banner header: one title row per channel, then rows of three.
        HomeItem first = (HomeItem) list.getItemAtPosition(2);
        assertEquals(HomeItemType.Title, first.getType());
        assertEquals("电影", first.getCname());
        assertEquals(3, ((HomeItem) list.getItemAtPosition(3)).getItem().size());
        // getCount() - 2 skips the footer at the last position, so this is the last data row,
        // which belongs to the live channel.
        HomeItem last = (HomeItem) list.getItemAtPosition(list.getCount() - 2);
        assertEquals(HomeItemType.Live, last.getType());

        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // The four banners must all exist as pager children, because banner() walks the children
        // to find one of each type.
        assertEquals(4, pager.getAdapter().getCount());
        final ImageView movie = banner(pager, "movie");
        // The served picture replaces the loading one.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.pictureLoaded(movie, R.drawable.loading_banner);
            }
        });
        // The banner model is read back from the page's tag, so the extras are compared with the
        // served values without restating them.
        Banner banner = (Banner) movie.getTag();
        movie.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the latest tap started.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("contId"));
        assertEquals(banner.getNodeId(), detail.getStringExtra("nodeId"));
        assertEquals(banner.getTitle(), detail.getStringExtra("title"));
        assertEquals(banner.getImage(), detail.getStringExtra("img"));
        assertEquals(banner.getDes(), detail.getStringExtra("des"));
        // The tracker path records where the tap came from: 大图推荐 for a banner, 热门 for a row tile.
        assertEquals("首页/大图推荐", detail.getStringExtra("trackerPath"));
        banner(pager, "web").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.video-portal.example/push/summer.html", web.getDataString());
        banner(pager, "live").performClick();
        // A live banner starts nothing, so the queue of started activities is empty.
        assertNull(shadowOf(main).getNextStartedActivity());

        // findViewsWithText appends to this list, which is why the list is cleared before it is
        // searched a second time.
        ArrayList<View> views = new ArrayList<View>();
        // getChildAt counts laid-out children, and these match adapter positions only while the
        // list is at its top, as it is right after loading. Child 3 is the first row of three, and
        // item_2 is its middle tile.
        View tile = list.getChildAt(3).findViewById(R.id.view_program).findViewById(R.id.item_2);
        MainPageItem item = (MainPageItem) tile.getTag();
        tile.performClick();
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(item.getCont_id(), detail.getStringExtra("contId"));
        assertEquals(item.getNode_id(), detail.getStringExtra("nodeId"));
        assertEquals(item.getTitle(), detail.getStringExtra("title"));
        assertEquals(item.getImage(), detail.getStringExtra("img"));
        assertEquals(item.getDes(), detail.getStringExtra("des"));
        assertEquals("首页/热门", detail.getStringExtra("trackerPath"));

        // The action bar's items: search, and the offline list.
        View bar = main.getWindow().getDecorView();
        // The action bar items are found by their label anywhere under the decor view, and the
        // first match is tapped.
        bar.findViewsWithText(views, "搜索", View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        views.clear();
        bar.findViewsWithText(views, "离线缓存", View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        assertOfflineList(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void subTabsLoadTheirChannel() throws Exception {
        MainActivity main = start();
        String[] tabs = { "国内", "国际", "要闻" };
        for (int i = 0; i < tabs.length; i++) {
            // The first child of the indicator is the row of tab labels. Child 0 of that row is
            // page 0's tab, so tab i + 1 opens page i + 1.
            ViewGroup tabRow = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(0);
            ((TextView) tabRow.getChildAt(i + 1)).performClick();
            // Runs the page switch before loaded() starts polling that page's list.
            shadowOf(getMainLooper()).idle();
            // Each sub-tab's first title row carries the tab's own channel name; for example, the
            // 国际 tab shows 国际.
            assertEquals(tabs[i], ((HomeItem) loaded(page(main, i + 1)).getItemAtPosition(2)).getCname());
        }
    }

    @Test
    public void offlineStartShowsFailurePanelWhoseRetryLoadsOnceOnline() throws Exception {
        // From here on the app sees no usable network.
        TestSupport.network(-1);
        MainActivity main = start();
        // With no network the main screen opens the offline list at once.
        assertOfflineList(shadowOf(main).getNextStartedActivity());
        View page = page(main, 0);
        View failure = page.findViewById(R.id.connection_failure);
        // The home page shows its failure panel without making a request.
        assertEquals(View.VISIBLE, failure.getVisibility());
        page.findViewById(R.id.empty_button_offline).performClick();
        assertOfflineList(shadowOf(main).getNextStartedActivity());

        // Still offline, the request fails and the panel comes back.
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 takes a free port, and closing the socket leaves that port with
        // nothing listening, so every request through the proxy fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            page.findViewById(R.id.empty_button_refresh).performClick();
            // The panel hides as soon as the refresh starts its request, and waitVisible then
            // waits for the failure to bring it back.
            assertEquals(View.GONE, failure.getVisibility());
            waitVisible(failure);

            // Online, a failed request offers the retry button instead (on the 国内 page next to it).
            TestSupport.network(ConnectivityManager.TYPE_WIFI);
            View guonei = page(main, 1);
            guonei.findViewById(R.id.empty_button_refresh).performClick();
            View button = guonei.findViewById(R.id.empty_button);
            waitVisible(button);
            assertEquals(main.getString(R.string.string_loading_load_null),
                    ((TextView) guonei.findViewById(R.id.empty_text)).getText().toString());
            // The port is restored before the retry tap, so this request reaches the server and
            // the 国内 list loads.
            System.setProperty("http.proxyPort", port);
            button.performClick();
            loaded(guonei);
        } finally {
            // System properties outlive the test, so the port is restored here even if an
            // assertion above fails.
            System.setProperty("http.proxyPort", port);
        }

        // Back online and with the real port, the home page's own refresh loads its list and hides
        // the panel.
        page.findViewById(R.id.empty_button_refresh).performClick();
        loaded(page);
        assertEquals(View.GONE, failure.getVisibility());

        // Turned, the screen is made again from its saved state and does not open the list again.
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(new Bundle());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The launcher, SplashActivity, and the main screen it starts. */
    private static MainActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash posts its next step with a short delay, and advancing the clock 10 ms runs
        // it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Waits until the page's list holds rows besides its two headers and its footer. */
    private static ListView loaded(View page) throws Exception {
        final ListView list = (ListView) page.findViewById(android.R.id.list);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count above 3 means the list holds more than its two headers and its footer,
                // so at least one data row has arrived.
                return list.getCount() > 3;
            }
        });
        // Lays the rows out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /** The first banner page of the type (pages are kept: the offscreen limit is the banner count). */
    private static ImageView banner(ViewGroup pager, String type) {
        // The loop has no bound. If no page has the requested type, getChildAt returns null past
        // the last child, and the getTag call fails the test with a NullPointerException.
        for (int i = 0; ; i++) {
            if (((Banner) pager.getChildAt(i).getTag()).getType().equals(type)) {
                return (ImageView) pager.getChildAt(i);
            }
        }
    }

    /**
     * The offline list is a DownloadListActivity with type DOWNLOAD and title 离线缓存, whether it is
     * opened at start, from the failure panel or from the action bar.
     */
    private static void assertOfflineList(Intent intent) {
        assertEquals(DownloadListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("DOWNLOAD", intent.getStringExtra("type"));
        assertEquals("离线缓存", intent.getStringExtra("title"));
    }
}
