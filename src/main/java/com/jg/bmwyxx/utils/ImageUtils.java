/*
 * Helpers for picture files: naming new camera files on external storage, decoding large images at
 * a reduced size, and turning a file into Base64 text for upload.
 */
package com.jg.bmwyxx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件：临时文件、缩小、转成上传用的文字
 */
public class ImageUtils {

	/** 同一毫秒内取多个文件时区分文件名 */
	private static int counter = 0;

	/**
	 * 在外部存储的 subDir 目录下取一个新的 .jpg 文件（文件本身不创建）
	 */
	public static synchronized File getTempImagePathFile(String subDir) {
		File dir = new File(Environment.getExternalStorageDirectory(), subDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file;
		do {
			// The timestamp and counter make names unique. The loop also skips any name that
			// already exists on disk.
			file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (counter++) + ".jpg");
		} while (file.exists());
		return file;
	}

	/**
	 * 按 inSampleSize 缩小解码，结果不超过 reqWidth x reqHeight 左右；解不出时返回 null
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight, boolean unused) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只读尺寸
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// A non-positive requested size means no scaling.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// For a 4000x3000 image and a 1000x1000 request: 1 gives 4000 > 1000, then 2 gives 2000 >
		// 1000, then 4 gives 1000x750 and the loop stops. If the bounds decode failed, the sizes
		// are -1 and the result stays 1.
		while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 文件内容转成 Base64 文字（上传图片时服务器收到的内容）
	 */
	public static String getContent(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// NO_WRAP leaves out line breaks, so the text fits into a single JSON string value.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
