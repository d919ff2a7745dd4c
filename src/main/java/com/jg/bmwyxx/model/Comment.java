/*
 * One course review parsed from the server and read through getters; setError is the only setter.
 */
package com.jg.bmwyxx.model;

/**
 * 课程评论，字段名即 JSON 键
 */
public class Comment {

	/** 服务器返回的错误 */
	private String Error;
	/** 评论人ID */
	private String Customerid;
	private String UserName;
	/** 评论人头像地址 */
	private String UserImage;
	/** 评论内容 */
	private String ReviewText;
	/** 评分 1..5 */
	private float Rating;
	/** 时间，格式 "yyyy/MM/dd hh:mm:ss aa" */
	private String CreateTime;

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public String getCustomerid() {
		return Customerid;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserImage() {
		return UserImage;
	}

	public String getReviewText() {
		return ReviewText;
	}

	public float getRating() {
		return Rating;
	}

	/**
	 * Returned as the raw string, so any caller that parses it needs the 12-hour pattern with a
	 * day-part marker given in the field comment.
	 */
	public String getCreateTime() {
		return CreateTime;
	}
}
