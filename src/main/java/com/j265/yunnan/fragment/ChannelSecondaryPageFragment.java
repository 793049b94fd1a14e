/*
 * Shows one channel's content as a paged three-column grid inside a pull-to-refresh list, nine
 * items per page. newInstance stores the channel node, the sort order and a tracking path as
 * arguments, and onCreateView reads them back, sets up the list and asks for the first page.
 * requestVolleyHSP asks RequestUtil for page next_cursor and advances the cursor. Replies come
 * back as Handler messages: a content list is parsed by getMovies and appended, or replaces the
 * grid on refresh; a successful login re-requests the same page; most failure replies step
 * next_cursor back through loadFailed. onLoad ends the pull animations and enables load-more while
 * pages remain, and tapping a cell opens DetailActivity with the tracking path extended by the
 * sort label.
 */
package com.j265.yunnan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.j265.yunnan.DetailActivity;
import com.j265.yunnan.MovieApplication;
import com.j265.yunnan.R;
import com.j265.yunnan.adapter.GridViewWithHeaderBaseAdapter;
import com.j265.yunnan.adapter.GridViewWithHeaderExampleAdapter;
import com.j265.yunnan.model.ChannelMovies;
import com.j265.yunnan.model.Movies;
import com.j265.yunnan.util.RequestUtil;
import com.j265.yunnan.util.SystemTools;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.XListView;

import org.json.JSONObject;

