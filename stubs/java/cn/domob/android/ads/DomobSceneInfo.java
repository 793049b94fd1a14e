package cn.domob.android.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the Domob ad SDK's scene info (the SDK can't be had): where an ad would be shown.
 */
public class DomobSceneInfo {

	Context context;
	int coordinatesX;
	int coordinatesY;
	ViewGroup parentViewGroup;
	String sceneId;
	int secureAreaWidth;
	int secureAreaHeight;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCoordinatesX(int coordinatesX) {
		this.coordinatesX = coordinatesX;
	}

	public void setCoordinatesY(int coordinatesY) {
		this.coordinatesY = coordinatesY;
	}

	public void setParentViewGroup(ViewGroup parentViewGroup) {
		this.parentViewGroup = parentViewGroup;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public void setSecureAreaWidth(int secureAreaWidth) {
		this.secureAreaWidth = secureAreaWidth;
	}

	public void setSecureAreaHeight(int secureAreaHeight) {
		this.secureAreaHeight = secureAreaHeight;
	}
}
