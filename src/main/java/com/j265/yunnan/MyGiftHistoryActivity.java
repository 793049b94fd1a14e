/*
 * Shows the gifts the current user has sent or received, in a list with a heading row. The intent
 * extra "type" picks the transaction code and title: "rec" gives 4, and "send" or any other value
 * keeps 2. onCreate builds the views and the Volley queue, then fetches a JSON array for the
 * user's uid and that code, if the device is online. Each element is parsed into a GiftRecord with
 * Gson and passed to the adapter. Analytics agents are paused and resumed with the activity.
 */
package com.j265.yunnan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.adapter.SimpleAdapter;
import com.j265.yunnan.model.GiftRecord;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyGiftHistoryActivity extends ActionBarActivity {

	private ListView tableListView;
	/**
	 * Created in initView and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	private LinearLayout titleLayout;
	private List<GiftRecord> list;
	/**
	 * 2 lists gifts sent and 4 lists gifts received, and this value is placed in the request URL.
	 */
	private int tranCode = 2;
	/**
	 * Reuses recycled rows through the ListlItemCache stored as each view's tag, so findViewById
	 * runs once per row view.
	 */
	private SimpleAdapter new_adapter = new SimpleAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.list_item_gift_received, viewgroup, false);
				view.setTag(new ListlItemCache(view));
			}
			ListlItemCache cache = (ListlItemCache) view.getTag();
			// Even positions get 0xffedebe9 and odd positions 0xffe3e2e0, both opaque. For
			// example, row 0 is the lighter shade and row 1 the darker.
			view.setBackgroundColor(position % 2 == 0 ? 0xffedebe9 : 0xffe3e2e0);
			cache.change_state((GiftRecord) getItem(position));
			return view;

		}
	};
	private ActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift_history);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		bar = getSupportActionBar();
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

		if (getIntent().hasExtra("type")) {
			String viewType = getIntent().getStringExtra("type");
			if (viewType.equals("rec")) {
				tranCode = 4;
				bar.setTitle("收到的礼物");
			} else if (viewType.equals("send")) {
				tranCode = 2;
				bar.setTitle("送出的礼物");
			}
		}
		initView();

		// With no connection the request is never sent, and the list stays empty after the
		// message.
		if (SystemUtil.getConnectionState(this)) {
			requestVolley();
		} else {
			SystemUtil.show_msg(this, getResources().getString(R.string.net_connect_show));
		}
	}

	private void requestVolley() {

		// Asks for page 1 with up to 100 records, and needs UserService.appUser to be set.
		final String url = String.format("http://gifts.example/TVPLive/readUserGifts.action?plat=x&dev=a&uid=%s&tranCode=%s&page=1&pageSize=100",
				UserService.appUser.getUid(), tranCode);
		JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Gson gson;
				// Each response replaces the list. Elements that fail to parse are logged and
				// skipped, so the list can be shorter than the response.
				list = new ArrayList<GiftRecord>();
				for (int i = 0; i < response.length(); i++) {
					gson = new Gson();
					try {
						list.add(gson.fromJson(response.get(i).toString(), GiftRecord.class));
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new_adapter.refreshItems(list);
			}
		}, null);
		mQueue.add(jsonRequest);
		mQueue.start();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {

		mQueue = Volley.newRequestQueue(this);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		// The heading row is the same item layout as each list row, so its columns line up with
		// the rows below.
		View top_view = LayoutInflater.from(this).inflate(R.layout.list_item_gift_received, titleLayout, false);
		titleLayout.addView(top_view);
		tableListView = (ListView) findViewById(R.id.table_listView);
		tableListView.setAdapter(new_adapter);
	}

	private static final class ListlItemCache {
		TextView gift;
		ImageView gift_img;
		TextView count;
		TextView price;
		private ImageLoadUtil image_util = new ImageLoadUtil();

		private ListlItemCache(View view) {
			gift = (TextView) view.findViewById(R.id.gift);
			gift_img = (ImageView) view.findViewById(R.id.gift_img);
			count = (TextView) view.findViewById(R.id.count);
			price = (TextView) view.findViewById(R.id.price);
			// Rows show the gift as an image, so the text label is hidden.
			gift.setVisibility(View.GONE);
			gift_img.setVisibility(View.VISIBLE);
		}

		private void change_state(GiftRecord item) {

			// Loads the gift image from its URL, then fills the count and the price, which gets
			// the suffix "币".
			image_util.displayImage(item.getGift_url(), gift_img);
			count.setText("" + item.getGift_num());
			count.setTextColor(Color.parseColor("#616161"));
			price.setText(item.getGift_price() + "币");
			price.setTextColor(Color.parseColor("#616161"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

}
