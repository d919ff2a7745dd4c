/*
 * Downloads an APK from a URL on a background thread, then posts back to the main thread to either
 * toast a failure or open the system package installer on the saved file. download returns the
 * file on success and null on a non-200 response or any exception, and startDownload checks only
 * for that null.
 */
package com.jg.zz.VersionController;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jg.bmwyxx.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后交给系统安装
 */
public class UpdateServer {

	private final Context context;
	/**
	 * Bound to the main looper so the result runnable can show toasts and start activities from
	 * the worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateServer(Context context) {
		this.context = context;
	}

	/**
	 * 开始下载
	 */
	public void startDownload(final String downUrl) {
		UIUtils.showToast(context, "正在下载新版本...", 1500);
		new Thread() {
			public void run() {
				final File apk = download(downUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (apk == null) {
							UIUtils.showToast(context, "下载失败", 1500);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK is needed because context may not be an Activity, and starting
						// an activity from another kind of context requires it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}

	private File download(String downUrl) {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			// The file name is the URL's last path segment, so a URL ending in /app.apk saves as
			// app.apk in the public Downloads folder, replacing any file with that name.
			File apk = new File(dir, Uri.parse(downUrl).getLastPathSegment());
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			// Copies in 8 KB chunks and writes only len bytes of each read, because the final
			// chunk is usually partial.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
