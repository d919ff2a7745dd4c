/*
 * Builds one cell of the user's own share list: it inflates the cell layout into itself, binds the
 * annotated views, then fills in the author's avatar, text, creation time and pictures from the
 * Share passed to the constructor. The constructor runs init() once, which formats the time and
 * then calls initPictures() to add one image view per picture. Tapping a picture opens a
 * full-screen pager at that picture's position, and tapping the answer button opens the share
 * detail screen for a result the hosting Activity receives.
 */
package com.jg.zz.MicroShare;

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
import com.jg.zz.util.GsonUtils;
import com.jg.zz.util.view.imagePager.PhotoPager.PhotoPickAcitivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Built once per Share, with its content fixed at construction; the Context must be an Activity
 * because the click handlers cast it to start screens and set transitions.
 */
public class MyShareCell extends FrameLayout {
	@ViewInject(R.id.bigpic_layout)
	private LinearLayout bigPicLayout;
	@ViewInject(R.id.share_user_thumb_img)
	private ImageView userHeadView;
	@ViewInject(R.id.share_date)
	private TextView shareCreateDate;
	@ViewInject(R.id.share_content)
	private TextView shareContent;
	@ViewInject(R.id.showmore_content)
	private TextView shareMoreContent;
	@ViewInject(R.id.pics)
	private LinearLayout picsLayout;
	@ViewInject(R.id.answers)
	private LinearLayout replysLayout;
	@ViewInject(R.id.enterDetailRely)
	private TextView showMoreReplys;
	@ViewInject(R.id.answer_share_btn)
	private ImageButton answerBtn;
	@ViewInject(R.id.answer_num)
	private TextView answerNum;

	private ShelfCityService service;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private Share mShare;

	private Context mContext;
	private FrameLayout mLayout;
	private ImageView bigPic;
    /**
     * Request code handed to startActivityForResult, so the result with code 11 comes back to the
     * hosting Activity's onActivityResult, not to this view.
     */
    private int RECORD_COMMENT_SUM=11;
	public MyShareCell(final Context context, AttributeSet attrs, Share share) {
		super(context, attrs);
		mContext = context;
		mShare = share;
		// With this as the root the layout is attached to the cell itself, so mLayout is this
		// FrameLayout and findViewById below searches the inflated views.
		mLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.myshare_tablecell, this);

		// Fills the @ViewInject fields and binds the @OnClick method; it has to run before init(),
		// which reads those fields.
		ViewUtils.inject(mLayout);
		mImageLoader = ImageLoader.getInstance();
		//单例是能够创建后台线程池与内存缓存
		options = ImageLoderUtil.getImageOptions();
		service = new ShelfCityService();
		bigPic = (ImageView) findViewById(R.id.bigpic);
		init();

	}

	private void init() {
		// An empty avatar URL leaves the layout's default image in place; the same holds for empty
		// content and time below.
		if (!TextUtils.isEmpty(mShare.getShareByUserNameUrl())) {
			mImageLoader.displayImage(mShare.getShareByUserNameUrl(),
					userHeadView, options);
		}
	
		
		if (!TextUtils.isEmpty(mShare.getShareContent())) {
			shareContent.setText(mShare.getShareContent());
		}
		if (!TextUtils.isEmpty(mShare.getCreateTime())) {
			String dateTime=mShare.getCreateTime();
			// PM 时间转换为 24 小时制显示
			if(dateTime.toUpperCase().contains("AM")){
				shareCreateDate.setText(dateTime.substring(0, 16));
			}else if(dateTime.toUpperCase().contains("PM")){
				String subHead=dateTime.substring(0, 10);
				String subFoot=dateTime.substring(12,19);
				// Characters 11 to 13 hold the 12-hour hour. For "03" this gives 3 % 12 = 3 and 3
				// + 12 = 15, and minutes "45" (characters 14 to 16) give "yyyy-MM-dd 15:45". "12"
				// PM maps to 0 + 12 = 12.
				int hour=Integer.parseInt(dateTime.substring(11, 13)) % 12;
				int pmHour=hour+12;
				String footSubFoot=subFoot.substring(2,4);
				String actualDateTime=subHead+" "+pmHour+":"+footSubFoot;
				shareCreateDate.setText(actualDateTime);
			}
		}

		initPictures();
	}

	/**
	 * A null or empty list adds nothing. One picture uses its default image at natural size;
	 * several use getPicture() in fixed 200 by 200 tiles.
	 */
	private void initPictures() {
		final List<Pictrue> pics = mShare.getSharePictures();

		if (pics == null || pics.size() == 0) {
			return;
		}
		if (pics.size() == 1) {
			ImageView imageView = new ImageView(mContext, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 20, 20, 20);
			imageView.setLayoutParams(layoutParams);
			picsLayout.addView(imageView);

			mImageLoader.displayImage(pics.get(0).getDefaultPicture(),
					imageView);
			// The whole list goes to the pager as JSON with the start position, so the pager can
			// swipe through all the share's pictures.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PhotoPickAcitivity.class);
					intent.putExtra("photos", GsonUtils.toJson(pics));
					intent.putExtra("Index", 0);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.share_pic_in, R.anim.share_pic_out);
				}

			});
		} else {
			LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			parentLayoutParams.setMargins(20, 0, 0, 0);
			picsLayout.setLayoutParams(parentLayoutParams);
			
			int index=0;
			// A single LayoutParams object is shared by every tile, so changing it would change
			// all of them.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					200, 200);
			layoutParams.setMargins(0, 5, 5, 5);
			for (Pictrue pictrue : pics) {
				ImageView imageView = new ImageView(mContext, null);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(layoutParams);
				picsLayout.addView(imageView);

				mImageLoader.displayImage(pictrue.getPicture(), imageView);
				// Each listener needs its own final copy of the loop index; for three pictures the
				// taps open the pager at 0, 1 and 2.
				final int finalIndex=index;
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PhotoPickAcitivity.class);
						intent.putExtra("photos", GsonUtils.toJson(pics));
						intent.putExtra("Index", finalIndex);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.share_pic_in, R.anim.share_pic_out);
					}
				});
				index++;
			}
		}
	}

	/**
	 * Hands the whole Share to the detail screen as a Serializable under "Share", with tag "0".
	 */
	@OnClick(R.id.answer_share_btn)
	public void onClick(View view) {
		// 将分享对象传递到分享详情页面
		Intent intent = new Intent(mContext, ZZShareDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Share", mShare);
		intent.putExtras(bundle);
		intent.putExtra("tag", "0");
		((Activity) mContext).startActivityForResult(intent, RECORD_COMMENT_SUM);
	}
	

}
