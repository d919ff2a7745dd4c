/*
 * Shows a list of Comments. Each row has the commenter's name, the review text, a date, up to five
 * visible stars and a rounded avatar. The list comes from the two-argument constructor or from
 * setComments. getView reuses each row's ViewHolder and rebinds every field, including a click
 * listener on the avatar that opens AddressBookDetailActivity for that commenter's customer id
 * through the adapter's Context.
 */
package com.jg.bmwyxx.adapter;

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
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.model.Comment;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.TimeUtils;
import com.jg.zz.AdressBook.activity.AddressBookDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @ClassName: CommentAdapter 
 * 描述: 评论适配器 
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount, getItem and getView. The one-argument constructor leaves it null
	 * until setComments is called.
	 */
	private List<Comment> comments;
	/**
	 * Context that starts the detail activity when an avatar is tapped.
	 */
	private Context ctx;
	private LayoutInflater mInflater;
	private ImageLoader mLoad;
	/**
	 * Rounded display options, so every avatar is drawn rounded.
	 */
	private DisplayImageOptions mOption;

	public CommentAdapter(List<Comment> list,Context c){
		ctx = c;
		comments = list;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoad = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getRoundedImageOptions();
	}

	/**
	 * For comments loaded later; setComments must be called before the list asks for getCount.
	 */
	public CommentAdapter(Context c){
		ctx = c;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoad =  MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getRoundedImageOptions();
	}

	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * Swaps the reference only. Calling notifyDataSetChanged is up to the caller.
	 */
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its views are cached in the tag. Recycled rows read the
		// holder back instead of searching again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_comment, null);
			viewHolder = new ViewHolder();
			//根据id找到对应的控件
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.comment_comment_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_comment_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_comment_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_comment_time);
			viewHolder.mBookStar1 = (ImageView) convertView
					.findViewById(R.id.comment_comment_imageView1);
			viewHolder.mBookStar2 = (ImageView) convertView
					.findViewById(R.id.comment_comment_imageView2);
			viewHolder.mBookStar3 = (ImageView) convertView
					.findViewById(R.id.comment_comment_imageView3);
			viewHolder.mBookStar4 = (ImageView) convertView
					.findViewById(R.id.comment_comment_imageView4);
			viewHolder.mBookStar5 = (ImageView) convertView
					.findViewById(R.id.comment_comment_imageView5);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so that the avatar's click listener can capture this row's comment.
		final Comment comment = comments.get(position);

		viewHolder.name.setText(comment.getUserName());
		viewHolder.content.setText(comment.getReviewText());
		viewHolder.time.setText(TimeUtils.getStrToFormat(comment.getCreateTime(),"yyyy/MM/dd hh:mm:ss aa","yyyy-MM-dd"));

		// The float rating is compared with whole numbers, so only exactly 1 to 5 shows stars. A
		// value such as 3.5 or 0 matches no branch. All stars are hidden first, so a recycled row
		// keeps none of its old ones.
		float score = comment.getRating();
		viewHolder.mBookStar1.setVisibility(View.GONE);
		viewHolder.mBookStar2.setVisibility(View.GONE);
		viewHolder.mBookStar3.setVisibility(View.GONE);
		viewHolder.mBookStar4.setVisibility(View.GONE);
		viewHolder.mBookStar5.setVisibility(View.GONE);
		if(score == 1){
			viewHolder.mBookStar1.setVisibility(View.VISIBLE);
		}else if(score == 2){
			viewHolder.mBookStar1.setVisibility(View.VISIBLE);
			viewHolder.mBookStar2.setVisibility(View.VISIBLE);
		}else if(score == 3){
			viewHolder.mBookStar1.setVisibility(View.VISIBLE);
			viewHolder.mBookStar2.setVisibility(View.VISIBLE);
			viewHolder.mBookStar3.setVisibility(View.VISIBLE);
		}else if(score == 4){
			viewHolder.mBookStar1.setVisibility(View.VISIBLE);
			viewHolder.mBookStar2.setVisibility(View.VISIBLE);
			viewHolder.mBookStar3.setVisibility(View.VISIBLE);
			viewHolder.mBookStar4.setVisibility(View.VISIBLE);
		}else if(score == 5){
			viewHolder.mBookStar1.setVisibility(View.VISIBLE);
			viewHolder.mBookStar2.setVisibility(View.VISIBLE);
			viewHolder.mBookStar3.setVisibility(View.VISIBLE);
			viewHolder.mBookStar4.setVisibility(View.VISIBLE);
			viewHolder.mBookStar5.setVisibility(View.VISIBLE);
		}
		String url = comment.getUserImage();
		// Falls back to default_icon, dropping a pending load, so a recycled avatar view does not
		// keep the previous commenter's picture.
		if(!TextUtils.isEmpty(url)){
			mLoad.displayImage(url, viewHolder.img, mOption);
		}else{
			mLoad.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageResource(R.drawable.default_icon);
		}

		// A new listener is set on every bind, so a recycled avatar always opens the current row's
		// commenter and never the one it showed before. The id travels in the "CustomerId" extra.
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,AddressBookDetailActivity.class);
				intent.putExtra("CustomerId",comment.getCustomerid());
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Views found once per inflated row and reused through its tag; every field is reassigned on
	 * each bind.
	 */
	class ViewHolder {
		ImageView img;// 头像
		TextView name; // 名字
		TextView time;// 时间
		TextView content;
		ImageView mBookStar1;// 评论的星级
		ImageView mBookStar2;
		ImageView mBookStar3;
		ImageView mBookStar4;
		ImageView mBookStar5;
	}
}
