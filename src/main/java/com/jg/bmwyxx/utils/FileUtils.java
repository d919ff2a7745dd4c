package com.jg.bmwyxx.utils;

import java.io.File;

public class FileUtils {

	/**
	 * 删除目录及其中所有文件
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}
}
