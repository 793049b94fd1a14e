/*
 * Stores the close-button position for a video interstitial scene; it is set publicly and read
 * back within the package.
 */
package cn.domob.android.ads;

/**
 * 视频插屏广告场景信息
 * 
 */
public class DomobVideoInterstitialSceneInfo extends DomobSceneInfo {

	/**
	 * 广告外部上方显示关闭按钮
	 */
	public static final int CLOSE_BUTTON_POSITION_OUTSIDE_AD_UP = 1;

	/**
	 * 广告外部右方显示关闭按钮(默认)
	 */
	public static final int CLOSE_BUTTON_POSITION_OUTSIDE_AD_RIGHT = 3;

	/**
	 * Defaults to the right-outside value, 3, until the setter runs.
	 */
	private int closeBtnPosition = CLOSE_BUTTON_POSITION_OUTSIDE_AD_RIGHT;

	protected int getCloseBtnPosition() {
		return closeBtnPosition;
	}

	/**
	 * 设置广告页关闭按钮位置
	 * 
	 * @param closeBtnPosition
	 *            关闭按钮位置
	 */
	public void setCloseBtnPosition(int closeBtnPosition) {
		this.closeBtnPosition = closeBtnPosition;
	}
}
