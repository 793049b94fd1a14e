package com.j265.yunnan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.j265.yunnan.R;
import com.j265.yunnan.util.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from a URL in the background; an empty URL or a failed load
 * shows the default head.
 */
public class AsyncImageView extends ImageView {

	/**
	 * Built once and shared by every instance; the default head also shows while the image loads.
	 */
	private static final DisplayImageOptions options = ImageLoadUtil.getDisplayImageOptions(R.drawable.default_head);

	/**
	 * Only the XML constructor exists, so this view is created from layouts.
	 */
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
