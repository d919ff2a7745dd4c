/*
 * Builds one share row. It inflates tablecell_share into itself, fills in the poster's picture,
 * name, text and time from the Share, and lays out the share's pictures, each of which opens a
 * photo viewer at its own index. Replies are fetched on a worker thread into tempReplies, and the
 * thread then sends an empty message to mReplysHandler. On the main thread, that handler shows the
 * answer count and adds the replies as text rows. The reply button hands the share id to the
 * AddShareReplyCallBack, and the more-content link opens the share's detail screen.
 */
package com.jg.zz.VocationalFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.MicroShare.AddShareReplyCallBack;
import com.jg.zz.MicroShare.ZZShareDetailActivity;
import com.jg.zz.util.GsonUtils;
import com.jg.zz.util.ZZSpannableFactory;
import com.jg.zz.util.view.imagePager.PhotoPager.PhotoPickAcitivity;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 项目用户微分享cell
 */
public class VocationalCell extends RelativeLayout {

	/**
	 * Used only by the reply worker thread in getShareReviews.
	 */
	private ShelfCityService service;
	private Share mShare;
	/**
	 * Written by the worker in getShareReviews and read by initReplies on the main thread after
	 * the success message, which is sent only for a non-null, non-empty list.
	 */
	private List<ShareReply> tempReplies;
	private Context mContext;
	private RelativeLayout mLayout;
	private ImageLoader mImageLoader;

	private static final int GetRepliesSucc = 0;
	private static final int GetRepliesFail = 1;
	private Handler mReplysHandler;
	// 加载图片
	private LinearLayout picsLayout;

	private ImageView imageView;
	//用户头像
	private ImageView userHeadView;
	//用户名称
	private TextView userTrueName;
	//分享日期
	private TextView shareCreateDate;
	//回复人数
	private TextView answerNum;
	//分享数据
	private TextView shareContent;
	//点击更多
	private TextView shareMoreContent;
	//更多回复
	private TextView showMoreReplys;
	private LinearLayout replysLayout;
	//回复分享按钮
	private ImageButton answerBtn;
	private ImageView bigPic;
	private ImageView smallthree;


	/**
	 * Receives the share id when the reply button is pressed; the cell does not add the reply
	 * itself.
	 */
	private AddShareReplyCallBack mAddShareReplyCallBack;

	/**
	 * The order of steps matters: views are found before init fills them, and the handler exists
	 * before getShareReviews starts the thread that posts to it.
	 */
	public VocationalCell(Context context, AttributeSet attrs, Share share,
			AddShareReplyCallBack addShareReplyCallBack) {
		super(context, attrs);

		this.mAddShareReplyCallBack = addShareReplyCallBack;

		mContext = context;
		// Inflating with this cell as the root attaches tablecell_share to it and returns the cell
		// itself, so mLayout and this are the same view.
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.tablecell_share, this);
		// Injects annotated fields of the context from the inflated layout. The views of this cell
		// are looked up by hand in initViews.
		ViewUtils.inject(context, mLayout);

		mShare = share;
		mImageLoader = ImageLoader.getInstance();
		service = new ShelfCityService();

