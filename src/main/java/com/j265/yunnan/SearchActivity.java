/*
 * Lets the user search movies by keyword: a list of hot keywords and search history is shown until
 * a search runs, and then a paged result list takes its place. A search, started from the search
 * button or from a tapped keyword, stores the word in history, resets paging, cancels pending
 * requests and POSTs the keyword and page number with Volley. Each parsed page is appended to the
 * result adapter. The paging state in next_cursor and total_number is shared by the request body
 * builder, the error handler and onLoad, which decides whether load-more stays enabled. Tapping a
 * result opens the detail screen with the play URL, node id, tracker path and current input.
 */
package com.j265.yunnan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.adapter.MovieListAdapter;
import com.j265.yunnan.adapter.SearchExpandAdapter;
import com.j265.yunnan.data.SearchHistoryService;
import com.j265.yunnan.model.Key;
import com.j265.yunnan.model.Movies;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索Activity
 */
public class SearchActivity extends ActionBarActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the page the next request will ask for; getParams sends it and then increments it, and
     * the error handler decrements it again.
     */
    private int next_cursor = 1; // 页数从1开始
    /**
     * Taken from the page count of the last parsed response; it stays 0 until a page arrives, so
     * onLoad keeps load-more off before the first result.
     */
    private int total_number = 0; // 总页数

    /**
     * Runs the refresh and load-more requests on the main thread after a 200 ms delay.
     */
    private Handler mHandler;
    private XListView mListView;
    private ExpandableListView mSearchKeyListView;
    private SearchExpandAdapter mSearchKeyAdapter;
    private MovieListAdapter mListAdapter;
    private EditText search_input;
    /**
     * Keyword posted as the "key" parameter; it is read again each time a page's parameters are
     * built, so every page of one search uses the same word.
     */
    private String mKeyword;
    /**
     * Every request is tagged with this activity, so cancelAll(this) in toSearch drops only this
     * screen's requests; the queue is stopped in onDestroy.
     */
    private RequestQueue mQueue;
    /**
     * Label of how the current search was started, set on every search click and passed on to the
     * detail screen.
     */
    private String trackerPath; // 统计路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.titlebar));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.action_search));

        mQueue = Volley.newRequestQueue(this);
        mListView = (XListView) findViewById(R.id.search_result_list);
        mListView.setCacheColorHint(0);
        // Pull-to-refresh is off; the result list only grows through load-more.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        mListView.setDivider(getResources().getDrawable(R.drawable.black_line_bg));
        // The divider is half a dip, converted to pixels for the current screen density.
        mListView.setDividerHeight(SystemUtil.dip2px(this, 0.5f));

        mListAdapter = new MovieListAdapter(
                getApplicationContext());

        mListView.setAdapter(mListAdapter);

        mSearchKeyListView = (ExpandableListView)findViewById(R.id.search_list);
        // getKeys gives two groups, hot keywords first and history second; every group is then
        // expanded so the keywords show without tapping a header.
        mSearchKeyListView.setAdapter(mSearchKeyAdapter =
                        new SearchExpandAdapter(getKeys(),this));
        for (int i = 0; i < mSearchKeyAdapter.getGroupCount(); i++) {
            mSearchKeyListView.expandGroup(i);
        }

        findViewById(R.id.search_to_search).setOnClickListener(this);
        search_input = (EditText) findViewById(R.id.search_input);
        search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //搜索词是空的时候显示热搜词
                if(s.toString().length()==0){
                    // Clearing the input only swaps the visible list; the loaded results stay in
                    // the adapter.
                    showHotKey();
                }
            }

        });

        // Created on the main thread, so posted runnables run there and may touch the views.
        mHandler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the list indicators and sets load-more from the paging state; on first start,
        // next_cursor 1 is greater than total_number 0, so load-more is off.
        onLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The up arrow in the action bar just closes this screen.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * android volley 通过POST方式提交参数
     */
    private void requestVolley() {
        // When offline, no request is made, next_cursor is left unchanged and only a message is
        // shown.
        if (SystemUtil.getConnectionState(SearchActivity.this)) {
            final String url = String.format("http://203.0.113.10:8088/mobile-movie/client/channelmovie/list.action");
            // Shared with the success handler, which passes unparseable bodies here so that both
            // cases roll back the page counter the same way.
            final Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failed page is asked for again by the next load-more.
                    next_cursor--;
                    // Stops the refresh and load-more indicators so the list can be pulled again.
                    onLoad();
                    SystemUtil.show_msg(SearchActivity.this, getResources().getString(R.string.net_connect_show));
                }
            };
            StringRequest newRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    Movies home;
                    try {
                        home = gson.fromJson(response.toString(), Movies.class);
                    } catch (JsonSyntaxException e) {
                        home = null;
                    }
                    // An empty body, an error page or JSON of another shape fails like a request.
                    if (home == null || home.getMovies() == null) {
                        errorListener.onErrorResponse(new ParseError());
                        return;
                    }
                    // The server's page count decides, in onLoad, when load-more is switched off.
                    total_number = home.getPageCount();
                    // Pages are appended, so the list grows with each load-more; toSearch clears
                    // it when a new search starts.
                    mListAdapter.addMovies(home.getMovies());

                    // Switches from the keyword list to the results once a page has arrived.
                    showResult();

                    onLoad();
                }
            }, errorListener) {
                // 重写getParams()方法，在请求的时候添加了参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key", mKeyword);
                    // Post-increment sends the current page and then advances: page 1 is posted
                    // and next_cursor becomes 2, ready for load-more.
                    params.put("page", "" + next_cursor++);
                    return params;
                }
            };
            // The tag lets toSearch cancel this request if a new search starts before it returns.
            newRequest.setTag(this);
            mQueue.add(newRequest);
            mQueue.start();
        } else {
            SystemUtil.show_msg(SearchActivity.this, getResources().getString(R.string.net_connect_show));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //此时的contId为m3u8 url
        String contId = mListAdapter.getItem(position - 1).getM3u8();
        // Every list position is reduced by one to index the adapter, so list row 1 reads adapter
        // item 0.
        String nodeId = mListAdapter.getItem(position-1).getNodeId();

        // Records the clicked title under the current keyword and the search-results label.
        MobileAppTracker.trackEvent(mListAdapter.getItem(position-1).getTitle(), mKeyword,
                "搜索结果",1,this);

        ShowDetailPage(contId, nodeId);

    }

    @Override
    public void onRefresh() {
        // Restarts paging from page 1 after a 200 ms delay.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                next_cursor = 1;
                //加入搜索
                requestVolley();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page in next_cursor, which the previous request already advanced.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestVolley();
            }
        }, 200);
    }

    private void onLoad() {
        // Both indicators are stopped, whichever one started the load.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        // Load-more is turned off once the last page has been requested: with total 3, after
        // page 3 next_cursor is 4.
        if (next_cursor > total_number) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    /**
     * Opens the detail screen. The play URL, node id, tracker path and search word are passed as
     * extras.
     */
    private void ShowDetailPage(String contId, String nodeId) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("contId", contId);
        intent.putExtra("nodeId",nodeId);
        intent.putExtra("trackerPath", trackerPath);
        // The input holds the trimmed keyword that toSearch wrote into it.
        intent.putExtra("searchKeyWord",search_input.getText().toString());
        startActivity(intent);
    }

    /**
     * Builds the two keyword groups in a fixed order, hot keywords then history; the adapter and
     * the expand loop in onCreate use this order.
     */
    public List<Key> getKeys(){

        List<Key> adapter_data = new ArrayList<Key>();

        Key hotkey = new Key();
        hotkey.setKeys(Arrays.asList(
                new SharedPreferencesHelper(getApplicationContext()).getValue("hotkeys").split(",")));
        hotkey.setType(getResources().getString(R.string.string_search_hot));
        Key history = new Key();
        history.setKeys(new SearchHistoryService(SearchActivity.this).getSearchingList());
        history.setType(getResources().getString(R.string.string_search_history));
        adapter_data.add(hotkey);
        adapter_data.add(history);
        return adapter_data;
    }

    /**
     * 搜索
     */
    @Override
    public void onClick(View v) {
        // The search button uses the typed text; any other clicked TextView uses its own text, and
        // its tag as the source label.
        switch (v.getId()) {
            case R.id.search_to_search:
                mKeyword = search_input.getText().toString();
                MobileAppTracker.trackEvent(mKeyword, "输入搜索", "搜索", 1, this);
                trackerPath = "搜索" + "/" + "输入搜索";
                toSearch(mKeyword);
                break;
            default:
                if (v instanceof TextView) {
                    String keyword = ((TextView) v).getText().toString();
                    // The view's tag must be set, because toString is called on it both here and
                    // for the tracker path.
                    MobileAppTracker.trackEvent(keyword, v.getTag().toString(), "搜索", 1, this);
                    trackerPath = "搜索" + "/" + v.getTag().toString();
                    toSearch(keyword);
                }
                break;
        }
    }

    //执行搜索动作
    private void toSearch(String key) {
        if (search_input != null) {
            // The input is overwritten with the trimmed keyword so a tapped keyword appears in the
            // field too.
            search_input.setText(key.trim());
            CharSequence text = search_input.getText();
            // An EditText's text is editable and therefore spannable, so the cast holds and the
            // cursor can be moved to the end.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
            closeSoftKeyboard(search_input);
            // Blank input is rejected after trimming, so "  " shows the empty-input message and
            // sends no request.
            if (key != null && key.trim().length() > 0) {
                // 插入搜索历史
                new SearchHistoryService(search_input
                        .getContext()).insertSearchingTable(key);
                // Reloads both keyword groups so the new history entry appears at once.
                mSearchKeyAdapter.change(getKeys());
                SystemUtil.show_msg(search_input.getContext(), R.string.string_loading_search);
                // 电影列表 搜索初始化
                mKeyword = text.toString();
                // Paging and the old results are reset before the first page of the new keyword is
                // requested.
                next_cursor = 1;
                mListAdapter.clear();
                // An earlier search still on its way is dropped, so its page is not added here.
                mQueue.cancelAll(this);
                requestVolley();
            }else {
                SystemUtil.show_msg(search_input.getContext(), R.string.string_input_null);
            }
        }
    }

    /**
     * 关闭软键盘
     *
     * @param views
     */
    private void closeSoftKeyboard(View... views) {
        // Hides the keyboard using the window token of the view that currently has focus.
        InputMethodManager im;
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The two lists are shown one at a time; showHotKey is the reverse of this.
     */
    private void showResult(){
        mSearchKeyListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void showHotKey(){
        mSearchKeyListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen in both trackers; onPause ends it.
        MobclickAgent.onResume(this);
        MobileAppTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobileAppTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped before the activity is torn down so no queued request is dispatched
        // afterwards.
        mQueue.stop();
        super.onDestroy();
    }

}
