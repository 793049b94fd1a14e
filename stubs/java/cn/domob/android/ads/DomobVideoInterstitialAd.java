package cn.domob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Domob ad SDK's video interstitial ad (the SDK can't be had). The ad service has no
 * ad here: a load answers later, on the main thread, with onVideoInterstitialAdFailed(NO_FILL), and
 * no ad is ever ready.
 */
public class DomobVideoInterstitialAd {

	private static final String TAG = "DomobVideoInterstitialAd";

	private final String publisherId;
	private final String placementId;
	private DomobVideoInterstitialAdListener listener;
	private String keyword;
	private String userBirthday;
	private String userGender;
	private String userPostcode;

	public DomobVideoInterstitialAd(Context context, String publisherId, String placementId, int maxWidth, int maxHeight) {
		this.publisherId = publisherId;
		this.placementId = placementId;
	}

	public void setVideoInterstitialAdListener(DomobVideoInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setUserBirthdayStr(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public void setUserPostcode(String userPostcode) {
		this.userPostcode = userPostcode;
	}

	public void loadVideoInterstitialAd() {
		Log.i(TAG, "load " + publisherId + "/" + placementId + " keyword " + keyword + ", user " + userBirthday
				+ " " + userGender + " " + userPostcode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "no ad");
				if (listener != null) {
					listener.onVideoInterstitialAdFailed(DomobAdManager.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isVideoInterstitialAdReady() {
		return false;
	}

	public void showVideoInterstitialAd(DomobSceneInfo sceneInfo) {
		Log.i(TAG, "no ad to show in scene " + sceneInfo.sceneId);
	}

	public void closeVideoInterstitialAd() {
		// No ad is ever shown, so there is nothing to close.
	}
}
