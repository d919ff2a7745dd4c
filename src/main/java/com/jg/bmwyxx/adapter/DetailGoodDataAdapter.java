/*
 * Adapter that lists subcategory names as one text row each; it has no rows until setData supplies
 * a list.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.SubCategories;

import java.util.List;

/**
 * 子分类列表
 */
public class DetailGoodDataAdapter extends BaseAdapter {

	private final Context mContext;
	private List<SubCategories> data;

	public DetailGoodDataAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Only stores the list; the caller must call notifyDataSetChanged before a list already on
	 * screen will redraw.
	 */
	public void setData(List<SubCategories> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detailgood_data, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_detailgood_data_tv_name)).setText(data.get(position).getName());
		return convertView;
	}
}
