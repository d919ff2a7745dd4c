/*
 * Binds Q&A posts to rows showing the asker, the question text, the post time, a solved or pending
 * label and a comment count. setShares keeps the caller's list by reference, so the caller can
 * later append to that same list and only needs to call notifyDataSetChanged.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Share;

import java.util.List;

/**
 * 知识问答列表：提问人、问题、时间、状态与评论数
 */
public class ShareAdapter extends BaseAdapter {

	private final Context mContext;
	private List<Share> shares;

	public ShareAdapter(Context context) {
		this.mContext = context;
	}

	public void setShares(List<Share> shares) {
		this.shares = shares;
	}

	@Override
	public int getCount() {
		return shares == null ? 0 : shares.size();
	}

	@Override
	public Object getItem(int position) {
		return shares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
		}
		Share share = shares.get(position);
		((TextView) convertView.findViewById(R.id.item_share_name)).setText(share.getShareByUserName());
		((TextView) convertView.findViewById(R.id.item_share_content)).setText(share.getShareContent());
		((TextView) convertView.findViewById(R.id.item_share_time)).setText(share.getCreateTime());
		((TextView) convertView.findViewById(R.id.item_share_state)).setText("1".equals(share.getSolveState()) ? "已解决" : "待解决");
		((TextView) convertView.findViewById(R.id.fragment_share_tv_comment)).setText("评论(" + share.getSubShareReviewCount() + ")");
		return convertView;
	}
}
