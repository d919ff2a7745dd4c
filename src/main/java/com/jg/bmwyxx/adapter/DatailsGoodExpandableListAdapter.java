/*
 * Feeds an ExpandableListView from a list of Category objects: each category is a group, and its
 * getSubCategories() list supplies that group's children. Group and child rows are inflated once
 * and then reused through holder objects kept in each view's tag. getGroupView picks the arrow
 * icon from the expanded state the list passes in. setSelectedGroup only records the last selected
 * row and its position.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Category;

import java.util.List;

public class DatailsGoodExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflate;
	private Context ctx;
	private List<Category> categories;
	private View itemView;
	private int mItemPosition;
	private int visiblePosition;
	
	public DatailsGoodExpandableListAdapter(Context ctx,List<Category> categories){
		// -1 cannot be a group position, so it stands for "nothing selected yet".
		visiblePosition = -1;
		this.ctx = ctx;
		this.categories = categories;
		mInflate = LayoutInflater.from(ctx);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children come straight from the category's sub-list, and getChildrenCount calls size()
		// on that list without a null check, so every category handed in must carry a non-null
		// list.
		return categories.get(groupPosition).getSubCategories().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which is why hasStableIds() reports false.
		return childPosition;
	}

	class ChildHolder{
		TextView tv;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		// A new row inflates the layout and caches its TextView in a ChildHolder stored as the
		// tag, so a recycled row skips findViewById.
		if(convertView == null){
			convertView = mInflate.inflate(R.layout.item_detailgood_data, null);
			holder = new ChildHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_detailgood_data_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		holder.tv.setText(categories.get(groupPosition).getSubCategories().get(childPosition).getName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categories.get(groupPosition).getSubCategories().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class GroupHolder{
		TextView tvName;
		ImageView imgNext;
		
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if(convertView == null){
			convertView = mInflate.inflate(R.layout.item_detailgood, null);
			holder = new GroupHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.item_book_tv_name);
			holder.imgNext = (ImageView) convertView.findViewById(R.id.item_good_next);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		Category category = categories.get(groupPosition);
		holder.tvName.setText(category.getName());
		// The arrow is shown only when the category has at least one sub-category, and GONE hides
		// it without leaving space; for example, a collapsed group with 3 children shows
		// icon_ruturn and switches icons once expanded.
		if(category.getSubCategories() != null && category.getSubCategories().size() > 0){
			holder.imgNext.setVisibility(View.VISIBLE);
			if(!isExpanded){
				holder.imgNext.setImageResource(R.drawable.icon_ruturn);
			}else{
				holder.imgNext.setImageResource(R.drawable.iconquestionkey);
			}
		}else{
			holder.imgNext.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	 public void setSelectedGroup(View item, int position){
		 // Choosing a different position first clears visiblePosition, then all three fields take
		 // the new row, so after any call visiblePosition equals position.
		 if(itemView != null && mItemPosition != position){
			 visiblePosition = -1;
		 }
		 itemView = item;
		 mItemPosition = position;
		 visiblePosition = position;
	 }
}
