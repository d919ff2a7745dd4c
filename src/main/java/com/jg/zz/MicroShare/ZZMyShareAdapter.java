/*
 * Adapter holding the user's share list; it builds a new MyShareCell for each row it shows.
 */
package com.jg.zz.MicroShare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jg.bmwyxx.model.Share;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的校内分享列表，每行一个 MyShareCell
 */
public class ZZMyShareAdapter extends BaseAdapter {

	protected final Context mContext;
	private List<Share> mShares = new ArrayList<Share>();

	public ZZMyShareAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Copies the given list, so later edits to the caller's list do not reach the adapter; neither
	 * this method nor addShares tells the list view to refresh.
	 */
	public void setmShares(List<Share> shares) {
		this.mShares = new ArrayList<Share>(shares);
	}

	public void addShares(List<Share> shares) {
		mShares.addAll(shares);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Share> getShareList() {
		return mShares;
	}

	@Override
	public int getCount() {
		return mShares.size();
	}

	@Override
	public Object getItem(int position) {
		return mShares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new MyShareCell(mContext, null, mShares.get(position));
	}
}
