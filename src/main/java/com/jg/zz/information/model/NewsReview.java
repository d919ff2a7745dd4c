/*
 * Plain getter and setter bean for one review on a news item; the capitalized field names are kept
 * as they are, because they are the names that get matched.
 */
package com.jg.zz.information.model;

/**
 * 资讯评论，字段名即服务器返回的 JSON 键
 */
public class NewsReview {

	/** 评论人 */
	private String TrueName;
	/** 评论时间 */
	private String CreateTime;
	/** 评论内容 */
	private String CommentText;
	/** 评论人头像 */
	private String UserImgUrl;
	/** 评论人ID */
	private String CustomerId;
	/** 资讯ID */
	private String NewsId;
	/** 发表评论的用户ID */
	private String UserId;

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		this.TrueName = trueName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public String getCommentText() {
		return CommentText;
	}

	public void setCommentText(String commentText) {
		this.CommentText = commentText;
	}

	public String getUserImgUrl() {
		return UserImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.UserImgUrl = userImgUrl;
	}

	/**
	 * CustomerId has a getter but no setter, so it can only be set by something that writes the
	 * field directly, such as reflective JSON parsing, and otherwise stays null.
	 */
	public String getCustomerId() {
		return CustomerId;
	}

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		this.NewsId = newsId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}
}