public class ChannelSecondaryPageFragment extends BaseFragment implements
        XListView.IXListViewListener, GridViewWithHeaderBaseAdapter.GridItemClickListener {

    /**
     * Id of the only request type, passed to load_data and to the BaseFragment helpers
     * showConnectionFail and showLoadEnd.
     */
    private static final int load_data = 2;
    private RequestQueue mQueue;
    /**
     * 1-based number of the next page to request. It goes up as each request is sent, back down in
     * loadFailed, and returns to 1 on refresh or when the channel changes.
     */
    private int next_cursor = 1;
    private String cid;
    private String order; // 排序方式 1 最新， 2 最热， 3 好评率
    private GridViewWithHeaderExampleAdapter mChannelListAdapter;
    private XListView mXListView;
    private Handler mHandler;
    /**
     * Page count taken from the latest reply. It stays 0 until the first page arrives, which keeps
     * load-more disabled in onLoad.
     */
    private int total_number = 0;
    /**
     * When true, the next parsed page replaces the grid instead of being appended. Refresh and
     * channel change set it; load-more clears it.
     */
    private boolean isRefresh = false;

    private String nodeId;
    private String trackerPath;

    /**
     * Puts the values in the arguments Bundle so they survive fragment recreation; onCreateView
     * reads them back under the same keys.
     */
    public static ChannelSecondaryPageFragment newInstance(String nodeId,
            String order, String trackerPath) {
        ChannelSecondaryPageFragment mChannelSecondaryPageFragment = new ChannelSecondaryPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("nodeId", nodeId);
        bundle.putString("order", order);
        bundle.putString("trackerPath", trackerPath);
        mChannelSecondaryPageFragment.setArguments(bundle);
        return mChannelSecondaryPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        nodeId = getArguments().getString("nodeId");// get channelID
        order = getArguments().getString("order");
        trackerPath = getArguments().getString("trackerPath");
        View view = inflater
                .inflate(R.layout.fragment_movie_list, container, false);
        init_empty_view(view);
        mQueue = Volley.newRequestQueue(view.getContext());
        mXListView = (XListView) view.findViewById(R.id.main_list);
        mXListView.setCacheColorHint(0);
        mXListView.setDividerHeight(0);
        // Load-more stays off until onLoad finds that pages remain beyond next_cursor.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setEmptyView(view.findViewById(android.R.id.empty));
        // The adapter is kept across view recreation, and its three columns match the nine-item
        // pages.
        if (null == mChannelListAdapter) {
            mChannelListAdapter = new GridViewWithHeaderExampleAdapter(
                    view.getContext());
            mChannelListAdapter.setNumColumns(3);
            mChannelListAdapter.setOnGridClickListener(this);
        }
        mXListView.setAdapter(mChannelListAdapter);
        mHandler = new Handler();
        // Runs on every view creation. next_cursor and the adapter are kept, so a recreated view
        // appends the following page instead of reloading page 1.
        load_data(load_data);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the Volley queue created in onCreateView before the view is torn down.
        mQueue.stop();
        super.onDestroyView();
    }

    @Override
    protected void load_data(int id) {
        switch (id) {
        case load_data:
            if (SystemUtil.showConnectionState(getActivity())) {
                requestVolleyHSP();
            } else {
                showConnectionFail(load_data);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Requests page next_cursor and advances it in the same call, so next_cursor then names the
     * page after the one in flight. The returned code is checked at once: 2 starts a login, and a
     * successful login re-requests the page; 1 shows a message and rolls back through loadFailed;
     * any other value waits for the Handler reply.
     */
    private void requestVolleyHSP() {
        if (SystemUtil.getConnectionState(getActivity())) {
            int result = RequestUtil.getContentList(getActivity(), nodeId,
                    next_cursor++, MovieApplication.key, handler);
            Log.d("my_log", "得到的拿取内容list的cid值：" + result);
            if (result == 2) {
                RequestUtil.doLogin(getActivity(), MovieApplication.key,
                        handler);
            } else if (result == 1) {
                SystemTools.show_msg(getActivity(), "校验失败，请下载最新版安装！");
                loadFailed();
            }
        } else {
            // Offline, no request is sent and next_cursor is not changed; onLoad only ends the
            // pull animations.
            SystemUtil.show_msg(getActivity(),
                    getResources().getString(R.string.net_connect_show));
            onLoad();
        }
    }

    /** A failed page is asked for again by the next load-more or refresh; the loading ends. */
    private void loadFailed() {
        // Undoes the increment made in requestVolleyHSP. For example, a failed request for page 3
        // leaves next_cursor at 3 instead of 4.
        next_cursor--;
        onLoad();
        showLoadEnd(load_data);
    }

    /**
     * Receives RequestUtil replies. msg.what selects the outcome described by the comment on each
     * case, and msg.obj carries the content list or the user id as a String.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.d("my_log", "内容列表接口返回值：==：" + msg.what);
            switch (msg.what) {
            // 获取内容列表成功 data是内容列表字符串
            case 61:
                String contentList = (String) msg.obj;
                // getMovies updates the page count and the grid, then ends the loading state
                // itself.
                getMovies(contentList);
                Log.e("my_log_handle", " msg: " + msg.what + " contentList "
                        + contentList);
                Log.e("my_log_handler", "获取内容列表成功");
                break;
            // 获取内容列表时jar包验证无效
            case 63:
                Log.e("my_log_handler", "获取内容列表时jar包验证无效");
                loadFailed();
                break;
            // 获取内容列表失败
            case 62:
                Log.e("my_log_handler", "获取内容列表失败=====");
                loadFailed();
                break;
            // 登录时jar包验证无效
            case 13:
                Log.e("my_log_handler", "登录时jar包验证无效");
                loadFailed();
                break;
            // 登录成功 data是userId
            case 11:
                // The user id is only logged.
                String userId = (String) msg.obj;
                // After a successful login the page that asked for it is requested again.
                RequestUtil.getContentList(getActivity(), nodeId, next_cursor - 1,
                        MovieApplication.key, handler);
                Log.e("my_log_handle", " msg: " + msg.what + " userId "
                        + userId);
                Log.e("my_log_handler", "登录成功=========");
                break;
            // 鉴权时jar包验证无效
            case 23:
                Log.e("my_log_handler", "鉴权时jar包验证无效");
                break;
            // 需要调用登录接口
            case 10:
                Log.e("my_log_handler", "需要调用登录接口");
                // The login outcome comes back as another message to this same handler.
                RequestUtil.doLogin(getActivity(), MovieApplication.key,
                        handler);
                break;
            // 登录失败
            case 12:
                SystemTools.show_msg(getActivity(), "校验失败，请稍后重试！");
                Log.e("my_log_handler", "登录失败");
                loadFailed();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    private void getMovies(String response) {
        Gson gson = new Gson();
        ChannelMovies home = gson.fromJson(response, ChannelMovies.class);
        // The number of pages of 9, for example 18 gives 2 and 20 gives 3. onLoad compares this
        // against next_cursor.
        total_number = home.getContentCount() % 9 == 0 ? home.getContentCount() / 9
                : home.getContentCount() / 9 + 1;
        // On refresh or channel change the old items are cleared only now, once the new page has
        // arrived, so the grid stays filled during loading.
        if (isRefresh) {
            mChannelListAdapter.clear();
        }
        mChannelListAdapter.addMovies(home.getResultList());
        // Runs after total_number is updated, so the load-more state reflects this reply.
        onLoad();
        showLoadEnd(load_data);
    }

    private void requestVolley() {
        if (SystemUtil.getConnectionState(getActivity())) {
            String url = String.format(
                    "http://203.0.113.10:8088/mobile-movie/client/channelmovie/list.action?cid=%s&page=%s&pagesize=9&sort=%s",
                    cid, next_cursor++, order);
            Log.d("my_log", url);
            mQueue.add(new JsonObjectRequest(Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Gson gson = new Gson();
                            Movies home = gson.fromJson(response.toString(),
                                    Movies.class);
                            total_number = home.getPageCount();
                            if (isRefresh) {
                                mChannelListAdapter.clear();
                            }
                            mChannelListAdapter.addMovies(home.getMovies());
                            onLoad();
                            showLoadEnd(load_data);
                        }
                    }, null));
            mQueue.start();
        } else {
            SystemUtil.show_msg(getActivity(),
                    getResources().getString(R.string.net_connect_show));
            onLoad();
        }
    }

    /**
     * Maps order "1", "2" and "3" to a sort label appended to trackerPath; any other order keeps
     * the default label. For example, trackerPath "a" with order "2" gives "a/最热".
     */
    @Override
    public void onGridItemClicked(View v, int position, String contId,
            String nodeId) {
        mChannelListAdapter.getItem(position);
        String type = "最新";// 最新，最热，好评
        if (order.equals("1")) {
            type = "最新";
        } else if (order.equals("2")) {
            type = "最热";
        } else if (order.equals("3")) {
            type = "好评";
        }
        ShowDetailPage(contId, nodeId, trackerPath + "/" + type);
    }

    /**
     * The trackerPath parameter hides the field of the same name and carries the path already
     * extended with the sort label.
     */
    private void ShowDetailPage(String contId, String nodeId, String trackerPath) {
        // 跳转到详情页
        Intent intent = new Intent(mXListView.getContext(),
                DetailActivity.class);
        intent.putExtra("trackerPath", trackerPath);
        intent.putExtra("contId", contId);
        intent.putExtra("nodeId", nodeId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Set before the delay, so the reply to the delayed request clears the grid before adding
        // the new page.
        isRefresh = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset inside the delayed task, just before the request, so that page 1 is
                // requested.
                next_cursor = 1;
                Log.e("my_log", "onRefresh");
                requestVolleyHSP();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Appends the following page, continuing from the current next_cursor.
        isRefresh = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("my_log", "onLoadMore");
                requestVolleyHSP();
            }
        }, 200);
    }

    /**
     * Ends both pull animations. Load-more is disabled once the last page has been requested.
     */
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        mXListView.setRefreshTime("刚刚");
        // next_cursor already points past the last requested page. With 2 pages in total, sending
        // page 2 leaves next_cursor at 3, and 3 > 2 turns load-more off; after page 1 it is 2,
        // which is not above 2, so load-more stays on.
        if (next_cursor > total_number) {
            mXListView.setPullLoadEnable(false);
        } else {
            mXListView.setPullLoadEnable(true);
        }

    }

    /**
     * Switches to another channel without recreating the fragment. It stores the new node and
     * path, resets to page 1 and sets isRefresh, so the reply replaces the current grid.
     */
    public void notifyFragmentDataChange(String nodeId, String trackerPath) {
        this.trackerPath = trackerPath;
        isRefresh = true;
        this.nodeId = nodeId;
        next_cursor = 1;
        Log.e("my_log", "notifyFragmentDataChange:" + nodeId);
        requestVolleyHSP();
    }

}
