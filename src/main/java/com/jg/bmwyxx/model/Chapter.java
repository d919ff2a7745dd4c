/*
 * One chapter, serialized into intents for the download service and stored as a row whose Status
 * drives the state shown in the chapter list. The STATUS_ constants run none, waiting,
 * downloading, downloaded, and the list's switch depends on exactly these values.
 */
package com.jg.bmwyxx.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 课程的一个章节（课时）。字段名即 JSON 键，也是 DbUtils 表的列名：
 * 主键是 ChapterId，所属课程按列 bookId 查询和删除。
 */
public class Chapter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 下载状态：未下载 */
	public static final int STATUS_NONE = 0;
	/** 下载状态：等待下载 */
	public static final int STATUS_WAITING = 1;
	/** 下载状态：下载中 */
	public static final int STATUS_DOWNLOADING = 2;
	/** 下载状态：已下载 */
	public static final int STATUS_DOWNLOADED = 3;

	/** 章节ID，表的主键 */
	@Id
	private String ChapterId;
	/** 章节名称 */
	private String ChapterName;
	/** 所属课程的 ProductId（表的列，列名即字段名） */
	private String bookId;
	/** 课件类型，如 "jgc" */
	private String ChapterType;
	/** 文件大小（文本，界面直接 setText） */
	private String FileSize;
	/** 下载状态，见 STATUS_*（0 未下载，1 等待，2 下载中，3 已下载） */
	private int Status;

	public String getChapterId() {
		return ChapterId;
	}

	public void setChapterId(String chapterId) {
		// Changing the ID changes the primary key, so a later saveOrUpdate writes to a different
		// row.
		this.ChapterId = chapterId;
	}

	public String getChapterName() {
		return ChapterName;
	}

	public String getBookId() {
		return bookId;
	}

	/**
	 * Set to the course's ProductId just before saving, which links the chapter to its shelf
	 * entry.
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getChapterType() {
		return ChapterType;
	}

	public void setChapterType(String chapterType) {
		this.ChapterType = chapterType;
	}

	public String getFileSize() {
		return FileSize;
	}

	public void setFileSize(String fileSize) {
		this.FileSize = fileSize;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}
}
