/*
 * Loads and shows the detail page for one product, named by the intent extras "productId" and
 * "name". onCreate wires the views, starts the spinner and calls getProductDetail. That method
 * fetches the product on a worker thread, stores it in the shared field book and posts message 0
 * to mHandler. The handler runs on the main thread and then does one of three things: fills the
 * views, toasts the error text, or swaps the spinner for a retry panel. The retry button calls the
 * same fetch again, so every load ends in the one handler branch.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @see 离线课程内容简介
 *
 */
@SuppressLint("HandlerLeak")
public class BookShelfContentActivity extends Activity {
	
	/**
	 * Written by the worker thread in getProductDetail and read by mHandler afterwards; null means
	 * the service returned nothing, a non-empty getError() means the service reported a failure.
	 */
	private Book book;
	
	private TextView mTitle;
	private ImageView mBack;
	private TextView mBookName;
	private TextView mBookAuthor;
	private TextView mBookIntro;
	private TextView mBookIntroTitle;
	private ImageView mImage;
	private TextView mBookStatus;
	private ImageButton mShareBtn;
	private ImageView mImageView1,mImageView2,mImageView3,mImageView4,mImageView5;
	
	private ImageLoader mLoad;
	private DisplayImageOptions mOption;
	
	private String name;
	private String productId;
	
