/*
 * Shows a home screen built from a single channel as a list under a banner carousel header. When
 * the view is created the list and header are set up, then a page fetched earlier is redrawn, or a
 * request is sent when online, or a connection-failure state is shown. The response listener keeps
 * the page and hands it to init_home_page, which fills the banner pager and turns the channel into
 * a title row plus rows of up to three items. Banner taps go to a web view or a detail screen by
 * type. The adapter, header view and page live in fields and are reused across view rebuilds.
 */
package com.j265.yunnan.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.DetailActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.WebViewActivity;
import com.j265.yunnan.adapter.HomeItemCache;
import com.j265.yunnan.adapter.SimpleAdapter;
import com.j265.yunnan.adapter.SimplePagerAdapter;
import com.j265.yunnan.model.Banner;
import com.j265.yunnan.model.HomeChannelItem;
import com.j265.yunnan.model.HomeItem;
import com.j265.yunnan.model.HomeItemType;
import com.j265.yunnan.model.MainPage2;
import com.j265.yunnan.model.MainPageItem;
import com.j265.yunnan.util.HttpRequest;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.RequestItemListener;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.XListView;
import com.j265.yunnan.viewpager.indicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentGuoJi extends BaseFragment {

    private XListView listview;
    private HomeListAdapter adapter;
    private ImageLoadUtil image_loader = new ImageLoadUtil();

    private ViewPager header_viewpager;
    private UnderlinePageIndicator header_indicator;
    private View header_view;
    /**
     * Id given to the base class's connection-failure and load-end helpers.
     */
    private final static int load_home = 1;

    /**
     * Last non-null page; while set, init redraws from it without a network call.
     */
    private MainPage2 home_page;

    @Override
    protected void load_data(int id) {
        HttpRequest.getHomeRequestGuoJi(getActivity(), home_listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        return init(root);
    }

    private View init(View root) {

        listview = (XListView) root.findViewById(android.R.id.list);
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(false);
        // The header goes in before setAdapter, as ListView before Android 4.4 refuses headers
        // added afterwards; getHeaderView needs listview set just above.
        listview.addHeaderView(getHeaderView());
        listview.setEmptyView(root.findViewById(android.R.id.empty));
        // A kept adapter still holds earlier rows, so a recreated view shows them immediately.
        adapter = adapter == null ? new HomeListAdapter() : adapter;
        listview.setAdapter(adapter);
        init_empty_view(root);
        // Connectivity is checked, and the request sent, only when no page is cached.
        if (home_page == null) {
            boolean isConnect = SystemUtil.showConnectionState(getActivity());
            if (!isConnect) {
                if (home_page == null) {
                    showConnectionFail(load_home);
                }
            } else {
                HttpRequest.getHomeRequestGuoJi(getActivity(), home_listener);
            }

        } else {
            init_home_page(home_page);
        }
        return root;
    }

    private RequestItemListener<MainPage2> home_listener = new RequestItemListener<MainPage2>() {

        // A null response keeps the old page and rows, yet showLoadEnd is always called to end the
        // loading state.
        @Override
        public void deliverResponse(MainPage2 response) {
            Log.e("my_log", "frag-home");
            if (response != null) {
                home_page = response;
                init_home_page(response);
            }
            showLoadEnd(load_home);
        }
    };

    /**
     * Rebuilds banners and rows from a page; called by the listener and by init with the cached
     * page.
     */
    private void init_home_page(MainPage2 response) {
        if (response != null) {
            SharedPreferencesHelper spHelper = new SharedPreferencesHelper(getActivity());

            header_viewpager.setAdapter(new BannerAdapter(response.getBanner()));
            // Setting the offscreen limit to the banner count keeps all banner pages alive, so
            // their images are not reloaded on swiping back.
            header_viewpager.setOffscreenPageLimit(response.getBanner().size());
            header_indicator.setViewPager(header_viewpager);

            List<MainPageItem> item_list;
            List<HomeItem> items = new ArrayList<HomeItem>();

            // This page holds one channel, giving one title row followed by its item rows.
            HomeChannelItem channel = response.getChannels();
            items.add(new HomeItem(HomeItemType.Title, channel.getCid(), channel.getCname()));
            // Split the channel's items into rows of up to three
            for (int i = 0; i < channel.getItem().size() / 3 + 1; i++) {
                // Drops the final pass when the size divides by three: with 3 items, pass i=1 has
                // 3 == 3 and adds nothing; with 0 items the list holds only the title.
                if (channel.getItem().size() != i * 3) {
                    item_list = new ArrayList<MainPageItem>();
                    if (channel.getItem().size() > i * 3) {
                        item_list.add(channel.getItem().get(i * 3));
                    }
                    if (channel.getItem().size() > i * 3 + 1) {
                        item_list.add(channel.getItem().get(i * 3 + 1));
                    }
                    if (channel.getItem().size() > i * 3 + 2) {
                        item_list.add(channel.getItem().get(i * 3 + 2));
                    }
                    // Rows are typed Live when the channel name equals this literal, otherwise
                    // Program.
                    HomeItemType type = channel.getCname().equals("电视台") ? HomeItemType.Live : HomeItemType.Program;
                    items.add(new HomeItem(type, channel.getCid(), item_list));
                }
            }
            // The adapter's rows are replaced wholesale by the new list.
            adapter.refreshItems(items);
        }

    }

    @Override
    public void onDestroyView() {
        // Detaching the cached header lets the next view add the same header view to its list,
        // since a view may have only one parent.
        if (header_view != null)
            ((ListView) getView().findViewById(android.R.id.list)).removeHeaderView(header_view);
        super.onDestroyView();
    }

    /**
     * Creates the header on first use and then returns the cached one; the pager takes the
     * screen's shorter side as width and half of it as height, e.g. 720x1280 gives 720x360.
     */
    private View getHeaderView() {
        if (header_view == null) {
            int min_size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources()
                    .getDisplayMetrics().heightPixels);
            header_view = LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, listview, false);
            header_viewpager = (ViewPager) header_view.findViewById(R.id.viewpager);
            header_viewpager.getLayoutParams().width = min_size;
            header_viewpager.getLayoutParams().height = min_size / 2;
            header_indicator = (UnderlinePageIndicator) header_view.findViewById(R.id.viewpager_indicator);

        }
        return header_view;
    }

    /**
     * View-holder pattern: one HomeItemCache per inflated row, stored in the tag and re-bound by
     * init each time the row is reused.
     */
    private class HomeListAdapter extends SimpleAdapter<HomeItem> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeItem item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_home, parent, false);
                convertView.setTag(new HomeItemCache(convertView, image_loader));
            }
            HomeItemCache cache = (HomeItemCache) convertView.getTag();
            cache.init(item);
            return convertView;
        }

    };

    /**
     * Builds one ImageView per banner and tags it with its Banner for the click listener.
     */
    private class BannerAdapter extends SimplePagerAdapter<Banner> {

        public BannerAdapter(List<Banner> objects) {
            super(objects);

        }

        @Override
        public View getItemView(ViewGroup container, int position) {
            ImageView banner = new ImageView(container.getContext());
            image_loader.displayImage(getItem(position).getImage(), banner,
                    ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_banner));
            // FIT_XY stretches the image to the pager's 2:1 area.
            banner.setScaleType(ImageView.ScaleType.FIT_XY);
            banner.setOnClickListener(click_listener);
            banner.setTag(getItem(position));
            return banner;
        }

    }

    /**
     * Acts on banner type: "web" opens WebViewActivity with the link as data URI, "movie" logs a
     * tracking event and opens details, "live" and other types are ignored.
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Banner banner = (Banner) v.getTag();
            if (banner.getType().equals("web")) {
                Intent html5_intent = new Intent(getActivity(), WebViewActivity.class);
                html5_intent.setData(Uri.parse(banner.getLink()));
                startActivity(html5_intent);
            } else if (banner.getType().equals("movie")) {
                MobileAppTracker.trackEvent(banner.getTitle(), "大图推荐", "首页", 1, getActivity());
                movie_grid_item(banner.getContId(), banner.getNodeId(), "首页/大图推荐", banner.getTitle(),
                        banner.getImage(), banner.getDes());
            } else if (banner.getType().equals("live")) {

            }

        }
    };

    /**
     * Starts DetailActivity with content id, node id, title, image, description and tracking path
     * as string extras under those names.
     */
    private void movie_grid_item(String contId, String nodeId, String trackerPath, String title, String img,
            String des) {
        Log.d("my_log", "home frag go to detail");
        Log.e("my_log", "首页banner图传值到播放页  nodeId=" + nodeId + ",contId=" + contId);
        Intent detail_intent = new Intent(getActivity(), DetailActivity.class);
        detail_intent.putExtra("contId", contId);
        detail_intent.putExtra("nodeId", nodeId);
        detail_intent.putExtra("title", title);
        detail_intent.putExtra("img", img);
        detail_intent.putExtra("des", des);
        detail_intent.putExtra("trackerPath", trackerPath);
        startActivity(detail_intent);
    }

}
