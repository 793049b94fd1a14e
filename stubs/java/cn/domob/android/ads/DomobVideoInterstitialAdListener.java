package cn.domob.android.ads;

/**
 * Stand-in for the Domob ad SDK's video interstitial listener (the SDK can't be had).
 */
public interface DomobVideoInterstitialAdListener {

	void onVideoInterstitialAdReady();

	void onVideoInterstitialAdPresent();

	void onVideoInterstitialAdLeaveApplication();

	void onVideoInterstitialAdFailed(DomobAdManager.ErrorCode errorCode);

	void onVideoInterstitialAdDismiss();

	void onVideoInterstitialAdClicked();

	void onLandingPageOpen();

	void onLandingPageClose();
}
