package com.jg.bmwyxx.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 课件素材的解密：把 basePath + fileName 解密到 basePath + "decry/" + fileName，
 * 播放加密素材（IsDescPt 为 true）时用解密后的副本。
 * <p>
 * 加密算法不在本项目里；服务器（含 stubs/ 中的替身）给出的课件包素材都没有加密
 * （IsDescPt 为 false），所以这里只是原样复制，不做任何解密运算。
 */
public class DecryUtils {

	/** 解密完成的回调 */
	public interface DecryListener {
		/**
		 * @param decryPath 解密后文件的路径；失败时为 null
		 */
		void onDecryFinished(String decryPath);
	}

	private static DecryUtils instance;

	public static synchronized DecryUtils getInstance() {
		if (instance == null) {
			instance = new DecryUtils();
		}
		return instance;
	}

	/**
	 * 在调用线程上把 basePath + fileName 写成 basePath + "decry/" + fileName（原样复制，见类说明）。
	 *
	 * @param basePath 课件目录，以 "/" 结尾
	 * @param fileName 素材相对课件目录的路径
	 * @param listener 完成后回调，可为 null
	 */
	public void exec(String basePath, String fileName, DecryListener listener) {
		File source = new File(basePath + fileName);
		File target = new File(basePath + "decry/" + fileName);
		String result = null;
		try {
			copy(source, target);
			result = target.getAbsolutePath();
		} catch (IOException e) {
			Log.e("DecryUtils", "解密失败 " + source, e);
		}
		if (listener != null) {
			listener.onDecryFinished(result);
		}
	}

	private static void copy(File source, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("无法创建目录 " + parent);
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
