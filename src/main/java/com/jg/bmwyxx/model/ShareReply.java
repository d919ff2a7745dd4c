/*
 * A serializable holder for one reply to a share, filled from JSON whose keys match the field
 * names exactly. Flags such as the own-reply and best-answer markers stay as "1"-style strings, so
 * callers compare text rather than booleans.
 */
package com.jg.bmwyxx.model;

import com.jg.bmwyxx.R;

import java.io.Serializable;

/**
 * 分享的回复，字段名即 JSON 键
 */
public class ShareReply implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 显示回复时的样式：回复人、回复内容 */
	public static int[] styles = { R.style.replyPersonNameStyle, R.style.replyContentStyle };

	/** 服务器返回的错误 */
	private String Error;
	/** 回复ID */
	private String Id;
	/** 回复人ID */
	private String Customerid;
	/** 回复人名称 */
	private String ShareByUserName;
	/** 回复人头像地址 */
	private String UserImageUrl;
	/**
	 * Holds the reply text under the same key name that Share uses for its own text.
	 */
	private String ShareContent;
	/** 时间，格式 "yyyy/MM/dd hh:mm:ss aa" */
	private String CreateTime;
	/** "1" 为我的回复 */
	private String IsMyReview;
	/** "1" 为最佳答案 */
	private String BestAnswer;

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

	public String getUserImageUrl() {
		return UserImageUrl;
	}

	public String getShareContent() {
		return ShareContent;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getIsMyReview() {
		return IsMyReview;
	}

	public String getBestAnswer() {
		return BestAnswer;
	}
}
