/*
 * Shows a scrollable list topped by a swipeable banner, filled from one MainPage2 page fetched
 * with getHomeRequestGuoNei. The reply is kept in home_page, so when the view is rebuilt init
 * redraws from that copy instead of fetching again. home_listener stores each non-null reply and
 * hands it to init_home_page. That method binds the banners to the header pager and cuts the
 * channel's items into rows of up to three for HomeListAdapter. Tapping a banner reads the Banner
 * stored in the image's tag and opens either a web page or the detail screen.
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

/**
 * 首页的第一个界面显示栏目选项
 */
public class HomeFragmentGuoNei extends BaseFragment {
    private XListView listview;
    private UnderlinePageIndicator header_indicator;
    private ViewPager header_viewpager;
    private View header_view;
    private static final int load_home = 1;
    private ImageLoadUtil image_loader = new ImageLoadUtil();
    private HomeListAdapter adapter;
    // 首页所有数据的集合
    private MainPage2 home_page;
    /**
     * Receives the server reply; a null reply leaves the current data on screen, but showLoadEnd
     * still runs so the loading state ends either way.
     */
    private RequestItemListener<MainPage2> home_listener = new RequestItemListener<MainPage2>() {
        @Override
        public void deliverResponse(MainPage2 response) {
            Log.e("my_log","frag-home");
            if (response != null) {
                home_page = response;
                init_home_page(home_page);
            }
            showLoadEnd(load_home);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_list, container, false));
    }
    
    private View init(View view) {
        listview = (XListView) view.findViewById(android.R.id.list);
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(false);
        listview.addHeaderView(getHeaderView());
        listview.setEmptyView(view.findViewById(android.R.id.empty));
        // The adapter is a fragment field that outlives the view, so it is created on the first
        // call only and each rebuilt list reuses it with its rows.
        listview.setAdapter(adapter == null ? adapter = new HomeListAdapter() : adapter);
        init_empty_view(view);
        // With a cached page nothing is fetched; otherwise a request goes out only when a
        // connection is reported, and the failure state is shown when none is.
        if(home_page==null){
            // 当主页的信息为空时候需要向服务器请求主页的信息
            if (!SystemUtil.showConnectionState(getActivity())) {
                if (home_page == null) {
                    showConnectionFail(load_home);
                }
            } else {
                HttpRequest.getHomeRequestGuoNei(getActivity(), home_listener);
            }
        }else {
            init_home_page(home_page);
        }
        return view;
    }
    
    /**
     * 初始化主页数据
     * 
     * @param response
     */
    private void init_home_page(MainPage2 response) {
        // Past this check the reply is used unchecked: getBanner(), getChannels(), the channel's
        // item list and its name must all be present.
        if (response == null) {
            return;
        }
        SharedPreferencesHelper spf = new SharedPreferencesHelper(getActivity());
        header_viewpager.setAdapter(new BannerAdapter(response.getBanner()));
        // Setting the off-screen limit to the banner count keeps every banner page alive once
        // built, so swiping back does not rebuild the images.
        header_viewpager.setOffscreenPageLimit(response.getBanner().size());
        header_indicator.setViewPager(header_viewpager);
        List<HomeItem> items = new ArrayList<HomeItem>();
        HomeChannelItem item = response.getChannels();
        // The first row is a title row carrying the channel's id and name, and the grouped rows
        // follow it.
        items.add(new HomeItem(HomeItemType.Title, item.getCid(), item.getCname()));
        // 每行最多三个节目
        for (int i = 0; i < item.getItem().size() / 3 + 1; i++) {
            // The loop runs size/3+1 times, one pass too many when size is a multiple of three,
            // and this check skips that empty group. With 7 items the passes give items 0–2, 3–5
            // and 6 alone. With 6 items the third pass is skipped, and with 0 items only the title
            // row remains.
            if (item.getItem().size() == i * 3) {
                continue;
            }
            List<MainPageItem> item_list = new ArrayList<MainPageItem>();
            // Each bounds check fills one slot of the group, so only the last group can hold fewer
            // than three items.
            if (item.getItem().size() > i * 3) {
                item_list.add(item.getItem().get(i * 3));
            }
            if (item.getItem().size() > i * 3 + 1) {
                item_list.add(item.getItem().get(i * 3 + 1));
            }
            if (item.getItem().size() > i * 3 + 2) {
                item_list.add(item.getItem().get(i * 3 + 2));
            }
            HomeItemType type;
            // The row type is decided by the channel name and given to every grouped row: 电视台
            // gives Live, any other name gives Program.
            if (item.getCname().equals("电视台")) {
                type = HomeItemType.Live;
            } else {
                type = HomeItemType.Program;
            }
            items.add(new HomeItem(type, item.getCid(), item_list));
        }
        // Replaces all adapter rows with the title row plus the grouped rows.
        adapter.refreshItems(items);
    }
    
    @Override
    public void onDestroyView() {
        // header_view outlives the view, so it is detached from the old list here to let the next
        // init add the same instance to a new list.
        if (header_view != null) {
            ((ListView) getView().findViewById(android.R.id.list)).removeHeaderView(header_view);
        }
        super.onDestroyView();
    }
    
    /**
     * BaseFragment's reload hook; the id is ignored and the page is always fetched again, with the
     * reply going through home_listener.
     */
    @Override
    protected void load_data(int id) {
        HttpRequest.getHomeRequestGuoNei(getActivity(), home_listener);
    }
    
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Banner set in BannerAdapter.getItemView, so this listener works only
            // on views tagged that way.
            Banner banner = (Banner) v.getTag();
            // Type web opens the banner link in WebViewActivity, movie logs a tracking event and
            // opens the detail screen, and live or any other type does nothing.
            if (banner.getType().equals("web")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.setData(Uri.parse(banner.getLink()));
                startActivity(intent);
            } else if (banner.getType().equals("movie")) {
               
                    MobileAppTracker.trackEvent(banner.getTitle(), "大图推荐", "首页", 1, getActivity());
                movie_grid_item(banner.getContId(), banner.getNodeId(), "首页/大图推荐",banner.getTitle(),banner.getImage(),banner.getDes());
            } else if (banner.getType().equals("live")) {
            }
        }
    };
    private class HomeListAdapter extends SimpleAdapter<HomeItem> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use a holder: a HomeItemCache is built once per inflated view and kept in its
            // tag, and a recycled view is only rebound through init.
            final HomeItem item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);
                convertView.setTag(new HomeItemCache(convertView, image_loader));
            }
            HomeItemCache cache = (HomeItemCache) convertView.getTag();
            cache.init(item);
            return convertView;
        }
    }

    private View getHeaderView() {
        // Built on the first call only and then reused for every later view, which is why
        // onDestroyView detaches it.
        if (header_view == null) {
            int width;
            // The banner width is the shorter screen side and its height is half of that, so the
            // 2:1 size stays the same in both orientations. For example, on a 1080×1920 screen the
            // pager is 1080 by 540 pixels.
            width = Math.min(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            header_view = LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, listview, false);
            header_viewpager = (ViewPager) header_view.findViewById(R.id.viewpager);
            android.view.ViewGroup.LayoutParams params = header_viewpager.getLayoutParams();
            params.width = width;
            params.height = width / 2;
            header_viewpager.getLayoutParams().width = width;
            header_viewpager.getLayoutParams().height = width / 2;
            header_indicator = (UnderlinePageIndicator) header_view.findViewById(R.id.viewpager_indicator);
        }
        return header_view;
    }
    
    private class BannerAdapter extends SimplePagerAdapter<Banner> {
        public BannerAdapter(List<Banner> list) {
            super(list);
        }
        
        @Override
        public View getItemView(ViewGroup container, int position) {
            // Each page is a new ImageView stretched with FIT_XY to fill the 2:1 pager. It is
            // tagged with its Banner so click_listener knows what was tapped.
            ImageView img = new ImageView(container.getContext());
            image_loader
                    .displayImage(getItem(position).getImage(), img, ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_banner));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setOnClickListener(click_listener);
            img.setTag(getItem(position));
            return img;
        }
    }
    /**
     * 首页banner图和节目集默认跳入播放页
     * @param contId
     * @param nodeId
     */
    private void movie_grid_item(String contId, String nodeId,String trackerPath,String title,String img,String des) {
        Log.d("my_log", "home frag go to detail");
        Log.e("my_log", "首页banner图传值到播放页  nodeId=" + nodeId + ",contId=" + contId);
        // Passes contId, nodeId, title, img, des and trackerPath as string extras; for banners the
        // tracking path is 首页/大图推荐.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("contId", contId);
        intent.putExtra("nodeId", nodeId);
        intent.putExtra("title", title);
        intent.putExtra("img", img);
        intent.putExtra("des", des);
        intent.putExtra("trackerPath", trackerPath);
        startActivity(intent);
    }
    
}
