/*
 * Builds the external-storage path of a chapter's course file through one lazily created shared
 * instance.
 */
package com.jg.zz.CourseLessonToolFactory;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jg.bmwyxx.model.Chapter;

/**
 * 课程章节文件的路径
 */
public class ChapterHelper {

	/**
	 * 应用启动时由 MyApplication 设定
	 */
	public static Context context;

	private static ChapterHelper helper;

	public static synchronized ChapterHelper getHelper() {
		if (helper == null) {
			helper = new ChapterHelper();
		}
		return helper;
	}

	/**
	 * 章节课件的存放路径：<外部存储>/BookTown/DownLoad/<bookId>/<chapterId>.<类型，默认 jgc>；
	 * 删除课程时整个 DownLoad/<bookId> 目录一起删掉
	 */
	public String getCourseLessonTargetPath(Chapter chapter) {
		// Example: bookId 12, chapterId 34 and no type give <external
		// storage>/BookTown/DownLoad/12/34.jgc.
		String type = TextUtils.isEmpty(chapter.getChapterType()) ? "jgc" : chapter.getChapterType();
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/BookTown/DownLoad/"
				+ chapter.getBookId() + "/" + chapter.getChapterId() + "." + type;
	}
}
