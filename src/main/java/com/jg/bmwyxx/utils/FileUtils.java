/*
 * File helpers that remove a directory tree and copy an exact byte range out of a package channel
 * into a file.
 */
package com.jg.bmwyxx.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

	/**
	 * 删除目录及其中所有文件
	 */
	public static void deleteDir(File dir) {
		// listFiles returns null for a plain file, which stops the recursion. Failed deletions are
		// ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		// Runs after the children are removed, because a directory that still has entries cannot
		// be deleted.
		dir.delete();
	}

	/**
	 * 从 fc 的当前位置读出 length 个字节写到 dir/name（目录不存在时先建好），读完后 fc 停在这些字节之后。
	 *
	 * @throws IOException 读写失败，或 fc 里剩下的字节不足 length
	 */
	public static void releaseFile(String dir, String name, long length, FileChannel fc) throws IOException {
		File target = new File(dir, name);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("无法创建目录 " + parent);
		}
		FileOutputStream out = new FileOutputStream(target);
		try {
			FileChannel outChannel = out.getChannel();
			long written = 0;
			while (written < length) {
				// Writes at offset written in the target and moves fc's position forward by the
				// bytes read.
				long n = outChannel.transferFrom(fc, written, length - written);
				// A zero count means fc has run out. With length 100 and 60 bytes left, the
				// message reports 40 bytes missing.
				if (n <= 0) {
					throw new IOException("课件包不完整：" + name + " 缺少 " + (length - written) + " 字节");
				}
				written += n;
			}
		} finally {
			out.close();
		}
	}
}
