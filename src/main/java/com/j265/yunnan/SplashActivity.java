/*
 * Startup screen that runs full screen without a title and sets the Wi-Fi option to "on" when no
 * value is stored. It also initialises the user profile and the tracker. It then checks
 * connectivity in a later main-thread message and opens the main screen in every case: it warns
 * when on mobile data, and when offline it shows a message and adds NetworkisAvailable=false.
 * startErroDialog offers the wireless or Wi-Fi settings, a retry of the same check, or quitting. A
 * MainPage delivered to home_listener also opens the main screen, carrying the page as
 * loaded_data.
 */
package com.j265.yunnan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.model.MainPage;
import com.j265.yunnan.util.RequestItemListener;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;
import com.umeng.analytics.MobclickAgent;

/**
 * @描述:启动页等待页面，检测网络。
 */
public class SplashActivity extends Activity {

	private final static String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Passes the received MainPage to the main screen and closes the splash.
	 */
	private RequestItemListener<MainPage> home_listener =  new RequestItemListener<MainPage>() {
		@Override
		public void deliverResponse(MainPage response) {

            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("loaded_data", response);
            startActivity(intent);
            finish();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
        checkWifi();
        setContentView(R.layout.activity_splash);
        initUserProfile();

		MobileAppTracker.initialize(this);

        // The one-millisecond post runs the network check as a later main-thread message, after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取网络连接状态
                getNetworkConnection();
            }
        }, 1);
	}

    /**
     * Writes the default only when nothing is stored yet, so a value already saved is kept.
     */
    private void checkWifi(){
        SharedPreferencesHelper share = new SharedPreferencesHelper(this);
        if(share.getValue("ischecked_wifi").equals("")){
            share.setValue("ischecked_wifi", "on");
        }
    }

    private void initUserProfile(){
        UserService userService = new UserService(this);
        userService.initUserProfile();
    }

	/**
	 * # 描述：获取网络状态
	 */
	private void getNetworkConnection() {
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// An active network must both exist and report itself available; otherwise the offline
		// branch runs.
		if (info != null && info.isAvailable()) {
			Log.d(TAG, "网络连接    可用");
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.d(TAG, "WIFI网络    已连接");
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				Log.d(TAG, "移动网络    已连接");
				SystemUtil.show_msg(SplashActivity.this, "当前使用的是2G或3G网络！请注意流量！");
			}
			// Each branch finishes the splash, so Back from the main screen does not return here.
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Log.d(TAG, "网络连接    不可用");
			SystemUtil.show_msg(SplashActivity.this, getResources().getString(R.string.net_connect_show));
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.putExtra("NetworkisAvailable", false);
			startActivity(intent);
			finish();
		}
	}

	public void startErroDialog() {
		AlertDialog dialog =null;
		if (null == dialog) {
			dialog = new AlertDialog.Builder(SplashActivity.this)
					.setTitle(getString(R.string.con_log))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { getString(R.string.con_net), getString(R.string.con_wifi) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Item 0 opens the wireless settings and item 1 opens the
									// Wi-Fi settings.
									switch (which) {
									case 0:
										startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
										break;
									case 1:
										startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
										break;
									default:
										break;
									}
								}
							})
					.setPositiveButton(R.string.string_retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry runs the same connectivity check again, which leaves this
							// screen in either branch.
							getNetworkConnection();
						}

					}).setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			// Not cancelable, so the dialog can only be closed with one of its choices.
			dialog.setCancelable(false);
		}
		dialog.show();
	}



    /**
	 * 统计代码
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	/**
	 * 统计代码
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

    /**
     * Opens the main screen without any extras and closes the splash.
     */
    private void jump(){
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

}
