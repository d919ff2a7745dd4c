/*
 * Shows NewsInfo items as rows with a title, create time, review count and picture, caching row
 * views in a ViewHolder kept in each row's tag. setmList replaces the contents in place and
 * appendList adds a page at the end. Both notify the list view so it redraws. Pictures come from
 * the application-wide image loader with the shared display options.
 */
package com.jg.zz.information.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.zz.information.model.NewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyNewsAdapter extends BaseAdapter {
	
	private Context mcontext;
	private List<NewsInfo> mList;
	private ImageLoader mLoad;
	private DisplayImageOptions mOption;


	public MyNewsAdapter(Context context, List<NewsInfo> data){
		mcontext = context;
		mList = data;
		// The loader comes from the application object rather than ImageLoader.getInstance().
		mLoad = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageOptions();
	}
	
	/**
	 * 用一个新的集合替换掉adapter中的集合
	 * @param list
	 */
	public void setmList(List<NewsInfo>list){
		// Both branches end in addAll, so the result is the same either way: the new items replace
		// the old ones inside the same list object that the constructor received.
		if(!mList.isEmpty()){
			mList.clear();
			mList.addAll(list);
		}else{
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 将集合拼接在原有集合的后面
	 * @param list
	 */
	public void appendList(List<NewsInfo>list){
		// A missing list is created as a copy of the page; otherwise the page is added after the
		// existing rows.
		if(mList == null){
			mList = new ArrayList<NewsInfo> (list);
		}else{
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.activity_message, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_messageTitle);
			holder.newTag = (ImageView) convertView.findViewById(R.id.new_tag);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_default);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvdata);
			holder.tvPing = (TextView) convertView.findViewById(R.id.tvping);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfo newsInfo = mList.get(position);
		holder.tvTitle.setText(newsInfo.getTitle());
		// The date is only set when it is non-null and non-empty.
		if (newsInfo.getCreateTime() != null
				&& !(newsInfo.getCreateTime()
						.equalsIgnoreCase(""))) {
			holder.tvDate.setText(newsInfo.getCreateTime()
					);
		}
		// The count is turned into a String first because TextView.setText(int) would treat the
		// number as a resource id.
		holder.tvPing.setText(String.valueOf(newsInfo.getReviewCount()));
		// Pictures are only requested for non-empty URLs.
		if(!TextUtils.isEmpty(newsInfo.getPictureUrl())){
			mLoad.displayImage(newsInfo.getPictureUrl(), holder.ivPic, mOption);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView ivPic;
		TextView tvTitle;
		TextView tvDate;
		TextView tvPing;
		ImageView newTag;
	}

}