	private ShelfCityService service;
	
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, the main thread; that is what makes touching views in handleMessage allowed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Non-null book: either the error toast or showDetail, and the whole progress
				// layout is hidden in both cases. Null book: the layout stays visible, with only
				// its spinner child swapped for the failure panel.
				if(book != null)
				{
					if(!TextUtils.isEmpty(book.getError()))
					{
						UIUtils.showToast(BookShelfContentActivity.this,book.getError(),1500);
					}else{
						showDetail();
					}
					progress_layout.setVisibility(View.GONE);
					progress_view.stopSpinning();
				}else{
					progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
					progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
					((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("相关详情暂时无法获得");
					// Runs on every failure; setting the click listener again replaces the
					// previous one, so retries never stack listeners.
					msgGetFailListener();
				}
				break;
			}
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf_content);
		mLoad = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageOptions();
		initView();
		getProductDetail();
	}
	
	/**
	 * Expects book to be non-null, which the handler checks before calling. Scores "1" to "5"
	 * light that many stars from the left, e.g. "3" sets stars 1–3 to bg_star_01. Any other value,
	 * such as "0", "4.5" or null, leaves every star as the layout drew it.
	 */
	protected void showDetail() {
		if(!TextUtils.isEmpty(book.getPictureUrl()))
		{
			mLoad.displayImage(book.getPictureUrl(), mImage,mOption);
		}
		mShareBtn.setVisibility(View.GONE);
		mBookName.setText(book.getProductName());
		mBookAuthor.setText(book.getAuthor());
		// The heading uses the intent's "name" extra, not book.getProductName(), so it shows
		// whatever the caller passed.
		mBookIntroTitle.setText("《"+name+"》内容介绍：");
		mBookIntro.setText(book.getProductShortContent());
		String score = book.getScore();
		// String.valueOf turns a null score into the text "null" for the log.
		Log.e("score", String.valueOf(score));
		if(!TextUtils.isEmpty(score))
		{
			if(score.equals("1"))
			{
				mImageView1.setImageResource(R.drawable.bg_star_01);
			}else if(score.equals("2"))
			{
				mImageView1.setImageResource(R.drawable.bg_star_01);
				mImageView2.setImageResource(R.drawable.bg_star_01);
			}else if(score.equals("3"))
			{
				mImageView1.setImageResource(R.drawable.bg_star_01);
				mImageView2.setImageResource(R.drawable.bg_star_01);
				mImageView3.setImageResource(R.drawable.bg_star_01);
			}else if(score.equals("4"))
			{
				mImageView1.setImageResource(R.drawable.bg_star_01);
				mImageView2.setImageResource(R.drawable.bg_star_01);
				mImageView3.setImageResource(R.drawable.bg_star_01);
				mImageView4.setImageResource(R.drawable.bg_star_01);
			}else if(score.equals("5"))
			{
				mImageView1.setImageResource(R.drawable.bg_star_01);
				mImageView2.setImageResource(R.drawable.bg_star_01);
				mImageView3.setImageResource(R.drawable.bg_star_01);
				mImageView4.setImageResource(R.drawable.bg_star_01);
				mImageView5.setImageResource(R.drawable.bg_star_01);
			}
		}
	}

	/**
	 * Both extras come straight from the intent and are not checked; productId is passed unchanged
	 * to the service.
	 */
	private void initView() {
		name = getIntent().getStringExtra("name");
		productId = getIntent().getStringExtra("productId");
		mTitle = (TextView) findViewById(R.id.activity_bookcity_content_top_title);
		mBack = (ImageView) findViewById(R.id.activity_bookcity_content_back);
		mImage = (ImageView) findViewById(R.id.activity_bookcity_content_img);
		mBookName = (TextView) findViewById(R.id.activity_bookcity_content_bookname);
		mBookAuthor = (TextView) findViewById(R.id.activity_bookcity_content_bookauthor);
		mBookIntro = (TextView) findViewById(R.id.activity_bookcity_content_content);
		mBookIntroTitle = (TextView) findViewById(R.id.activity_bookcity_content_title);
		mBookStatus = (TextView) findViewById(R.id.book_status);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Stopping an already spinning wheel before spin() restarts the animation from a known
		// state with speed 4.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		mShareBtn = (ImageButton) findViewById(R.id.share_img_comment);
		mImageView1 = (ImageView) findViewById(R.id.activity_bookcity_content_imageView1);
		mImageView2 = (ImageView) findViewById(R.id.activity_bookcity_content_imageView2);
		mImageView3 = (ImageView) findViewById(R.id.activity_bookcity_content_imageView3);
		mImageView4 = (ImageView) findViewById(R.id.activity_bookcity_content_imageView4);
		mImageView5 = (ImageView) findViewById(R.id.activity_bookcity_content_imageView5);
		mTitle.setText(name);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * @see 分享
	 */
	private void startShare() {
		// Builds a full-width dialog pinned to the bottom of the screen with the dialogWindowAnim
		// animation, closed by a touch outside or by the cancel button.
		final Dialog dialog = new Dialog(this, R.style.dialogfull);
		dialog.setContentView(R.layout.dialog_shared);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout friendShareLayout = (LinearLayout) dialog.findViewById(R.id.friend_share);
		LinearLayout friendCircleShareLayout = (LinearLayout) dialog.findViewById(R.id.friend_circle_share);
		Button shareCancel = (Button) dialog.findViewById(R.id.share_cancel);
		shareCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@Override
	protected void onPause() {
		// Stops the wheel animation when the screen leaves the foreground.
		progress_view.stopSpinning();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Closes the loading dialog kept by the shared UIUtils helper before teardown.
		UIUtils.closeLoadingDialog();
		super.onDestroy();
	}
	private void msgGetFailListener() {
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the spinner back and hides the failure panel before refetching, so the next
				// handler message starts from the loading state.
				progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
				getProductDetail();
			}
		});
	}
	/**
	 * Every call starts a new thread. service is created lazily on the first run and then reused
	 * by later retries.
	 */
	private void getProductDetail() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(service == null)
				{
					service = new ShelfCityService();
				}
				// The user id and session id come from the GetUserInfo singleton at fetch time, so
				// a login made in the meantime is picked up on retry.
				book = service.getProductDetail(productId, GetUserInfo.getInstance(BookShelfContentActivity.this).getUId(), GetUserInfo.getInstance(BookShelfContentActivity.this).getSId());
				// Message 0 is sent whatever the result; the handler tells success from failure
				// only by inspecting book.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
}
