/*
 * Empties the image loader's memory and disk caches, then deletes everything inside the app cache
 * directory while keeping that directory itself.
 */
package com.j265.yunnan.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CacheClearHelper {

	/**
	 * 清除图片缓存和应用缓存目录下的所有文件
	 */
	public static void clearCache(Context context) {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			// Children go first because a directory can only be deleted once it is empty.
			f.delete();
		}
	}
}
