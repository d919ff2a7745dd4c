/*
 * Runs chapter downloads one at a time on a background thread and queues the rest in the shared
 * DownLoadBean list. startDownloadTask either starts a Task or queues the chapter. The Task
 * fetches the file URL, streams it into a .tmp file beside the target and then calls finish.
 * finish renames or deletes the temp file, records the result in the Chapter table, starts the
 * queue head and broadcasts the outcome. The public methods and finish are synchronized on the
 * manager, so the current task and the queue change under one lock.
 */
package com.jg.zz.Download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.DownLoadBean;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.CourseLessonToolFactory.ChapterHelper;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 章节下载：同一时间只下载一个章节，其余在 DownLoadBean 里排队，一个结束后自动开始下一个。
 * <p>
 * 进度和结束都发本地广播 ACTION_PROGRESS（LocalBroadcastManager），带 chapterId、progress（0-100）、
 * status（Chapter.STATUS_*）；下载成功后另发全局广播 com.book.refresh，让本地书架刷新。
 */
public class DownloadManager {

	/** 下载进度的本地广播 */
	public static final String ACTION_PROGRESS = "com.stg.download.progress";

	private final Context context;
	/** 正在下载的任务，没有时为 null */
	private Task current;

	DownloadManager(Context context) {
		// Keeps the application context when there is one, so the long-lived manager does not hold
		// the Activity or Service that created it.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 开始下载一个章节；已有章节在下载时排进等待队列
	 */
	public synchronized void startDownloadTask(Chapter chapter) {
		String chapterId = chapter.getChapterId();
		if (current != null) {
			// 已在下载或已在排队的不再重复加入
			if ((chapterId.equals(current.chapter.getChapterId()) && !current.cancelled) || isWaiting(chapterId)) {
				return;
			}
			chapter.setStatus(Chapter.STATUS_WAITING);
			DownLoadBean.getInstance().addChapters(chapter);
			sendProgress(chapterId, 0, Chapter.STATUS_WAITING);
			return;
		}
		// Takes the chapter off the queue first; when finish passes in the queue head, this call
		// is what removes it from the list.
		DownLoadBean.getInstance().removeChapters(chapterId);
		DownLoadBean.getInstance().setCurrentDownLoadChapter(chapter);
		chapter.setStatus(Chapter.STATUS_DOWNLOADING);
		current = new Task(chapter);
		sendProgress(chapterId, 0, Chapter.STATUS_DOWNLOADING);
		// Each task gets its own thread named after the chapter, and that thread ends when finish
		// returns.
		new Thread(current, "download-" + chapterId).start();
	}

	/**
	 * 取消一个章节的下载：正在下载的停下并删掉临时文件，排队的移出队列
	 */
	public synchronized void stopDownloadTask(String chapterId) {
		if (current != null && chapterId.equals(current.chapter.getChapterId())) {
			// Only sets the flag: the worker stops at its next check and finish deletes the temp
			// file, while this broadcast tells listeners at once.
			current.cancelled = true;
			sendProgress(chapterId, 0, Chapter.STATUS_NONE);
		} else if (isWaiting(chapterId)) {
			DownLoadBean.getInstance().removeChapters(chapterId);
			sendProgress(chapterId, 0, Chapter.STATUS_NONE);
		}
	}

	/**
	 * 章节的下载状态：下载中、等待中看内存里的队列，已下载看 Chapter 表
	 */
	public synchronized int getStatus(String chapterId) {
		// A cancelled task that is still current falls through to the database state instead of
		// being reported as downloading.
		if (current != null && !current.cancelled && chapterId.equals(current.chapter.getChapterId())) {
			return Chapter.STATUS_DOWNLOADING;
		}
		if (isWaiting(chapterId)) {
			return Chapter.STATUS_WAITING;
		}
		try {
			Chapter row = MyApplication.getInstance().getDbUtils().findById(Chapter.class, chapterId);
			if (row != null && row.getStatus() == Chapter.STATUS_DOWNLOADED) {
				return Chapter.STATUS_DOWNLOADED;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return Chapter.STATUS_NONE;
	}

	/**
	 * 正在下载的章节的进度（0-100），别的章节为 0
	 */
	public synchronized int getProgress(String chapterId) {
		if (current != null && chapterId.equals(current.chapter.getChapterId())) {
			return current.progress;
		}
		return 0;
	}

	private boolean isWaiting(String chapterId) {
		for (Chapter chapter : DownLoadBean.getInstance().getChapters()) {
			if (chapterId.equals(chapter.getChapterId())) {
				return true;
			}
		}
		return false;
	}

	private void sendProgress(String chapterId, int progress, int status) {
		Intent intent = new Intent(ACTION_PROGRESS);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("progress", progress);
		intent.putExtra("status", status);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 一个任务结束：保存结果，开始下一个等待的章节，再发结束的广播（收到时队列已是新的状态）
	 */
	private synchronized void finish(Task task, boolean ok) {
		Chapter chapter = task.chapter;
		int status;
		// Cancellation is checked before ok, so a download that completed just as it was cancelled
		// is still discarded.
		if (task.cancelled) {
			// 取消的不写表（书架删除课程时行已删掉）
			task.tmp.delete();
			status = Chapter.STATUS_NONE;
		} else if (ok && (!task.target.exists() || task.target.delete()) && task.tmp.renameTo(task.target)) {
			chapter.setFileSize(formatSize(task.target.length()));
			chapter.setStatus(Chapter.STATUS_DOWNLOADED);
			saveChapter(chapter);
			status = Chapter.STATUS_DOWNLOADED;
		} else {
			task.tmp.delete();
			chapter.setStatus(Chapter.STATUS_NONE);
			saveChapter(chapter);
			status = Chapter.STATUS_NONE;
		}
		// Cleared before the next task is started, so startDownloadTask sees no current task and
		// starts it instead of queuing it.
		current = null;
		DownLoadBean.getInstance().setCurrentDownLoadChapter(null);
		// 下一个等待的章节
		if (!DownLoadBean.getInstance().getChapters().isEmpty()) {
			startDownloadTask(DownLoadBean.getInstance().getChapters().get(0));
		}
		// Sent after the next task has started, so DownloadService finds a current chapter and
		// keeps running while the queue is not empty.
		sendProgress(chapter.getChapterId(), status == Chapter.STATUS_DOWNLOADED ? 100 : 0, status);
		if (status == Chapter.STATUS_DOWNLOADED) {
			context.sendBroadcast(new Intent("com.book.refresh"));
		}
	}

	private void saveChapter(Chapter chapter) {
		try {
			MyApplication.getInstance().getDbUtils().saveOrUpdate(chapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件大小的文字，如 1.2M、34K
	 */
	private static String formatSize(long length) {
		// From 1024 × 1024 bytes up, the size is shown in megabytes with one decimal, e.g.
		// 1,048,576 bytes gives 1.0M.
		if (length >= 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", length / (1024f * 1024f));
		}
		// Below one megabyte the size rounds up to whole kilobytes: 1 byte gives 1K, 34,000 bytes
		// gives (34,000 + 1023) / 1024 = 34K, and 0 bytes gives 0K.
		return (length + 1023) / 1024 + "K";
	}

	/**
	 * 一个章节的下载，在后台线程里执行
	 */
	private class Task implements Runnable {

		final Chapter chapter;
		final File target;
		final File tmp;
		/**
		 * Set by stopDownloadTask on another thread and read by the download loop, hence volatile.
		 */
		volatile boolean cancelled;
		volatile int progress;

		Task(Chapter chapter) {
			this.chapter = chapter;
			target = new File(ChapterHelper.getHelper().getCourseLessonTargetPath(chapter));
			// Data goes to a .tmp file beside the target, so an unfinished download never occupies
			// the target path.
			tmp = new File(target.getPath() + ".tmp");
		}

		@Override
		public void run() {
			boolean ok = false;
			try {
				GetUserInfo userInfo = GetUserInfo.getInstance(context);
				String url = new ShelfCityService().getProductLoad(chapter.getChapterId(), userInfo.getUId(), userInfo.getSId());
				// A null URL, or a cancel before the request, leaves ok false; finish then records
				// the chapter as not downloaded or discards it.
				if (url != null && !cancelled) {
					ok = download(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Placed in finally, so any exception still ends the task, frees the slot and
				// starts the next queued chapter.
				finish(this, ok);
			}
		}

		/**
		 * 把课件包写进临时文件，下载完整返回 true
		 */
		private boolean download(String url) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				long total = conn.getContentLength();
				// Creates the DownLoad/<bookId> folder if it is missing, before the temp file is
				// opened.
				tmp.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					// The cancel flag is checked before each read, so a cancel takes effect within
					// one 8 KB buffer or one read timeout.
					while (!cancelled && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						if (total > 0) {
							int percent = (int) (done * 100 / total);
							// 百分比变了才通知
							if (percent != progress && percent < 100) {
								progress = percent;
								sendProgress(chapter.getChapterId(), percent, Chapter.STATUS_DOWNLOADING);
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// With a known length, the temp file must match it exactly; with an unknown length
				// (-1), any read that reaches the end counts as complete.
				return !cancelled && (total < 0 || tmp.length() == total);
			} finally {
				conn.disconnect();
			}
		}
	}
}
