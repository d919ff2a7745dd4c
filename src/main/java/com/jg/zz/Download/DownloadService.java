/*
 * Starts chapter downloads on request and stops itself once no chapter is downloading or waiting.
 * Each start command with ACTION_DOWNLOAD and a "chapter" extra goes to the shared
 * DownloadManager. A local-broadcast receiver checks for idleness whenever a chapter ends.
 */
package com.jg.zz.Download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.DownLoadBean;

/**
 * 下载服务：收到 com.stg.download（extra "chapter"）就把章节交给 DownloadManager，
 * 没有正在下载和等待的章节时停止自己
 */
public class DownloadService extends Service {

	public static final String ACTION_DOWNLOAD = "com.stg.download";

	private DownloadManager downloadManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Uses the process-wide manager, so a recreated service reaches the same queue.
		downloadManager = DownloadManagerFactory.createDownloadManager(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
				new IntentFilter(DownloadManager.ACTION_PROGRESS));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
			Chapter chapter = (Chapter) intent.getSerializableExtra("chapter");
			if (chapter != null) {
				downloadManager.startDownloadTask(chapter);
			}
		}
		// Runs after the hand-off, which has already set a current or queued chapter, so an
		// accepted chapter keeps the service alive; a command without a chapter stops an idle
		// service at once.
		stopIfIdle();
		// The system does not recreate the service if it kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void stopIfIdle() {
		DownLoadBean bean = DownLoadBean.getInstance();
		if (bean.getCurrentDownLoadChapter() == null && bean.getChapters().isEmpty()) {
			stopSelf();
		}
	}

	// 一个章节结束后看队列是否空了
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra("status", Chapter.STATUS_NONE);
			// Only end states count; progress and waiting broadcasts are ignored.
			if (status == Chapter.STATUS_NONE || status == Chapter.STATUS_DOWNLOADED) {
				stopIfIdle();
			}
		}
	};
}
