/*
 * Shows one channel's movies in a tabbed ViewPager and lets the user switch channels from a popup
 * grid opened from the action bar title. onCreate reads the "nodeId" and "cname" extras and builds
 * the pager adapter for that channel. It then installs a custom title view whose label toggles the
 * popup, and requests the channel list. The parsed ChannelItem list is kept in chas and pushed to
 * the grid adapter. Picking a grid item retitles the label, tells the pager adapter to load the
 * chosen node, and closes the popup. init must run before addCustomView because it sets cname.
 */
package com.j265.yunnan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.adapter.ChannelListAdapter;
import com.j265.yunnan.adapter.ChannelListViewPagerAdapter;
import com.j265.yunnan.model.ChannelItem;
import com.j265.yunnan.viewpager.indicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelMovieListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	private ViewPager mViewPager;
	private TabPageIndicator channel_indicator;
	private ChannelListViewPagerAdapter mChannelListViewPagerAdapter;

	/**
	 * Both stay null without the "nodeId" extra; the label then concatenates to the prefix
	 * followed by "null".
	 */
	private String nodeId;
	private String cname; // 标题

	private ActionBar bar;
	private TextView list_menu;

	private PopupWindow pwMyPopWindow;// popupwindow
	private GridView lvPopupList;// popupwindow中的栏目列表
	private ChannelListAdapter mGridViewAdapter;
	private RequestQueue mQueue;
	/**
	 * Null until the channel response arrives. onItemClick indexes it by grid position, which
	 * relies on the grid showing this same list in the same order.
	 */
	private List<ChannelItem> chas;
	String trackerPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list_new);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.titlebar));

		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		bar.setDisplayShowCustomEnabled(true);

		init();
		addCustomView();

		mQueue = Volley.newRequestQueue(this);
		// Runs after addCustomView, because the response callback fills mGridViewAdapter, which
		// iniPopupWindow creates.
		requestMenuVolley();
	}

	private void requestMenuVolley() {
		String url = "http://ad.server.example:8081/mobile-movie/client/channel/list.action";
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						chas = new ArrayList<ChannelItem>();
						// Each element is parsed on its own, and a failing one is only printed and
						// skipped. With five elements and the third malformed, chas holds four
						// items, and the later ones shift down one position.
						for (int i = 0; i < response.length(); i++) {
							Gson gson = new Gson();
							ChannelItem mInfo = null;
							try {
								mInfo = gson.fromJson(response.getJSONObject(i)
										.toString(), ChannelItem.class);
								chas.add(mInfo);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Passes the same list that onItemClick reads later.
						mGridViewAdapter.refreshData(chas);
					}

				}, null);

		mQueue.add(jsonArrayRequest);
		mQueue.start();
	}

	/**
	 * 初始化，获取参数
	 */
	public void init() {

		if (getIntent().hasExtra("nodeId")) {
			nodeId = getIntent().getStringExtra("nodeId");
			cname = getIntent().getStringExtra("cname");
		}

		channel_indicator = (TabPageIndicator) findViewById(R.id.channel_indicator);
		mViewPager = (ViewPager) findViewById(R.id.channel_pager);
		// Keeps up to three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);

		// The adapter gets the node id and a path label formed as "频道/" plus the channel name.
		mChannelListViewPagerAdapter = new ChannelListViewPagerAdapter(
				getSupportFragmentManager(), nodeId, "频道/" + cname);
		mViewPager.setAdapter(mChannelListViewPagerAdapter);

		// Bound after the adapter is set so the indicator can read the pager's pages.
		channel_indicator.setViewPager(mViewPager);
	}

	/**
	 * 添加自定义视图
	 */
	public void addCustomView() {

		View customNav = getLayoutInflater().inflate(
				R.layout.movie_menu_customview, null); // layout为自己定制的标题栏布局文件

		list_menu = (TextView) customNav.findViewById(R.id.imageView_menu);
		// cname comes from init, which ran just before.
		list_menu.setText(cname);

		// MATCH_PARENT in both directions lets the label fill the action bar's custom area.
		ActionBar.LayoutParams ll = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		customNav.setLayoutParams(ll);

		bar.setCustomView(customNav);

		// Creates the popup before the listener below can reference it.
		iniPopupWindow();
		// 监听标题栏菜单的点击事件
		list_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the label toggles the popup.
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();// 关闭
				} else {
					// Anchored under the custom title view.
					pwMyPopWindow.showAsDropDown(bar.getCustomView());// 显示
				}

			}
		});
	}

	/**
	 * 初始化popupwindow以及其中的控件
	 */
	private void iniPopupWindow() {

		View vPopWindow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.movie_list_popupwindow, null);

		lvPopupList = (GridView) vPopWindow.findViewById(R.id.lv_popup_list);
		pwMyPopWindow = new PopupWindow(vPopWindow); // 创建PopupWindow实例
		pwMyPopWindow.setFocusable(true);
		pwMyPopWindow.setAnimationStyle(R.style.AnimationPreview); // 设置动画
		pwMyPopWindow.update(); // 刷新状态
		// The grid adapter is created only once and reused if this method runs again.
		if (mGridViewAdapter == null) {
			mGridViewAdapter = new ChannelListAdapter(
					ChannelMovieListActivity.this);// 频道列表
		}
		lvPopupList.setAdapter(mGridViewAdapter);
		// The empty view shows while the grid has no channels, so no item clicks occur before chas
		// is filled.
		lvPopupList.setEmptyView(vPopWindow.findViewById(android.R.id.empty));
		lvPopupList.setOnItemClickListener(this);
		// Full width, with the height wrapping the grid.
		pwMyPopWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A background together with outside-touchable lets taps outside the popup close it.
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popupwindow));
		pwMyPopWindow.setOutsideTouchable(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			result = true;
			break;
		}
		default: {
			result = super.onOptionsItemSelected(item);
			break;
		}
		}
		return result;

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Grid position maps directly to the index in chas.
		ChannelItem item = chas.get(position);
		list_menu.setText(item.getTitle());

		// The pager adapter switches to the picked node and the matching path label.
		mChannelListViewPagerAdapter.notifyDataChange(item.getNodeId(),
				"频道/" + item.getTitle());

		if (pwMyPopWindow.isShowing()) {
			pwMyPopWindow.dismiss();// 关闭
		}

	}

}
