/*
 * Sums the byte lengths of every file under a folder, recursing into subfolders; directory entries
 * add nothing themselves.
 */
package com.j265.yunnan.util;

import java.io.File;

public class DataCleanManager {

	/**
	 * 文件夹及其子文件的总字节数
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size = size + getFolderSize(files[i]);
			} else {
				size = size + files[i].length();
			}
		}
		return size;
	}
}
