/*
 * Loads the web address given as the launching intent's data into a ProgressWebView inside the
 * base activity's layout, with JavaScript, file access, wide viewport and zoom enabled. Link
 * handling sends .m3u8 addresses to the media player through a wifi check that receives this
 * activity as its listener. When a title extra is present, login.jsp links are blocked; under the
 * password-recovery title the screen also closes. Page titles replace the activity title,
 * downloads go to another app by ACTION_VIEW, and back walks the web history before closing.
 */
package com.j265.yunnan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActionBarActivity implements
		View.OnClickListener,CheckWifiListener {
	private ProgressWebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentview = getLayoutInflater().inflate(
				R.layout.activity_webview, null);
		this.addChildView(contentview);
		// The refresh button belongs to the base activity's empty-state view.
		empty_button_refresh.setOnClickListener(this);

		mWebView = (ProgressWebView) findViewById(R.id.wb);
		// The title extra sets the custom title here and is checked again when a login.jsp link is
		// clicked.
		if (getIntent().hasExtra("title"))
			setCustomTitle(getIntent().getStringExtra("title"));
		
		WebSettings webSettings = mWebView.getSettings();
		// 启用Javascript
		webSettings.setJavaScriptEnabled(true);

		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the end of the address is checked, so a playlist address with a query
				// string after .m3u8 loads in the page instead.
				if (url.endsWith(".m3u8")) {
					Intent intent=new Intent(WebViewActivity.this,MediaPlayerActivity.class);
					intent.putExtra("vid", url);
					intent.putExtra("video_url", url);
					// This activity is passed as the CheckWifiListener; its startPlay starts the
					// intent it is given.
					SystemUtil.checkWifi(WebViewActivity.this, intent, WebViewActivity.this);
				} else {
					// With any title extra, a login.jsp link is not loaded; only the
					// password-recovery title also closes the screen, and without the extra the
					// link loads normally.
					if (url.endsWith("login.jsp") && getIntent().hasExtra("title")) {
						if(getIntent().getStringExtra("title").equals("找回密码")) finish();
						return true;
					} else {
						// The default result lets the WebView load the link itself.
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		mWebView.setViewListener(new ProgressWebView.ViewListener() {
			@Override
			public void onReceivedTitle(String title) {
				WebViewActivity.this.setTitle(title);
			}
		});
		mWebView.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// The download address is opened by whichever app handles ACTION_VIEW for it, not
				// inside this page.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}});		

		Uri urlAddress = getIntent().getData();
		// With no data address, the view stays blank.
		if (urlAddress != null) {
			mWebView.loadUrl(urlAddress.toString());
		}

	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:

			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 覆盖手机返回键，实现网页返回
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				this.finish();
			}

			// Back is always consumed here, so it never reaches the base class.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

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
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);   
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.empty_button_refresh:
			if (isConnect()) {
				// Reloads the intent's original address, not the page last shown, and only when
				// isConnect reports a connection.
				mWebView.loadUrl(getIntent().getData().toString());
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Starts the player intent with the context supplied by the caller.
	 */
	@Override
	public void startPlay(Context context, Intent intent) {
		context.startActivity(intent);
	}

}
