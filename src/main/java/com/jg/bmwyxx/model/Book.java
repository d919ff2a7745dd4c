/*
 * Carries one course between the server reply, the detail screens and the local shelf table, and
 * is serializable so it can be passed in bundles and intents. The error text, both counts, the
 * serial flag, the download user and the chapter list have setters; every other field is filled
 * only by parsing.
 */
package com.jg.bmwyxx.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * 课程（图书）。字段名即服务器返回的 JSON 键（Gson 按字段名映射）。
 * <p>
 * 也是本地书架的 DbUtils 表：主键是 ProductId（deleteById(Book.class, productId)），
 * 书架按列 downloadUserId 查询当前用户下载的课程；Chapters 不是列，章节在 Chapter 表里按 bookId 存放。
 */
public class Book implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器返回的错误 */
	private String Error;
	/** 课程ID，书架表的主键 */
	@Id
	private String ProductId;
	private String ProductName;
	private String Author;
	/** 封面地址 */
	private String PictureUrl;
	/** 课程简介 */
	private String ProductShortContent;
	/** 作者简介 */
	private String AuthorShortContent;
	/** 评分 "0".."5"；调用处直接 equals，所以不为 null */
	private String Score = "0";
	/** 评论数（文本，界面直接 setText） */
	private String ReviewCount;
	/** 点击数（文本） */
	private String ClickCount;
	/** 连载是否结束 */
	private int IsSerialize;
	/** 下载该课程的用户ID（书架表的列，列名即字段名） */
	private String downloadUserId;
	/** 章节，课程详情回复里的 "Chapters" */
	private List<Chapter> Chapters;

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	/**
	 * Primary key of the shelf table, so saving the same course twice updates one row instead of
	 * adding another.
	 */
	public String getProductId() {
		return ProductId;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getAuthor() {
		return Author;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public String getProductShortContent() {
		return ProductShortContent;
	}

	public String getAuthorShortContent() {
		return AuthorShortContent;
	}

	public String getScore() {
		return Score;
	}

	public String getReviewCount() {
		return ReviewCount;
	}

	public void setReviewCount(String reviewCount) {
		this.ReviewCount = reviewCount;
	}

	public String getClickCount() {
		return ClickCount;
	}

	public void setClickCount(String clickCount) {
		this.ClickCount = clickCount;
	}

	public int getIsSerialize() {
		return IsSerialize;
	}

	public void setIsSerialize(int isSerialize) {
		this.IsSerialize = isSerialize;
	}

	/**
	 * Set before saving so that the shelf's query on this column finds the course for the current
	 * user.
	 */
	public void setDownloadUserId(String downloadUserId) {
		this.downloadUserId = downloadUserId;
	}

	/**
	 * Null when the reply had no Chapters key, which is why the chapter list fragment checks it
	 * before use.
	 */
	public List<Chapter> getChapters() {
		return Chapters;
	}

	public void setChapters(List<Chapter> chapters) {
		this.Chapters = chapters;
	}
}
