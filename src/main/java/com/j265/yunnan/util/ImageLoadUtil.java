/*
 * Thin wrappers over the shared image loader instance, plus a builder for display options that
 * shows one drawable while loading, on an empty URL and on failure, and caches images in memory
 * and on disk.
 */
package com.j265.yunnan.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载，使用 MovieApplication 初始化的 ImageLoader
 */
public class ImageLoadUtil {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	public void displayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * 加载中、地址为空和加载失败时都显示 drawableRes
	 */
	public static DisplayImageOptions getDisplayImageOptions(int drawableRes) {
		// The built options hold no per-view state, so one object can serve many views, as
		// AsyncImageView does with its static copy.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
