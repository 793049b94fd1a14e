/*
 * Builds the main screen: a ViewPager of eight tabbed fragments driven by the titles array, plus
 * search and offline-download actions in the action bar. The pager adapter gets the title list and
 * calls getFragment for each title's page. getFragment chooses the fragment by the title's index
 * in the array. When the launching intent reports no network, the download list opens on first
 * creation.
 */
package com.j265.yunnan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.adapter.SimpleFragmentPagerAdapter;
import com.j265.yunnan.fragment.CampaignFragment;
import com.j265.yunnan.fragment.CenterFragment;
import com.j265.yunnan.fragment.ChannelFragment;
import com.j265.yunnan.fragment.HomeFragment;
import com.j265.yunnan.fragment.HomeFragmentGuoJi;
import com.j265.yunnan.fragment.HomeFragmentGuoNei;
import com.j265.yunnan.fragment.HomeFragmentYaoWen;
import com.j265.yunnan.fragment.LiveFragment;
import com.j265.yunnan.viewpager.indicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

/**
 * 主界面：首页（推荐、国内、国际、要闻）、频道、直播、活动、我的，一页一个标签
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Menu item ids, created in onCreateOptionsMenu and matched in onOptionsItemSelected. The two
     * values must stay different from each other.
     */
    private static final int menu_search = 1;
    private static final int menu_download = 2;

    /**
     * Sets both tab order and page order. getFragment maps a title's position here to its
     * fragment, so reordering or renaming entries changes which fragment each tab shows.
     */
    private static final String[] titles = { "推荐", "国内", "国际", "要闻", "频道", "直播", "活动", "我的" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

        ViewPager pager = (ViewPager) findViewById(R.id.main_viewpager);
        pager.setAdapter(new SimpleFragmentPagerAdapter<String>(getSupportFragmentManager(), Arrays.asList(titles)) {
            @Override
            public Fragment getFragment(String title) {
                // The lookup is by the index of the given title. A title not in the array gives -1
                // and falls to the default, CenterFragment, as does index 7 for the last tab.
                switch (Arrays.asList(titles).indexOf(title)) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new HomeFragmentGuoNei();
                case 2:
                    return new HomeFragmentGuoJi();
                case 3:
                    return new HomeFragmentYaoWen();
                case 4:
                    return new ChannelFragment();
                case 5:
                    return new LiveFragment();
                case 6:
                    return new CampaignFragment();
                default:
                    return new CenterFragment();
                }
            }

            @Override
            public String getTitle(String title) {
                // The tab label is the title itself.
                return title;
            }
        });
        ((TabPageIndicator) findViewById(R.id.main_indicator)).setViewPager(pager);

        // Offline (the splash found no network), the downloaded videos are all there is to watch;
        // opened once, not again when the activity is re-created.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("NetworkisAvailable", true)) {
            // The extra defaults to true, so an intent without it never opens the list; only an
            // explicit false does.
            toDownloadList();
        }
    }

    /**
     * 进入离线缓存列表
     */
    public void toDownloadList() {
        // Shared by the offline menu item and the no-network start. The list screen gets type
        // DOWNLOAD and the offline string as its title.
        Intent intent = new Intent(this, DownloadListActivity.class);
        intent.putExtra("type", "DOWNLOAD");
        intent.putExtra("title", getString(R.string.string_offline));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search comes first with order 0 and offline second with order 1. Both show in the bar
        // when there is room.
        menu.add(Menu.NONE, menu_search, 0, R.string.action_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, menu_download, 1, R.string.string_offline).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case menu_search:
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        case menu_download:
            toDownloadList();
            return true;
        default:
            // Any other item, home included, goes to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 统计代码
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics agents start their session here and end it in onPause.
        MobclickAgent.onResume(this);
        MobileAppTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobileAppTracker.onPause(this);
    }
}
