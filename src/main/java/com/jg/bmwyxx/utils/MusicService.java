/*
 * A started service that plays one page sound at a time. Each start command carries an int status.
 * The service keeps only the current MediaPlayer and a flag recording whether a status-0 pause is
 * pending. A new play always stops and releases the previous player first. Unknown statuses and
 * null intents are ignored, and the service is not restarted after the system kills it.
 */
package com.jg.bmwyxx.utils;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * 播放课件页的声音。每次 startService 用 int 附加值 "status" 说明要做的事：
 * <ul>
 * <li>1 播放：文件是 "basePath" + "fileName"；"isDescPt" 为 true 时播放解密后的副本
 * "basePath" + "decry/" + "fileName"。正在放的声音先停掉。</li>
 * <li>0 暂停正在放的声音。</li>
 * <li>2 继续放由 0 暂停的声音。</li>
 * </ul>
 * stopService 时停止并释放播放器。
 */
public class MusicService extends Service {

	private static final String TAG = "MusicService";

	/**
	 * These values must match the "status" extras that callers put into the Intent.
	 */
	private static final int STATUS_PAUSE = 0;
	private static final int STATUS_PLAY = 1;
	private static final int STATUS_RESUME = 2;

	/**
	 * Non-null only after a sound has actually started, and reset to null by release().
	 */
	private MediaPlayer player;
	/** 声音是被 status 0 暂停的，status 2 时接着放 */
	private boolean pausedByStatus = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			switch (intent.getIntExtra("status", -1)) {
			case STATUS_PLAY:
				String basePath = intent.getStringExtra("basePath");
				String fileName = intent.getStringExtra("fileName");
				boolean isDescPt = intent.getBooleanExtra("isDescPt", false);
				// For basePath "/c/" and fileName "a.mp3", this plays /c/a.mp3, or /c/decry/a.mp3
				// when isDescPt is true.
				play(isDescPt ? basePath + "decry/" + fileName : basePath + fileName);
				break;
			case STATUS_PAUSE:
				if (player != null && player.isPlaying()) {
					player.pause();
					// Set only when something was playing, so a resume after pausing an idle
					// player does nothing.
					pausedByStatus = true;
				}
				break;
			case STATUS_RESUME:
				if (player != null && pausedByStatus) {
					player.start();
					pausedByStatus = false;
				}
				break;
			default:
				break;
			}
		}
		// START_NOT_STICKY: once killed, the service stays stopped until the next startService.
		return START_NOT_STICKY;
	}

	private void play(String path) {
		// Stops the old sound and clears the pause flag before the new one is prepared.
		release();
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Assigned only after start succeeds, so a failed play leaves player null.
			player = mediaPlayer;
		} catch (Exception e) {
			// 文件缺失或格式不支持：不放声音，页面照常显示
			Log.e(TAG, "无法播放 " + path, e);
			mediaPlayer.release();
		}
	}

	private void release() {
		// A pending pause no longer applies once the player is replaced or freed.
		pausedByStatus = false;
		if (player != null) {
			try {
				// stop can throw in some player states; release still runs afterwards.
				player.stop();
			} catch (IllegalStateException e) {
				// 未在播放状态，直接释放
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		// Frees the native player when the service ends.
		release();
		super.onDestroy();
	}
}
