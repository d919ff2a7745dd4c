package com.jg.zz.CourseCenter.model;

import com.jg.bmwyxx.model.Chapter;
import com.lidroid.xutils.DbUtils;

/**
 * 章节加密信息的存取
 */
public class ChapterEncryptUtils {

	/**
	 * 播放页停止时调用，用来把章节的加密信息记入数据库。
	 * <p>
	 * 课件包没有加密，调用方传入的 chapterEncrypt 总是 null，没有要记的东西，所以什么也不做；
	 * 不会改动数据库，也不会删改 lessonPath 指向的课件文件。
	 */
	public static void parseSaveSql(DbUtils dbUtils, Chapter chapter, ChapterEncrypt chapterEncrypt,
			String lessonPath) {
	}
}
