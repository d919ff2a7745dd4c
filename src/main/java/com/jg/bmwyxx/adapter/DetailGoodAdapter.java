/*
 * Backs a flat list of Category rows and highlights one selected row in red. getView colours each
 * row from visiblePosition. changeTextColor repaints the tapped row and the previously tapped row
 * directly through their cached holders, so the highlight appears at once and still holds after
 * scrolling. The list may stay unset until setData is called, and getCount needs it set.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Category;

import java.util.List;

public class DetailGoodAdapter extends BaseAdapter {

	private List<Category> lists;
	private LayoutInflater mInflate;
	private View itemView;
	private int mItemPosition;
	private int visiblePosition;
	
	public DetailGoodAdapter(Context ctx){
		// -1 matches no row position, so every row starts black.
		this.visiblePosition = -1;
		mInflate = LayoutInflater.from(ctx);
	}
	
	public DetailGoodAdapter(Context ctx,List<Category> lists){
		this.visiblePosition = -1;
		this.lists = lists;
		mInflate = LayoutInflater.from(ctx);
	}
	
	public void setData(List<Category> lists){
		this.lists = lists;
	}
	
	public List<Category> getData(){
		return lists;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		TextView tv;
		ImageView mNext;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflate.inflate(R.layout.item_detailgood, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_book_tv_name);
			holder.mNext = (ImageView) convertView.findViewById(R.id.item_good_next);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = lists.get(position);
		holder.tv.setText(category.getName());
		if(category.getSubCategories() != null && category.getSubCategories().size() > 0){
			holder.mNext.setVisibility(View.VISIBLE);
		}else{
			holder.mNext.setVisibility(View.GONE);
		}
		// Rows are recycled, so the colour is set in both branches; otherwise a row reused from
		// the red position would stay red at a new position.
		if(position != visiblePosition){
			holder.tv.setTextColor(Color.BLACK);
		}else{
			holder.tv.setTextColor(Color.RED);
		}
		return convertView;
	}

	 public void changeTextColor(View item, int position){
		 // Tapping a new position turns the previous row back to black, and tapping the same
		 // position skips this. item must be a view built by getView so that its tag holds a
		 // ViewHolder.
		 if(itemView != null && mItemPosition != position){
			 ViewHolder tag = (ViewHolder) itemView.getTag();
			 tag.tv.setTextColor(Color.BLACK);
			 visiblePosition = -1;
		 }
		 ViewHolder tag = (ViewHolder) item.getTag();
		 tag.tv.setTextColor(Color.RED);
		 itemView = item;
		 mItemPosition = position;
		 visiblePosition = position;
	 }
}
