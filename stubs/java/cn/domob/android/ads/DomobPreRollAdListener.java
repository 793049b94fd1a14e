package cn.domob.android.ads;

/**
 * Stand-in for the Domob ad SDK's pre-roll listener (the SDK can't be had).
 */
public interface DomobPreRollAdListener {

	void onPreRollAdReady();

	void onPreRollAdPresent();

	void onPreRollAdLeaveApplication();

	void onPreRollAdFailed(DomobAdManager.ErrorCode errorCode);

	void onPreRollAdDismiss();

	void onPreRollAdClicked();

	void onLandingPageOpen();

	void onLandingPageClose();
}
