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

/**
 * Two-level list: groups are the categories and children are each category's getSubCategories().
 * The caller's list is stored by reference, so changes to it appear after notifyDataSetChanged().
 */
public class DatailsGoodExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflate;
	private Context ctx;
	private List<Category> categorys;
	private View itemView;
	private int mitemPosition;
	private int visiblePosition;
	
	public DatailsGoodExpandableListAdapter(Context ctx,List<Category> categorys){
		// -1 means no group has been selected yet.
		visiblePosition = -1;
		this.ctx = ctx;
		this.categorys = categorys;
		mInflate = LayoutInflater.from(ctx);
	}
	
	@Override
	public Object getChild(int groupPosition, int chhildPosition) {
		// Every category must return a non-null sub-category list, because get() and size() are
		// called on it directly.
		return categorys.get(groupPosition).getSubCategories().get(chhildPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions and hasStableIds() is false, so an id does not follow an item
		// when the list changes.
		return childPosition;
	}

	class childHolder{
		TextView tv;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		childHolder holder = null;
		if(convertView == null){
			convertView = mInflate.inflate(R.layout.item_detailgood_data, null);
			holder = new childHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_detailgood_data_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (childHolder) convertView.getTag();
		}
		holder.tv.setText(categorys.get(groupPosition).getSubCategories().get(childPosition).getName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categorys.get(groupPosition).getSubCategories().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categorys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categorys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class GroupHolder{
		TextView tvName;
		ImageView tvNext;
		
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if(convertView == null){
			convertView = mInflate.inflate(R.layout.item_detailgood, null);
			holder = new GroupHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.item_book_tv_name);
			holder.tvNext = (ImageView) convertView.findViewById(R.id.item_good_next);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		Category category = categorys.get(groupPosition);
		holder.tvName.setText(category.getName());
		// The arrow shows only for categories with at least one sub-category, and a null list
		// counts as empty. Visibility is set on both paths because a recycled group view may still
		// carry the previous group's state.
		if(category.getSubCategories() != null && category.getSubCategories().size() > 0){
			holder.tvNext.setVisibility(View.VISIBLE);
			if(!isExpanded){
				holder.tvNext.setImageResource(R.drawable.icon_ruturn);
			}else{
				holder.tvNext.setImageResource(R.drawable.iconquestionkey);
			}
		}else{
			holder.tvNext.setVisibility(View.GONE);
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

	 /**
	  * Remembers the last selected group view and its position. Picking a different position first
	  * resets visiblePosition to -1 before storing the new one.
	  */
	 public void mTextColorChanged(View item, int position){
		 if(itemView != null && mitemPosition != position){
			 visiblePosition = -1;
		 }
		 itemView = item;
		 mitemPosition = position;
		 visiblePosition = position;
	 }
}
