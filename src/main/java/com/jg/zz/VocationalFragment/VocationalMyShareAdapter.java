/*
 * Keeps the data handling of ZZMyShareAdapter but draws every row as a newly built
 * MyVocationalShareCell for that row's Share item, without reusing convertView.
 */
package com.jg.zz.VocationalFragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jg.bmwyxx.model.Share;
import com.jg.zz.MicroShare.ZZMyShareAdapter;

/**
 * 我的校外分享列表，每行一个 MyVocationalShareCell
 */
public class VocationalMyShareAdapter extends ZZMyShareAdapter {

	public VocationalMyShareAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new MyVocationalShareCell(mContext, null, (Share) getItem(position));
	}
}
