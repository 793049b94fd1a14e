/*
 * Shows a campaign detail screen made of nine clickable image banners. onCreate binds each banner
 * view to this click listener and creates a Volley queue. onStart reads the "id" and "title"
 * extras, sets the action bar title and requests the detail JSON for that id. The response is
 * parsed with Gson, and each block supplies its banner's image and is stored as that view's tag. A
 * click reads the tag back as a CampaignBlock, reports a tracking event with its title and routes
 * by its type: "web" opens WebViewActivity with the link, "room" shows a toast, and any other type
 * does nothing.
 */
package com.j265.yunnan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.model.CampaignBlock;
import com.j265.yunnan.model.CampaignDetailPage;
import com.j265.yunnan.util.ImageLoadUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class CampaignDetailActivity extends ActionBarActivity implements
		View.OnClickListener {
	private RequestQueue mQueue;
	/**
	 * onStart overwrites this default before its only call to requestVolley, so the default is
	 * never sent.
	 */
	private String mId = "1";

	private ImageView mBigImagBanner;
	private ImageView mExclusiveBanner;
	private ImageView mExclusiveInterviewBanner;
	private ImageView mFirstRunBanner;
	private ImageView mInviteBanner;
	private ImageView mLiveBanner;
	private ImageView mMovieDescBanner;
	private ImageView mPostBanner;
	private ImageView mStagePropertyBuyBanner;

	/**
	 * Loads each banner URL into its ImageView in fillinfo.
	 */
	private ImageLoadUtil image_util = new ImageLoadUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_detail);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.titlebar));
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mBigImagBanner = (ImageView) findViewById(R.id.bigImagBanner);
		mBigImagBanner.setOnClickListener(this);
		mExclusiveBanner = (ImageView) findViewById(R.id.exclusiveBanner);
		mExclusiveBanner.setOnClickListener(this);
		mExclusiveInterviewBanner = (ImageView) findViewById(R.id.exclusiveInterviewBanner);
		mExclusiveInterviewBanner.setOnClickListener(this);
		mFirstRunBanner = (ImageView) findViewById(R.id.firstRunBanner);
		mFirstRunBanner.setOnClickListener(this);
		mInviteBanner = (ImageView) findViewById(R.id.inviteBanner);
		mInviteBanner.setOnClickListener(this);
		mLiveBanner = (ImageView) findViewById(R.id.liveBanner);
		mLiveBanner.setOnClickListener(this);
		mMovieDescBanner = (ImageView) findViewById(R.id.movieDescBanner);
		mMovieDescBanner.setOnClickListener(this);
		mPostBanner = (ImageView) findViewById(R.id.postBanner);
		mPostBanner.setOnClickListener(this);
		mStagePropertyBuyBanner = (ImageView) findViewById(R.id.stagePropertyBuyBanner);
		mStagePropertyBuyBanner.setOnClickListener(this);

		// Created once per activity and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The title and the request happen only when an "id" extra is present; otherwise the tags
		// stay unset and clicks end in the catch in onClick.
		if (getIntent().getExtras().containsKey("id")) {
			// An empty title falls back to the fixed default title in the else branch.
			if (getIntent().getExtras().getString("title").length() > 0) {
				getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
			}else {
				 getSupportActionBar().setTitle("手机电影活动详情");
			}
			mId = getIntent().getExtras().getString("id");
			// onStart runs on every return to the foreground, so the detail is requested again
			// each time and the banners are refilled.
			requestVolley();
		}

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

	private void requestVolley() {
		String url = "http://movie.client.example/json/activitiesDetail.html?id="
				+ mId;
		// No error listener is passed, so only a successful response reaches fillinfo.
		JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						CampaignDetailPage mInfo = gson.fromJson(
								response.toString(), CampaignDetailPage.class);
						fillinfo(mInfo);
					}

				}, null);

		mQueue.add(getRequest);
		mQueue.start();
	}

	/**
	 * Expects every banner getter to return a block. Each view gets its image first and then the
	 * block as its tag, which is the only place onClick finds its data.
	 */
	private void fillinfo(CampaignDetailPage mInfo) {
		image_util.displayImage(mInfo.getBigImagBanner().getImage(),
				mBigImagBanner);
		mBigImagBanner.setTag(mInfo.getBigImagBanner());
		image_util.displayImage(mInfo.getExclusiveBanner().getImage(),
				mExclusiveBanner);
		mExclusiveBanner.setTag(mInfo.getExclusiveBanner());
		image_util.displayImage(mInfo.getExclusiveInterviewBanner().getImage(),
				mExclusiveInterviewBanner);
		mExclusiveInterviewBanner.setTag(mInfo.getExclusiveInterviewBanner());
		image_util.displayImage(mInfo.getFirstRunBanner().getImage(),
				mFirstRunBanner);
		mFirstRunBanner.setTag(mInfo.getFirstRunBanner());
		image_util.displayImage(mInfo.getInviteBanner().getImage(),
				mInviteBanner);
		mInviteBanner.setTag(mInfo.getInviteBanner());
		image_util.displayImage(mInfo.getLiveBanner().getImage(), mLiveBanner);
		mLiveBanner.setTag(mInfo.getLiveBanner());
		image_util.displayImage(mInfo.getMovieDescBanner().getImage(),
				mMovieDescBanner);
		mMovieDescBanner.setTag(mInfo.getMovieDescBanner());
		image_util.displayImage(mInfo.getPostBanner().getImage(), mPostBanner);
		mPostBanner.setTag(mInfo.getPostBanner());
		image_util.displayImage(mInfo.getStagePropertyBuyBanner().getImage(),
				mStagePropertyBuyBanner);
		mStagePropertyBuyBanner.setTag(mInfo.getStagePropertyBuyBanner());
	}

	@Override
	public void onClick(View v) {
		CampaignBlock info;
		String eventName = "";
		switch (v.getId()) {
		default:
			break;

		}

		try {
			// A null tag (data not loaded yet) or a tag of another type throws here, and the catch
			// logs it, so such a click does nothing.
			info = (CampaignBlock) v.getTag();
			eventName = info.getTitle();

			// Reported before routing, so the event is logged even for types that lead nowhere.
			MobileAppTracker.trackEvent(eventName, "", "活动首页", 1, this);

			this.link_url_process(info);
		} catch (Exception e) {
			Log.e("error", "can't convert tag to CampaignBlock");
		}
	}

	/**
	 * Compares the type with equals on the block's value, so a null type throws; from onClick that
	 * is caught by the same catch.
	 */
	public void link_url_process(CampaignBlock info) {
		// ----点击banner链接方法---
		// 广告为web类型（即网页）的词条调用
		if (!info.getType().equals("blank")) {
			if (info.getType().equals("web")) {
				// The block's link is handed to WebViewActivity as the intent's data URI.
				Intent intent = new Intent(this, WebViewActivity.class).setData(Uri
						.parse(info.getLink()));
				this.startActivity(intent);
				// 广告为房间类型的词条调用
			} else if (info.getType().equals("room")) {
				Toast.makeText(this, "正在开发中，请等待正式版本...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		// Analytics pause and resume calls are paired with onResume below.
		MobileAppTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatch threads when the activity is destroyed.
		mQueue.stop();
		super.onDestroy();
	}

}
