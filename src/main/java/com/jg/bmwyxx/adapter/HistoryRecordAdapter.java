/*
 * Feeds a list view with saved search records, one text row per History entry. setData only swaps
 * the list reference, so the caller must call notifyDataSetChanged afterwards.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.History;

import java.util.List;

/**
 * 搜索记录列表
 */
public class HistoryRecordAdapter extends BaseAdapter {

	private final Context mContext;
	private List<History> data;

	public HistoryRecordAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<History> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view can be attached before any data is
		// set.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is rewritten for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_record, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_history_record_text)).setText(data.get(position).getText());
		return convertView;
	}
}
