/*
 * Grid adapter for the share popup that draws each PopEntity as an icon above a name. It keeps the
 * caller's list reference rather than a copy, so the count and cells follow that list after
 * notifyDataSetChanged; getItemId is simply the position.
 */
package com.jg.zz.ShareSDK.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.zz.ShareSDK.bean.PopEntity;

import java.util.List;

/**
 * 分享弹出窗的网格适配器：每格图标在上，名称在下
 */
public class PopGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<PopEntity> list;

	/**
	 * Kept as the cell's tag so a recycled cell reuses its found views.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
	}

	public PopGridViewAdapter(Context context, List<PopEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, because every adapter call reads it
		// directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with the parent but false applies the grid's layout params without
			// attaching the view twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_grid_item, parent, false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.pop_grid_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.pop_grid_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PopEntity entity = list.get(position);
		// Both the icon and the name are set on every bind, so a recycled cell only ever shows the
		// current entry.
		viewHolder.icon.setImageResource(entity.getIconResId());
		viewHolder.name.setText(entity.getName());
		return convertView;
	}
}