		initViews();
		bigPic=(ImageView)findViewById(R.id.bigpic);
		// Must be found before the reply handler can call initReplies.
		smallthree=(ImageView)findViewById(R.id.threesmll);
		initHandler();
		init();
		getShareReviews();

	}

	private void initViews() {

		userHeadView = (ImageView) mLayout
				.findViewById(R.id.share_user_thumb_img);
		userTrueName = (TextView) mLayout.findViewById(R.id.user_name);
		shareContent = (TextView) mLayout.findViewById(R.id.share_content);
		shareMoreContent=(TextView)mLayout.findViewById(R.id.showmore_content);
		// Opens ZZShareDetailActivity with the whole Share as a Serializable extra under "Share".
		shareMoreContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(mContext,ZZShareDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Share", mShare);// Serializable
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				
			}
		});
		picsLayout = (LinearLayout) mLayout.findViewById(R.id.pics);
		shareCreateDate = (TextView) mLayout.findViewById(R.id.share_date);

		answerNum = (TextView) mLayout.findViewById(R.id.answer_num);
		answerBtn = (ImageButton) mLayout.findViewById(R.id.answer_share_btn);
		answerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAddShareReplyCallBack.addReply(mShare.getId());
			}
		});
		
		replysLayout = (LinearLayout) mLayout.findViewById(R.id.answers);
		showMoreReplys = (TextView) mLayout.findViewById(R.id.enterDetailRely);
		

	}

	private void initHandler() {
		// Built with the no-argument Handler constructor, so messages are handled on the thread
		// that constructed the cell.
		mReplysHandler = new Handler() {

			public void handleMessage(Message msg) {
				// The count view is shown for both results, but its text is set only on success.
				answerNum.setVisibility(View.VISIBLE);
				switch (msg.what) {
				case GetRepliesSucc:
					initReplies();

					break;
				case GetRepliesFail:

					break;
				}
			};
		};
	}

	/**
	 * Fills the row's header from mShare. It runs once from the constructor, after initViews.
	 */
	private void init() {

		// 加载用户头像
		mImageLoader.displayImage(mShare.getShareByUserNameUrl(),
				userHeadView);

		// 加载用户名称
		if (!TextUtils.isEmpty(mShare.getShareByUserName())) {
			userTrueName.setText(mShare.getShareByUserName());
		} else {
			userTrueName.setText("匿名用户");
		}

		// 加载分享内容
		if (!TextUtils.isEmpty(mShare.getShareContent())) {
			// Without content, the text view keeps whatever the layout gives it.
			shareContent.setText(mShare.getShareContent());
		}
		
		//加载创建日期
		if(!TextUtils.isEmpty(mShare.getCreateTime())){
			// The time is expected as ten date characters, a space, then hh:mm:ss and an AM or PM
			// marker. An AM time shows its first 16 characters (date plus hours and minutes); a
			// time with neither marker leaves the view unset.
			String dateTime=mShare.getCreateTime();
			if(dateTime.toUpperCase().contains("AM")){
				shareCreateDate.setText(dateTime.substring(0,16));
			}else if(dateTime.toUpperCase().contains("PM")){
				// For PM, the hour at characters 11-12 is turned into 24-hour form and the minutes
				// at 14-15 are kept. Example: hour "03" and minutes "25" give 3 % 12 + 12 = 15 and
				// the text "15:25" after the date; hour "12" gives 0 + 12 = 12. A string shorter
				// than 19 characters makes substring throw.
				String subHead=dateTime.substring(0,10);
				String subFoot=dateTime.substring(12,19);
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
	 * Runs only after a success message, so tempReplies holds at least one reply; the count text
	 * uses the full list size.
	 */
	private void initReplies() {
		answerNum.setText(tempReplies.size() + "人回答"+" | ");
		
		List<ShareReply> cutReplies;
		//当回复超过6个时为更多
		if (tempReplies.size() > 6) {
			cutReplies =tempReplies.subList(0, 5);
			smallthree.setVisibility(View.VISIBLE);
		} else {
			cutReplies = tempReplies;
			smallthree.setVisibility(View.VISIBLE);
			
		}

		// Each row shows the poster's name and a colon in the first style and the reply text in
		// the second, joined by ZZSpannableFactory.
		int styles[] = { R.style.replyPersonNameStyle, R.style.replyContentStyle };
		for (ShareReply reply : cutReplies) {
			String str[] = { reply.getShareByUserName() + ":",reply.getShareContent()};
			TextView textView=new TextView(mContext,null);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setPadding(20, 10, 10, 10);
			textView.setText(ZZSpannableFactory.createSpannableStringFromFactory(mContext, str,styles));
			// Rows are appended to replysLayout once per cell, since getShareReviews is started
			// only from the constructor.
			replysLayout.addView(textView);
		}

	}

	/**
	 * Nothing is added when the share's picture list is null or empty.
	 */
	private void initPictures() {

		final List<Pictrue> pics = mShare.getSharePictures();

		if (pics != null && pics.size() != 0) {

			// A single picture keeps its own size, with a 20-pixel margin on every side.
			if (pics.size() == 1) {
				
				imageView = new ImageView(mContext, null);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(20, 20, 20, 20);
				imageView.setLayoutParams(layoutParams);
				
				picsLayout.addView(imageView);
				
				mImageLoader
						.displayImage(pics.get(0).getDefaultPicture(), imageView);

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PhotoPickAcitivity.class);
						// The viewer gets every picture as JSON and starts at index 0.
						intent.putExtra("photos", GsonUtils.toJson(pics));
						intent.putExtra("Index", 0);
						mContext.startActivity(intent);
					}
				});

			} else {
				
				// With two or more pictures, the row itself gets a 20-pixel left margin, and each
				// picture is a 200 x 200 pixel square stretched to fit.
				LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parentLayoutParams.setMargins(20, 0, 0, 0);
				picsLayout.setLayoutParams(parentLayoutParams);
				
				// One LayoutParams object is shared by every picture in the row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200,
						200);
				layoutParams.setMargins(0, 5, 5, 5);
				int index = 0;
				for (final Pictrue pictrue : pics) {

					ImageView imageView = new ImageView(mContext, null);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(layoutParams);
					picsLayout.addView(imageView);

					mImageLoader
							.displayImage(pictrue.getDefaultPicture(), imageView);

					// The click listener needs a final copy of the loop counter; it is the
					// picture's position in pics and is passed as "Index".
					final int finalIndex = index;

					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									PhotoPickAcitivity.class);
							intent.putExtra("photos", GsonUtils.toJson(pics));
							intent.putExtra("Index", finalIndex);
							mContext.startActivity(intent);
						}
					});

					index++;
				}

			}
		}

	}

	/**
	 * Fetches only the first page of replies for this share, using the stored uid and sid, off the
	 * main thread.
	 */
	private void getShareReviews() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				tempReplies = service.getProductShareReply(
						GetUserInfo.getInstance(mContext).getUId(),
						GetUserInfo.getInstance(mContext).getSId(),
						mShare.getId(), String.valueOf(1));

				// A null or empty result sends GetRepliesFail, which shows the count view but adds
				// no rows.
				if (tempReplies != null && tempReplies.size() > 0) {
					mReplysHandler.sendEmptyMessage(GetRepliesSucc);
				} else {
					mReplysHandler.sendEmptyMessage(GetRepliesFail);
				}

			}
		}).start();

	}

}
