/*
 * Builds one share row from the tablecell_share layout, filling in the user, content, date and
 * reply count, and passes reply-button taps on with the share's id. Subclasses load pages of
 * replies through getReplies and hand each page to onLoadMoreReplyFinish, which adds one styled
 * line per reply under the row.
 */
package com.jg.zz.MicroShare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.zz.util.ZZSpannableFactory;

import java.util.List;

/**
 * 简易分享单元：显示一条分享及其回复，回复由子类分页加载
 */
public abstract class SimpleShareCell extends ShareCell {

	/**
	 * 点击回复按钮时回调
	 */
	public interface AddShareReplyCallBack {
		void addReply(String shareId);
	}

	protected ShelfCityService service = new ShelfCityService();
	protected List<ShareReply> tempReplies;
	protected Context mContext;
	protected Share mShare;
	protected TextView answerNum;
	private LinearLayout answers;

	public SimpleShareCell(Context context, AttributeSet attrs, Share share,
			final AddShareReplyCallBack addShareReplyCallBack) {
		super(context, attrs);
		mContext = context;
		mShare = share;
		// Inflated into this view itself, so the lookups below search the row's own children.
		LayoutInflater.from(context).inflate(R.layout.tablecell_share, this);
		((TextView) findViewById(R.id.user_name)).setText(share.getShareByUserName());
		((TextView) findViewById(R.id.share_content)).setText(share.getShareContent());
		((TextView) findViewById(R.id.share_date)).setText(share.getCreateTime());
		answerNum = (TextView) findViewById(R.id.answer_num);
		answerNum.setText(String.valueOf(share.getSubShareReviewCount()));
		answers = (LinearLayout) findViewById(R.id.answers);
		findViewById(R.id.answer_share_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback given to the constructor is used on every tap, so it must not be
				// null.
				addShareReplyCallBack.addReply(mShare.getId());
			}
		});
	}

	/**
	 * 加载指定页的回复，完成后调用 onLoadMoreReplyFinish
	 */
	protected abstract void getReplies(int pageNum);

	/**
	 * 把一页回复加到这一行下面
	 */
	public void onLoadMoreReplyFinish(List<ShareReply> replys) {
		// Appends without clearing, so pages pile up in call order, and an empty page adds
		// nothing; each line is "name:" followed by the content, styled with ShareReply.styles.
		for (ShareReply reply : replys) {
			TextView textView = new TextView(mContext);
			textView.setText(ZZSpannableFactory.createSpannableStringFromFactory(mContext,
					new String[] { reply.getShareByUserName() + ":", reply.getShareContent() }, ShareReply.styles));
			answers.addView(textView);
		}
	}
}
