/*
 * A settings screen for clearing the cache, opening a recommendation page and the about page, and
 * switching push messages and a non-wifi playback prompt. Each switch's state is kept in
 * preferences as on or off under ischecked_push and ischecked_wifi; initView seeds an empty value
 * to on before binding each SlipButton to its key. A change writes the new value, posts a message
 * code to a Handler that shows a notice through SystemUtil.show_msg, and records a tracking event.
 * The cache label is measured when the screen opens and set to zero after a confirmed clear.
 */
package com.j265.yunnan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.util.CacheClearHelper;
import com.j265.yunnan.util.DataCleanManager;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.SlipButton;

public class UserSettingActivity extends ActionBarActivity implements
		View.OnClickListener {
	private TextView mCacheSize;
	private SharedPreferencesHelper share;
	private String ischecked_push;
	private String ischecked_wifi;
	/**
	 * Message codes for mHandler, one for each switch and direction.
	 */
	private static final int PUSH_ON = 0;
	private static final int PUSH_OFF = 1;
	private static final int WIFI_ON = 2;
	private static final int WIFI_OFF = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.titlebar));
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("设置");
		initView();

	}

	private void initView() {
		this.findViewById(R.id.layout_clear_cache).setOnClickListener(this);
		this.findViewById(R.id.layout_recomment).setOnClickListener(this);
		this.findViewById(R.id.layout_feedback).setOnClickListener(this);
		this.findViewById(R.id.layout_about).setOnClickListener(this);
		mCacheSize = (TextView) this.findViewById(R.id.cache_num);
		caculate_cache_size(0);
		share = new SharedPreferencesHelper(this);
		ischecked_push = share.getValue("ischecked_push");

		ischecked_wifi = share.getValue("ischecked_wifi");
		// An empty value means the key was never written, so both settings start as on the first
		// time the screen opens.
		if (ischecked_push.equals("")) {
			share.setValue("ischecked_push", "on");
		}
		if (ischecked_wifi.equals("")) {
			share.setValue("ischecked_wifi", "on");
		}
		SlipButton push_button = (SlipButton) this
				.findViewById(R.id.slipbutton_push);
		push_button.SetOnChangedListener(push_listener, "ischecked_push");

		SlipButton wifi_button = (SlipButton) this
				.findViewById(R.id.slipbutton_wifi);
		wifi_button.SetOnChangedListener(wifi_listener, "ischecked_wifi");

	}

	/**
	 * flag 0 measures the cache directory and formats the size; flag 1 shows 0KB without
	 * measuring; any other value leaves the label unchanged.
	 */
	private void caculate_cache_size(int flag) {
		// 计算缓存大小
		if (flag == 0) {
			try {
				// At or above 1048576 bytes the size is divided by 1024 twice and labelled MB,
				// otherwise divided once and labelled KB; the folder is measured again for the
				// label, and any exception leaves the label unchanged.
				if (DataCleanManager.getFolderSize(getCacheDir()) >= 1048576) {
					mCacheSize.setText(DataCleanManager
							.getFolderSize(getCacheDir()) / 1024 / 1024 + "MB");
				} else {
					mCacheSize.setText(DataCleanManager
							.getFolderSize(getCacheDir()) / 1024 + "KB");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 1) {
			// Set after a confirmed clear instead of measuring the directory again.
			mCacheSize.setText("0KB");
		}
	}

	/**
	 * Built while the activity is constructed, so its messages are handled on that thread; each
	 * code maps to one fixed notice, and unknown codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_ON:
				SystemUtil
						.show_msg(UserSettingActivity.this, "推送消息服务已开启！");
				break;
			case PUSH_OFF:
				SystemUtil
						.show_msg(UserSettingActivity.this, "推送消息服务已关闭！");
				break;

			case WIFI_ON:
				SystemUtil.show_msg(UserSettingActivity.this, "非wifi播放提示开启！");
				break;
			case WIFI_OFF:
				SystemUtil.show_msg(UserSettingActivity.this, "非wifi播放提示关闭！");
				break;
			default:
				break;
			}
		};

	};
	SlipButton.SlipButtonChangeListener push_listener = new SlipButton.SlipButtonChangeListener() {

		@Override
		public void OnChanged(boolean CheckState) {
			if (CheckState) {
				// The notice goes through the handler, while the preference is written at once in
				// this call.
				mHandler.sendEmptyMessage(PUSH_ON);
				share.setValue("ischecked_push", "on");
			} else {
				mHandler.sendEmptyMessage(PUSH_OFF);
				share.setValue("ischecked_push", "off");
			}
			// Sent on every change, in both directions.
			MobileAppTracker.trackEvent("推送", "", "更多", 1, UserSettingActivity.this);
		}

	};

	SlipButton.SlipButtonChangeListener wifi_listener = new SlipButton.SlipButtonChangeListener() {

		@Override
		public void OnChanged(boolean CheckState) {
			if (CheckState) {
				mHandler.sendEmptyMessage(WIFI_ON);
				share.setValue("ischecked_wifi", "on");
			} else {
				mHandler.sendEmptyMessage(WIFI_OFF);
				share.setValue("ischecked_wifi", "off");
			}
			MobileAppTracker.trackEvent("非WIFI播放提示", "", "更多", 1, UserSettingActivity.this);
		}

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_clear_cache:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否要清除缓存？");
			// The cache is cleared only on confirm, but the tracking event below is sent as soon
			// as the dialog opens, whether or not the user confirms.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					CacheClearHelper.clearCache(UserSettingActivity.this);
					caculate_cache_size(1);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			MobileAppTracker.trackEvent("缓存", "", "更多", 1, this);
			break;

		case R.id.layout_recomment:
			final Intent intent = new Intent(this, WebViewActivity.class);
			// WebViewActivity loads the intent's data address, so the page address travels as the
			// intent data.
			intent.setData(Uri.parse("http://www.video-portal.example/push/app.action?plat=a"));
			startActivity(intent);
			MobileAppTracker.trackEvent("精彩推荐", "", "更多", 1, this);
			break;
		case R.id.layout_about:
			Intent intent2 = new Intent(this, AboutActivity.class);
			// WebViewActivity uses this same extra as its custom title.
			intent2.putExtra("title", "关于我们");
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

}
