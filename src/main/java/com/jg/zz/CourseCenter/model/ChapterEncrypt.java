package com.jg.zz.CourseCenter.model;

/**
 * 章节课件的加密信息。本项目的课件包没有加密，也没有任何地方创建它：
 * BookPlayActivity 只持有一个始终为 null 的引用，交给 ChapterEncryptUtils.parseSaveSql。
 */
public class ChapterEncrypt {
}
