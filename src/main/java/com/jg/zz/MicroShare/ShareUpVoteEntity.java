/*
 * Holds whether one share is upvoted locally; the setter can change it.
 */
package com.jg.zz.MicroShare;

/**
 * 一条分享在本地的点赞状态
 */
public class ShareUpVoteEntity {

	private boolean upVote;

	public ShareUpVoteEntity(boolean upVote) {
		this.upVote = upVote;
	}

	public boolean isUpVote() {
		return upVote;
	}

	public void setUpVote(boolean upVote) {
		this.upVote = upVote;
	}
}
