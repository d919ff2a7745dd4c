/*
 * Builds one list cell for a share: the poster's avatar, the text, a creation time rewritten to
 * 24-hour form, and a row of picture thumbnails. The constructor inflates the layout into the cell
 * before ViewUtils injects the annotated fields, and init needs those fields, so the order
 * matters. Tapping a thumbnail opens the photo pager on the full picture list at that index. The
 * "more replies" view opens the share detail screen for a result.
 */
package com.jg.zz.VocationalFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.zz.MicroShare.ZZShareDetailActivity;
import com.jg.zz.util.GsonUtils;
import com.jg.zz.util.view.imagePager.PhotoPager.PhotoPickAcitivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyVocationalShareCell extends FrameLayout{
	@ViewInject(R.id.share_user_thumb_img)
	private ImageView userHeadView;
	@ViewInject(R.id.share_content)
	private TextView shareContent;
	
	@ViewInject(R.id.share_date)
	private TextView shareCreateDate;
	private Context mContext;
	@ViewInject(R.id.pics)
	private LinearLayout picsLayout;
	/**
	 * 设置对应的大图
	 */
	@ViewInject(R.id.bigpic_layout)
	private LinearLayout bigPicLayout;
	@ViewInject(R.id.enterDetailRely)
	private TextView showMoreReplys;
	/**
	 * 填写评论按钮
	 */
	@ViewInject(R.id.answer_share_btn)
	private ImageButton answerBtn;
	@ViewInject(R.id.answer_num)
	private TextView answerNum;//评论显示
	@ViewInject(R.id.answers)
	private LinearLayout replysLayout;
	
	@ViewInject(R.id.showmore_content)
	private TextView shareMoreContent;
	/**
	 * DisplayImageOptions是用于设置图片显示的类
	 */
	private DisplayImageOptions options;
	private FrameLayout mLayout;
	private Share mShare;
	private ShelfCityService service;
	private ImageLoader mImageLoader;
	private ImageView bigPic;
	/**
	 * Request code passed to startActivityForResult, so the hosting activity can pick this result
	 * out in onActivityResult.
	 */
	private int RECORD_COMMENT_SUM = 112;
	public MyVocationalShareCell(Context context, AttributeSet attrs,Share share) {
		super(context, attrs);
		mContext = context;
		mShare = share;
		// Inflating with this as root attaches the layout to the cell and returns the cell itself.
		mLayout = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.myshare_tablecell, this);
		// Must follow inflation, since injection looks up the views by id inside the inflated
		// tree.
		ViewUtils.inject(mLayout);
		mImageLoader = ImageLoader.getInstance();
		options = ImageLoderUtil.getImageOptions();
		service = new ShelfCityService();
		bigPic = (ImageView)findViewById(R.id.bigpic);
		init();
	}
	private void init(){
		if(!TextUtils.isEmpty(mShare.getShareByUserNameUrl())){
			mImageLoader.displayImage(mShare.getShareByUserNameUrl(), userHeadView, options);
		}
		
		if(!TextUtils.isEmpty(mShare.getShareContent())){
			shareContent.setText(mShare.getShareContent());
		}
		
		if(!TextUtils.isEmpty(mShare.getCreateTime())){
			String dateTime = mShare.getCreateTime();
			// An AM time keeps its first 16 characters unchanged; a time with neither marker
			// leaves the layout's default text. In the PM branch, a string shorter than 19
			// characters throws StringIndexOutOfBoundsException.
			if(dateTime.toUpperCase().contains("AM")){
				shareCreateDate.setText(dateTime.substring(0, 16));
			}else if(dateTime.toUpperCase().contains("PM")){
					// 下午时间转换为24小时制
					String subHead = dateTime.substring(0, 10);
					// The hour is read at 11 to 12 and the minutes at 14 to 15, so "03:45:00"
					// starting at 11 becomes the date plus " 15:45".
					String subFoot = dateTime.substring(12,19);
					String actualDateTime;
					// Taking the hour modulo 12 makes "12" PM give 0 + 12 = 12 rather than 24,
					// while "03" gives 15.
					int hour = Integer.parseInt(dateTime.substring(11, 13)) % 12;
					int pmHour = hour+12;
					String minutes = subFoot.substring(2,4);
					actualDateTime = subHead+" "+pmHour+":"+minutes;
					shareCreateDate.setText(actualDateTime);
			}
			
		}
		
		initPictures();
	}
	/**
	 * 对应样式修改
	 */
	private void initPictures(){
		
		final List<Pictrue> pics = mShare.getSharePictures();
		// With no pictures, nothing is added and the pictures row stays empty.
		if(pics == null || pics.size() == 0){
			return;
		}
		// A single picture uses its default image at its natural size. Several pictures use
		// getPicture in fixed 200-by-200 tiles stretched with FIT_XY.
		if(pics .size() == 1){    //只有一张图的话
			final ImageView imageView = new ImageView(mContext, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20,20,20,20);
			imageView.setLayoutParams(layoutParams);
			
			picsLayout.addView(imageView);
			mImageLoader.displayImage(pics.get(0).getDefaultPicture(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PhotoPickAcitivity.class);
					// The whole list goes as JSON so the pager can swipe through every picture;
					// Index picks the one shown first.
					intent.putExtra("photos", GsonUtils.toJson(pics));
					intent.putExtra("Index", 0);
					mContext.startActivity(intent);
				}
			});
		}else{
			
			LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			parentLayoutParams.setMargins(20,0,0,0);
			// Only in the multi-picture case does the row take full width with a 20-pixel left
			// margin.
			picsLayout.setLayoutParams(parentLayoutParams);
			
			int index = 0;
			// One params object is shared by every thumbnail, since all of them have the same size
			// and margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200,200);
			layoutParams.setMargins(0,5,5,5);
			for(Pictrue pictrue : pics){
				// The anonymous listener can only capture an unchanging value, and index keeps
				// changing, so each thumbnail gets its own copy: the third tile opens at Index 2.
				final int finalIndex = index;
				ImageView imageView = new ImageView(mContext, null);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(layoutParams);
				
				picsLayout.addView(imageView);
				mImageLoader.displayImage(pictrue.getPicture(), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PhotoPickAcitivity.class);
						intent.putExtra("photos", GsonUtils.toJson(pics));
						intent.putExtra("Index", finalIndex);
						mContext.startActivity(intent);
					}
				});
				
				index++;
			}
		}
	}
	
	
	@OnClick(R.id.enterDetailRely)
	public void onClick(View v){
		Intent intent = new Intent(mContext, ZZShareDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("Share", mShare);
		intent.putExtras(b);
		intent.putExtra("tag", "-1");
		((Activity)mContext).startActivityForResult(intent,RECORD_COMMENT_SUM);
	}

	
}
