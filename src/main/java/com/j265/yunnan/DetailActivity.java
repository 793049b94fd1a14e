/*
 * Shows one movie's details and lets the user play it, favorite it or download it. onCreate first
 * fills the header from the list's extras, then requestDetail fetches the full Detailed record and
 * replaces them. Until that record arrives, mDetailInfo stays null and onClick ignores every
 * button. Play hands an intent to SystemUtil.checkWifi with this activity as the listener, and
 * startPlay records history and launches the player. Favorites and history both go through
 * saveRecommend into the Recommend table. Download runs an InsertDownloadTask, and onPostExecute
 * stores the result as waiting and broadcasts it to DownloadService.
 */
package com.j265.yunnan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j256.ormlite.dao.Dao;
import com.j265.yunnan.adapter.DetailViewPagerAdapter;
import com.j265.yunnan.data.DatabaseHelper;
import com.j265.yunnan.download.task.InsertDownloadTask;
import com.j265.yunnan.download.task.MirageTask;
import com.j265.yunnan.download.task.TaskListener;
import com.j265.yunnan.download.util.DBToolsDownload;
import com.j265.yunnan.model.Detailed;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.services.DownloadService;
import com.j265.yunnan.util.HttpRequest;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.RequestItemListener;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.viewpager.indicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 影片详情：海报、标题、简介与推荐，播放、收藏和下载。
 * 从搜索进入时 contId 是影片的 m3u8 地址，服务器两种都认。
 */
