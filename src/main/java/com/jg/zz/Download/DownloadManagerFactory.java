/*
 * Creates the single DownloadManager on the first call and returns it afterwards; the context
 * passed in later calls is ignored.
 */
package com.jg.zz.Download;

import android.content.Context;

/**
 * 下载管理器：全应用只有一个，保证同一时间只下载一个章节
 */
public class DownloadManagerFactory {

	private static DownloadManager manager;

	public static synchronized DownloadManager createDownloadManager(Context context) {
		if (manager == null) {
			manager = new DownloadManager(context);
		}
		return manager;
	}
}
