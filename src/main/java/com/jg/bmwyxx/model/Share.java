/*
 * A serializable holder for one share, filled from server JSON whose keys must match the field
 * names exactly, capital letters included, so renaming a field silently leaves it null. Most
 * values stay as text, including the upvote count and the "1"/"0" upvote flag, and only the reply
 * count is an int. Pictures and replies arrive as nested lists of their own model types. Only the
 * error, the reply count and the reply list have setters; everything else is read-only once
 * parsed.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分享（问答、微课作品、职业作品），字段名即 JSON 键
 */
public class Share implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 服务器返回的错误 */
	private String Error;
	/** 分享ID */
	private String Id;
	/** 分享人ID */
	private String Customerid;
	/** 分享人名称 */
	private String ShareByUserName;
	/** 分享人头像地址 */
	private String ShareByUserNameUrl;
	/**
	 * Read from the JSON key "ShareContent"; here it is a plain String and has nothing to do with
	 * the ShareContent class in this package.
	 */
	private String ShareContent;
	/** 时间，格式 "yyyy/MM/dd hh:mm:ss aa" */
	private String CreateTime;
	/** 点赞数（文本） */
	private String Upvote;
	/** 我是否已点赞，"1" 是 "0" 否 */
	private String Shareisupvote;
	/** 问题是否已解决 */
	private String SolveState;
	/** 回复数 */
	private int SubShareReviewCount;
	/** 分享的图片 */
	private List<Pictrue> SharePictures;
	/** 回复 */
	private List<ShareReply> Reviewcontent;

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public String getId() {
		return Id;
	}

	public String getCustomerid() {
		return Customerid;
	}

	public String getShareByUserName() {
		return ShareByUserName;
	}

	public String getShareByUserNameUrl() {
		return ShareByUserNameUrl;
	}

	public String getShareContent() {
		return ShareContent;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getUpvote() {
		return Upvote;
	}

	public String getShareisupvote() {
		return Shareisupvote;
	}

	public String getSolveState() {
		return SolveState;
	}

	public int getSubShareReviewCount() {
		return SubShareReviewCount;
	}

	/**
	 * The only count with a setter, and an int, so it can be changed in place without reparsing.
	 */
	public void setSubShareReviewCount(int subShareReviewCount) {
		this.SubShareReviewCount = subShareReviewCount;
	}

	public List<Pictrue> getSharePictures() {
		return SharePictures;
	}

	public List<ShareReply> getReviewcontent() {
		return Reviewcontent;
	}

	/**
	 * Stores the given list itself and replaces any earlier list.
	 */
	public void setReviewcontent(List<ShareReply> reviewcontent) {
		this.Reviewcontent = reviewcontent;
	}
}
