/*
 * A share cell that, as soon as it is built, fetches page 1 of its replies on a background thread.
 * Back on the cell's Handler, it shows answerNum and passes any replies to onLoadMoreReplyFinish.
 */
package com.jg.zz.MicroShare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.AttributeSet;

import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.utils.GetUserInfo;

/**
 * 微分享单元，创建时加载第一页回复
 */
public class MicroSimpleShareCell extends SimpleShareCell implements Callback {

	@SuppressLint("HandlerLeak")
	private Handler mRepliesHandler = new Handler(this);

	public MicroSimpleShareCell(Context context, AttributeSet attrs,
			Share share,
			SimpleShareCell.AddShareReplyCallBack addShareReplyCallBack) {
		super(context, attrs, share, addShareReplyCallBack);

		getReplies(1);

	}

	/**
	 * @Title: getReplies
	 * @Description: 获取指定页的回复
	 * @param pageNum 页码
	 * @return void
	 */
	@Override
	protected void getReplies(final int pageNum) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The result goes into the inherited tempReplies field, which handleMessage reads
				// after the message arrives.
				tempReplies = service.getProductShareReply(GetUserInfo
						.getInstance(mContext).getUId(),
						GetUserInfo.getInstance(mContext).getSId(),
						mShare.getId(), String.valueOf(pageNum));
				// what 0 means at least one reply came back, and what 1 means null or empty.
				if (tempReplies != null && tempReplies.size() > 0) {
					mRepliesHandler.sendEmptyMessage(0);
				} else {
					mRepliesHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	@Override
	public boolean handleMessage(Message msg) {
		// answerNum is shown for both outcomes, but only what 0 passes the replies on.
		answerNum.setVisibility(VISIBLE);
		switch (msg.what) {
		case 0:
			onLoadMoreReplyFinish(tempReplies);
			break;
		}
		return false;
	}
}
