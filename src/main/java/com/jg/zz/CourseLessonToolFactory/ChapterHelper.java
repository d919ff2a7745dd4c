package com.jg.zz.CourseLessonToolFactory;

import android.content.Context;

/**
 * 课程章节文件的路径
 */
public class ChapterHelper {

	/**
	 * 应用启动时由 MyApplication 设定
	 */
	public static Context context;
}