public class DetailActivity extends ActionBarActivity implements
		View.OnClickListener, CheckWifiListener, TaskListener {

	/**
	 * Content id from the launching intent. Per the class note it may be an m3u8 address when the
	 * screen is opened from search, so it is only sent with the detail request and never saved.
	 */
	private String contId;
	/**
	 * Node id from the intent. It is passed to the detail request and saved with each history or
	 * favorite row.
	 */
	private String nodeId;
	/**
	 * Null until the detail request succeeds. Every click action reads it, so onClick returns
	 * early while it is null.
	 */
	private Detailed mDetailInfo;

	private ImageView mImage;
	private TextView mTitle;
	private TextView mDes;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;

	private ImageLoadUtil image_util = new ImageLoadUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		contId = getIntent().getStringExtra("contId");
		nodeId = getIntent().getStringExtra("nodeId");

		mImage = (ImageView) findViewById(R.id.detail_image);
		mTitle = (TextView) findViewById(R.id.detail_title);
		mDes = (TextView) findViewById(R.id.detail_des);
		mViewPager = (ViewPager) findViewById(R.id.detail_pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.detail_indicator);
		findViewById(R.id.detail_play).setOnClickListener(this);
		findViewById(R.id.detail_favorite).setOnClickListener(this);
		findViewById(R.id.detail_download).setOnClickListener(this);

		// 列表带来的标题、海报和简介先显示，详情到了再替换
		show(getIntent().getStringExtra("title"), getIntent().getStringExtra("img"),
				getIntent().getStringExtra("des"));

		// Sent after the header is filled, so the list's values stay on screen while the request
		// is in flight.
		requestDetail();
	}

	private void show(String title, String img, String des) {
		getSupportActionBar().setTitle(title);
		mTitle.setText(title);
		mDes.setText(des);
		image_util.displayImage(img, mImage, ImageLoadUtil.getDisplayImageOptions(R.drawable.line));
	}

	private void requestDetail() {
		HttpRequest.getDetail(this, contId, nodeId, new RequestItemListener<Detailed>() {
			@Override
			public void deliverResponse(Detailed response) {
				// A null response leaves mDetailInfo null. The buttons stay inert and the list's
				// title, poster and text remain.
				if (response == null) {
					SystemUtil.show_msg(DetailActivity.this, "影片信息加载失败");
					return;
				}
				mDetailInfo = response;
				show(mDetailInfo.getTitle(), mDetailInfo.getImage(), mDetailInfo.getDesc());
				// The tab pages are built only from the full record, so they appear only after a
				// successful load.
				mViewPager.setAdapter(new DetailViewPagerAdapter(mDetailInfo));
				// The indicator reads the pager's adapter, so it must be attached after
				// setAdapter.
				mIndicator.setViewPager(mViewPager);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 详情未加载时不能操作
		if (mDetailInfo == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.detail_play:
			Intent intent = new Intent(this, MediaPlayerActivity.class);
			intent.putExtra("vid", mDetailInfo.getId());
			intent.putExtra("video_title", mDetailInfo.getTitle());
			intent.putExtra("video_url", mDetailInfo.getMp4());
			// The tracking path and search keyword pass through to the player only when the
			// launcher supplied them.
			if (getIntent().hasExtra("trackerPath")) {
				intent.putExtra("trackerPath", getIntent().getStringExtra("trackerPath"));
			}
			if (getIntent().hasExtra("searchKeyWord")) {
				intent.putExtra("searchKeyWord", getIntent().getStringExtra("searchKeyWord"));
			}
			// Playback is handed to SystemUtil.checkWifi with this activity as its
			// CheckWifiListener. startPlay is that listener's hook.
			SystemUtil.checkWifi(this, intent, this);
			break;
		case R.id.detail_favorite:
			// saveRecommend returns false both for an existing favorite and for a database error,
			// so both cases show the already-favorited message.
			SystemUtil.show_msg(this, saveRecommend("FAVORITES") ? "收藏成功" : "已经收藏过了");
			break;
		case R.id.detail_download:
			// This activity is passed to the task, and as its TaskListener it gets the result in
			// onPostExecute.
			new InsertDownloadTask(this).execute(mDetailInfo);
			break;
		default:
			break;
		}
	}

	@Override
	public void startPlay(Context context, Intent intent) {
		// History is written before launching. A repeat play finds the existing row and adds
		// nothing.
		saveRecommend("HISTORY");
		context.startActivity(intent);
	}

	/**
	 * 存一条历史或收藏，同一影片同一类型只存一次
	 *
	 * @return 是否新存了一条
	 */
	private boolean saveRecommend(String type) {
		try {
			Dao<Recommend, Integer> dao = new DatabaseHelper(this).getMovieData();
			// 用影片id而不是contId，搜索带来的m3u8地址不能作为列表项的id
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("contentId", mDetailInfo.getId());
			// A row with the same type and movie id means nothing is written. FAVORITES and
			// HISTORY for one movie are therefore separate rows.
			if (dao.queryForFieldValues(map).size() > 0) {
				return false;
			}
			Recommend item = new Recommend();
			item.setType(type);
			item.setContentId(mDetailInfo.getId());
			item.setNodeId(nodeId);
			item.setName(mDetailInfo.getTitle());
			item.setImgUrl(mDetailInfo.getImage());
			item.setScore(mDetailInfo.getRate());
			item.setShowTime(mDetailInfo.getLength());
			item.setPubDate(mDetailInfo.getPubDate());
			item.setCategorys(mDetailInfo.getCategorys());
			dao.create(item);
			return true;
		} catch (SQLException e) {
			// A SQL failure is only logged, and the method then returns false just as for a
			// duplicate.
			Log.e("detail", "save " + type + " error, " + e.getMessage());
		}
		return false;
	}

	@Override
	public void onPostExecute(MirageTask task, Object result) {
		// Any result other than a Download, including null, means the movie cannot be downloaded.
		if (!(result instanceof Download)) {
			SystemUtil.show_msg(this, "无法下载该影片");
			return;
		}
		Download download = (Download) result;
		// Looking up the download's id before inserting keeps one entry per id in the download
		// list.
		if (new DBToolsDownload(this).getDownloadItem(download.getId()) != null) {
			SystemUtil.show_msg(this, "已在下载列表中");
			return;
		}
		// Saved as WAITING before the broadcast, so the database holds the row by the time
		// DownloadService is told about it.
		download.setState(Download.FileState.WAITING);
		new DBToolsDownload(this).insertOrUpdateItem(download);
		// The broadcast carries the whole Serializable Download with a DOWNLOAD status for
		// DownloadService's receiver.
		Intent intent = new Intent(DownloadService.receiver_download);
		intent.putExtra("status", DownloadService.ReceiverStatus.DOWNLOAD);
		intent.putExtra("item", download);
		sendBroadcast(intent);
		SystemUtil.show_msg(this, "已加入下载列表");
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The remaining TaskListener callbacks are empty, so a task error or cancellation shows
	 * nothing to the user.
	 */
	@Override
	public void onPreExecute(MirageTask task) {
	}

	@Override
	public void onErrorExecute(MirageTask task, Exception e) {
	}

	@Override
	public void onCancel(MirageTask task) {
	}

	@Override
	public void onProgressUpdate(MirageTask task, Object... values) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation just finishes, returning to whatever screen launched the detail.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics sessions are paired: they resume here and pause in onPause.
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
