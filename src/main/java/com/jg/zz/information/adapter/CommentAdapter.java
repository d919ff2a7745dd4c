/*
 * Binds a list of NewsReview items to list rows: each row inflates the user-comment layout once,
 * keeps its four views in a ViewHolder stored as the row's tag, and reuses them when the row is
 * recycled. Each bind fills in the name, time and text, loads the avatar through the shared image
 * loader, and makes the avatar open AddressBookDetailActivity for that reviewer. New pages are
 * appended by updateList and a freshly posted review is put at the top by updateReview. Neither of
 * these calls notifyDataSetChanged, so the caller has to refresh the list afterwards.
 */
package com.jg.zz.information.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.zz.AdressBook.activity.AddressBookDetailActivity;
import com.jg.zz.information.inter_and_impl.UpdateListIntf;
import com.jg.zz.information.model.NewsReview;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements
		UpdateListIntf {
	//当前上下文的对象
    private Context mContext;

    private ImageLoader imageLoader;
    private final DisplayImageOptions options;

    //要显示显示数据的集合
    private List<NewsReview> mList;
    
    private NewsReview review;
    
    //声明ViewHolder
    class ViewHolder{
        private TextView tvUserName;
        private TextView tvUserCommentDate;
        private TextView tvUserCommentContent;
        private ImageView ivUserPicture;
    }

    /**
     * The caller's list is kept by reference, so later appends and inserts here also change the
     * caller's list; getCount reads it directly, so it must be non-null before the adapter is
     * attached.
     */
    public CommentAdapter(Context mContext, List<NewsReview> mList) {
        this.mContext = mContext;
        this.mList = mList;
        
        imageLoader = ImageLoader.getInstance();
        options = ImageLoderUtil.getImageOptions();
        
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
        // The position doubles as the id, so ids change when updateReview shifts every row down by
        // one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled; otherwise the holder saved by setTag is
        // read back instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_usercomment, null);
            holder = new ViewHolder();
            holder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_messagedetil_username);
            holder.tvUserCommentDate = (TextView) convertView
                    .findViewById(R.id.tv_commentdata);
            holder.tvUserCommentContent = (TextView) convertView
                    .findViewById(R.id.tv_commentdetial);
            holder.ivUserPicture = (ImageView) convertView
                    .findViewById(R.id.iv_userpicture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewsReview review = mList.get(position);
        holder.tvUserName.setText(review.getTrueName());
        // The time is only written when it is non-null and non-empty.
        if (review.getCreateTime() != null
				&& !(review.getCreateTime()
						.equalsIgnoreCase(""))) {
			holder.tvUserCommentDate.setText(review.getCreateTime()
					);
		}
        holder.tvUserCommentContent.setText(review.getCommentText());
        // An image request is only made for a non-empty URL.
        if(!TextUtils.isEmpty(review.getUserImgUrl())){
			imageLoader.displayImage(review.getUserImgUrl(),
		holder.ivUserPicture, options);
		}
        
        // The listener is set again on each bind so that a recycled row opens the review now
        // shown, not the one it showed before; review is a final local for this reason.
        holder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(mContext, AddressBookDetailActivity.class);
				i.putExtra("CustomerId", review.getCustomerId());
				mContext.startActivity(i);
			}
		});
        return convertView;
    }

	@SuppressWarnings("unchecked")
	@Override
	public void updateList(List list) {
		// With no list yet, a new list copies the page; otherwise the page is appended in place.
		// The raw List parameter is why the unchecked warning is suppressed.
		if(mList==null){
			this.mList = new ArrayList<NewsReview> (list);
		}else{
			mList.addAll(list);
		}
	}

	/**
	 * 添加一条数据，我们需要添加到list的第一个位置
	 * @param item
	 */
	public void updateReview(NewsReview item) {
		// A new object is filled from six of the item's fields, so the caller's item is not itself
		// stored in the list.
		NewsReview review =  new NewsReview();
		review.setCommentText(item.getCommentText());
		review.setTrueName(item.getTrueName());
		review.setNewsId(item.getNewsId());
		review.setUserId(item.getUserId());
		review.setCreateTime(item.getCreateTime());
		review.setUserImgUrl(item.getUserImgUrl());
		mList.add(0,review);//我们只能向第一位添加，否则这一页的数据就会错乱
	}
	
}
