package com.jg.bmwyxx.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 课程的一个章节（课时）。字段名即 JSON 键，也是 DbUtils 表的列名：
 * 主键是 ChapterId，所属课程按列 bookId 查询和删除。
 */
public class Chapter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 章节ID，表的主键 */
	@Id
	private String ChapterId;
	/** 所属课程的 ProductId（表的列，列名即字段名） */
	private String bookId;
	/** 课件类型，如 "jgc" */
	private String ChapterType;
	/** 文件大小（文本，界面直接 setText） */
	private String FileSize;
	/** 下载状态，2 为下载中 */
	private int Status;

	public String getChapterId() {
		return ChapterId;
	}

	public void setChapterId(String chapterId) {
		this.ChapterId = chapterId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapterType(String chapterType) {
		this.ChapterType = chapterType;
	}

	public String getFileSize() {
		return FileSize;
	}

	public void setStatus(int status) {
		this.Status = status;
	}
}
