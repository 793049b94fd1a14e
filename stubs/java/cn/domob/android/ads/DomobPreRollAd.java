/*
 * Keeps the publisher, placement, targeting values and listener only to log them, ignores the
 * context and size limits given to the constructor, and showPreRollAd displays nothing.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Domob ad SDK's pre-roll ad (the SDK can't be had). The ad service has no ad here:
 * a load answers later, on the main thread, with onPreRollAdFailed(NO_FILL).
 */
public class DomobPreRollAd {

	private static final String TAG = "DomobPreRollAd";

	private final String publisherId;
	private final String placementId;
	private DomobPreRollAdListener listener;
	private String keyword;
	private String userBirthday;
	private String userGender;
	private String userPostcode;

	public DomobPreRollAd(Context context, String publisherId, String placementId, int maxWidth, int maxHeight) {
		this.publisherId = publisherId;
		this.placementId = placementId;
	}

	public void setProRollAdListener(DomobPreRollAdListener listener) {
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

	public void loadPreRollAd() {
		Log.i(TAG, "load " + publisherId + "/" + placementId + " keyword " + keyword + ", user " + userBirthday
				+ " " + userGender + " " + userPostcode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "no ad");
				if (listener != null) {
					listener.onPreRollAdFailed(DomobAdManager.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void showPreRollAd(DomobSceneInfo sceneInfo) {
		Log.i(TAG, "no ad to show in scene " + sceneInfo.sceneId);
	}
}
