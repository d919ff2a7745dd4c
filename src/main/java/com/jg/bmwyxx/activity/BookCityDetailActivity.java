/*
 * Shows one product's detail screen. onCreate warns about the network type, binds the views, and
 * then fetches the detail on a background thread using the intent's "id" extra. The worker stores
 * the result in mBookDetail and posts message 0 to mHandler. On the main thread the handler then
 * shows an error toast or a retry panel, or it builds the first tab and fills the header. Five tab
 * buttons swap fragments inside activity_bookdetail_content through replaceFragment, which records
 * currentIndex and isShared. The add button then opens the comment sender or the share editor,
 * going to login first when no user id is stored.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.fragment.AuthorIntroFragment;
import com.jg.bmwyxx.fragment.BookCityFragment;
import com.jg.bmwyxx.fragment.BookShareFragment;
import com.jg.bmwyxx.fragment.CommentFragment;
import com.jg.bmwyxx.fragment.CoursePracticeFragment;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.NetWorkUtils;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.MicroShare.ShareCommentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 书籍详情页
 */
public class BookCityDetailActivity extends FragmentActivity implements
		View.OnClickListener, CommentFragment.OnUserIsCommentListener {

	private ImageView mBack;// 返回
	private ImageView mBookImage;// 图书封面

	private FragmentManager mFManager;// 片段管理器
	private FragmentTransaction mFTransction;// 片段开启

	private ShelfCityService service;// 书架

	private int isSerialize = 0;// 判断 连载是否结束
	/**
	 * Read only on the main thread by the handler; it is true from onPause until the next
	 * onResume.
	 */
	private boolean isPaused = false;// 判断界面是否暂停
	/**
	 * Set when the detail arrives while the screen is paused; onResume hands it on again.
	 */
	private boolean isDetailPending = false;

	/**
	 * Set to true when tab 3 is shown and to false when tab 2 is shown, while tabs 0, 1 and 4
	 * leave it unchanged; it decides whether the add button and the post-login path open the share
	 * editor or the comment sender.
	 */
	private boolean isShared = false;

	/**
	 * The tab index last passed to replaceFragment, or -1 before the first one; the click handlers
	 * skip the swap when the tapped tab is already current.
	 */
	private int currentIndex = -1;
	/**
	 * Only assigned here, so it is always returned as true in the result intent.
	 */
	private boolean isLook = true;

	/**
	 * The result code given to setResult when leaving, so the caller receives 111 rather than
	 * RESULT_OK.
	 */
	private int RESULT = 111;

	/**
	 * Filled by onUserIsComment together with isComment, and handed back to the caller in the
	 * result intent on back.
	 */
	private int commentNum = 0;

	private boolean isComment = false;

	private TextView mBookName;// 书籍名称
	private TextView mBookAuthor;// 书籍作者
	private TextView mBookIntro;// 简介

	private ImageView mImageView1;// 评分
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ImageView mImageView5;

	private Button mBookCityBtn;// 书城按钮
	private Button mAuthorIntroBtn;// 作者
	private Button mCommentBtn;// 评论
	private Button mShareBtn;// 分享

	private Button course_practice_btn;// 在线课程练习

	private LinearLayout mContentll;// 书籍简介和评分

	private ImageButton mAddBtn;// 添加评论和分享

	/**
	 * This overlay covers the content until a detail arrives; it is hidden on success or on a
	 * server error text, but it stays visible with the failure panel when the detail is null.
	 */
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;// progress控件

	protected String progress;

	/**
	 * Created on the main thread in initHandle, so handleMessage runs there; message 0 carries a
	 * fetch result and message 1 shows the detail without any checks.
	 */
	private Handler mHandler;

	/**
	 * Sent to the service and passed as the "id" argument to the comment, share and practice tabs;
	 * it is null if the intent has no "id" extra.
	 */
	private String id;// 传递进来的id

	/**
	 * Written by the worker thread and read on the main thread after message 0; null means the
	 * fetch returned nothing.
	 */
	private Book mBookDetail;// 书籍类

	private BookCityFragment mCityFragment;// 书城页
	private AuthorIntroFragment mAuthorFragment;// 作者简介页
	private CommentFragment mCommentFragment;// 评论页
	private BookShareFragment mSharedFragment;// 精彩分享页
	private CoursePracticeFragment coursePracticeFragment;// 在线课程课后练习

	private TextView mBookStatus;

	private ImageLoader mLoad;// 图片加载框架
	private DisplayImageOptions mOption;// 图片加载框架加载图片设置

	private TextView mTitle;
	/**
	 * Copied from the detail's review count before the first tab is built, and given to the
	 * comment tab only when that tab is first created.
	 */
	private String count;// 评论数量
	private String clickCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bookcitydetail);

		// A value of -1 shows the no-signal toast, 2 and 3 show the non-WiFi data warning, and any
		// other value shows nothing; the fetch goes ahead in every case.
		int status = NetWorkUtils.getAPNType(this);
		switch (status) {
		case -1:
			Toast.makeText(this, R.string.no_network_signal,
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
		case 3:
			Toast.makeText(this, "当前处于非WIFI环境下，请谨慎使用数据流量",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		// The order matters: the handler must exist before the worker posts to it, and initView
		// must set id and create service before getProductDetail reads them.
		initHandle();

		initView();

		getProductDetail();
	}

	/**
	 * 获取书籍详情
	 */
	private void getProductDetail() {
		// The network call runs off the main thread and reports back only through mHandler,
		// because views may be changed only on the main thread. Each call, including every retry,
		// starts a new thread and overwrites mBookDetail.
		new Thread() {
			public void run() {
				mBookDetail = service.getProductDetail(id,
						GetUserInfo.getInstance(BookCityDetailActivity.this)
								.getUId(),
						GetUserInfo.getInstance(BookCityDetailActivity.this)
								.getSId());
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void initHandle() {
		mHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// Results that arrive after onPause wait for onResume. This keeps fragment
					// commits away from an activity whose state may already be saved, where
					// commit() can throw.
					if (!isPaused) {
						// A null detail leaves the overlay up, swaps its spinner for the failure
						// panel, and arms the retry button.
						if (mBookDetail != null) {

							// A non-empty error text shows a 1500 ms toast and builds no tab, but
							// the overlay is still hidden below.
							if (!TextUtils.isEmpty(mBookDetail.getError())) {
								UIUtils.showToast(BookCityDetailActivity.this,
										mBookDetail.getError(), 1500);
							} else {
								// The server's comment count is what the comment tab's header
								// shows.
								count = mBookDetail.getReviewCount();
								// replaceFragment(0) runs after count is set, and tab 0 receives
								// mBookDetail as its "book" argument when it is created.
								replaceFragment(0);
								showDetail();
							}
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();
						} else {
							progress_layout.findViewById(R.id.progress_loading)
									.setVisibility(View.GONE);
							progress_layout.findViewById(
									R.id.msg_get_fail_lin).setVisibility(
									View.VISIBLE);
							TextView msg_fail_reason = (TextView) progress_layout
									.findViewById(R.id.msg_get_fail_reason);
							msg_fail_reason.setText("相关详情暂无");
							// Registered again after every failure, so it replaces the previous
							// listener on the same button.
							msgGetFailListener();
						}
					} else {
						// Only the flag is kept here, because mBookDetail already holds the
						// result; onResume posts message 0 again to replay it.
						isDetailPending = true;
					}
					break;
				// Unlike case 0, this branch does not check for a null detail or an error text
				// before building tab 0 and the header.
				case 1:
					replaceFragment(0);
					showDetail();
					progress_layout.setVisibility(View.GONE);
					progress_view.stopSpinning();
					break;

				default:
					break;
				}

			}

		};
	}
	
	protected void onPause() {
		isPaused = true;
		// The spinner is stopped while the screen is hidden.
		progress_view.stopSpinning();
		super.onPause();
	};

	protected void onResume() {
		// isPaused is cleared before the pending message is posted, so the replayed message 0
		// passes the pause check in the handler.
		isPaused = false;
		super.onResume();
		if (isDetailPending) {
			isDetailPending = false;
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * 联网失败,重新获取数据的监听
	 */
	private void msgGetFailListener() {
		// A tap restores the spinner, hides the failure panel and fetches again; the handler then
		// decides which panel shows next.
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.VISIBLE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.GONE);
						getProductDetail();
					}
				});

	}

	/**
	 * 赋值
	 */
	protected void showDetail() {
		// 获取 封面图片地址 并显示出来
		String url = mBookDetail.getPictureUrl();
		// An empty or null URL leaves the cover image as the layout drew it.
		if (!TextUtils.isEmpty(url)) {
			mLoad.displayImage(url, mBookImage, mOption);
		}

		// The title is fixed text and does not depend on the book.
		mTitle.setText("在线课程");
		// 显示书籍名称
		mBookName.setText(mBookDetail.getProductName());
		// 显示作者
		mBookAuthor.setText(mBookDetail.getAuthor());
		// 显示简介
		mBookIntro.setText("简介: " + mBookDetail.getProductShortContent());
		// 显示评分
		String score = mBookDetail.getScore();
		// Stars fill from the left, so "3" sets images 1 to 3 to bg_star_01 and leaves 4 and 5 as
		// they were. Any other text, such as "0" or "4.5", changes no star. Stars are only set
		// here and never reset, so a later call with a lower score keeps the stars from earlier
		// calls.
		if (score.equals("1"))
			mImageView1.setImageResource(R.drawable.bg_star_01);
		else if (score.equals("2")) {
			mImageView1.setImageResource(R.drawable.bg_star_01);
			mImageView2.setImageResource(R.drawable.bg_star_01);
		} else if (score.equals("3")) {
			mImageView1.setImageResource(R.drawable.bg_star_01);
			mImageView2.setImageResource(R.drawable.bg_star_01);
			mImageView3.setImageResource(R.drawable.bg_star_01);
		} else if (score.equals("4")) {
			mImageView1.setImageResource(R.drawable.bg_star_01);
			mImageView2.setImageResource(R.drawable.bg_star_01);
			mImageView3.setImageResource(R.drawable.bg_star_01);
			mImageView4.setImageResource(R.drawable.bg_star_01);
		} else if (score.equals("5")) {
			mImageView1.setImageResource(R.drawable.bg_star_01);
			mImageView2.setImageResource(R.drawable.bg_star_01);
			mImageView3.setImageResource(R.drawable.bg_star_01);
			mImageView4.setImageResource(R.drawable.bg_star_01);
			mImageView5.setImageResource(R.drawable.bg_star_01);
		}

	}

	/**
	 * 控件初始化
	 */
	private void initView() {

		// 获取传递进来的id
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		mBack = (ImageView) findViewById(R.id.activity_book_detail_back);
		mBookImage = (ImageView) findViewById(R.id.activity_book_detail_img);
		mBookName = (TextView) findViewById(R.id.activity_book_detail_bookname);
		mBookAuthor = (TextView) findViewById(R.id.activity_bookdetail_bookauthor);
		mBookIntro = (TextView) findViewById(R.id.activity_shelf_detail_content);
		mImageView1 = (ImageView) findViewById(R.id.activity_bookdetail_imageView1);
		mImageView2 = (ImageView) findViewById(R.id.activity_bookdetail_imageView2);
		mImageView3 = (ImageView) findViewById(R.id.activity_bookdetail_imageView3);
		mImageView4 = (ImageView) findViewById(R.id.activity_bookdetail_imageView4);
		mImageView5 = (ImageView) findViewById(R.id.activity_bookdetail_imageView5);
		mBookCityBtn = (Button) findViewById(R.id.activity_bookdetail_book_btn);
		mAuthorIntroBtn = (Button) findViewById(R.id.activity_bookdetail_intro_btn);
		
		course_practice_btn = (Button) findViewById(R.id.activity_bookdetail_course_practice_btn);
		
		mCommentBtn = (Button) findViewById(R.id.activity_bookdetail_commen_btn);
		mShareBtn = (Button) findViewById(R.id.activity_bookdetail_share_btn);
		mContentll = (LinearLayout) findViewById(R.id.activity_book_detail_Content_ll);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Any running spin is stopped first, so the wheel starts fresh at speed 4 on this screen.
		if (progress_view.isSpinning)
			progress_view.stopSpinning(); // 停止旋转
		progress_view.setSpinSpeed(4); // 设置转动速度
		progress_view.spin(); // 开始旋转

		mAddBtn = (ImageButton) findViewById(R.id.share_img_comment);
		mBookStatus = (TextView) findViewById(R.id.book_status);
		mTitle = (TextView) findViewById(R.id.acivity_bookdetail_title);

		mLoad = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageOptions();

		mFManager = getSupportFragmentManager();

		mAddBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mBookCityBtn.setOnClickListener(this);
		// Marked as selected in advance so the button matches tab 0, which the handler builds once
		// the detail arrives.
		mBookCityBtn.setSelected(true);
		mAuthorIntroBtn.setOnClickListener(this);
		course_practice_btn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mContentll.setOnClickListener(this);

		// Created last, but before onCreate starts the fetch that calls it.
		service = new ShelfCityService();
	}

	/**
	 * 窗体替换
	 * 
	 * @param position
	 *            (0 书籍详情 1作者简介 2精彩评论 3文章分享 4课后练习)
	 */
	private void replaceFragment(int position) {

		// The index is recorded before the commit, so a second tap on the same tab is ignored at
		// once.
		currentIndex = position;

		// Every tab fragment found by tag is detached and only the requested one is attached or
		// added, all in one transaction. Detached fragments keep their instance and arguments, so
		// book, count and id are read only the first time a tab is built.
		mFTransction = mFManager.beginTransaction();

		// The fields are looked up again by tag on every call, so they are null for tabs never
		// shown and point at the manager's instances after the activity is recreated.
		mCityFragment = (BookCityFragment) mFManager
				.findFragmentByTag("mCityFragment");
		if (mCityFragment != null) {
			mFTransction.detach(mCityFragment);
		}
		mAuthorFragment = (AuthorIntroFragment) mFManager
				.findFragmentByTag("mAuthorFragment");
		if (mAuthorFragment != null) {
			mFTransction.detach(mAuthorFragment);
		}
		
		
		coursePracticeFragment = (CoursePracticeFragment) mFManager.findFragmentByTag("mCoursePracticeFragment");
		if(coursePracticeFragment != null){
			mFTransction.detach(coursePracticeFragment);
		}
		
		
		mCommentFragment = (CommentFragment) mFManager
				.findFragmentByTag("mCommentFragment");
		if (mCommentFragment != null) {
			mFTransction.detach(mCommentFragment);
		}
		mSharedFragment = (BookShareFragment) mFManager
				.findFragmentByTag("mSharedFragment");
		if (mSharedFragment != null) {
			mFTransction.detach(mSharedFragment);
		}

		switch (position) {
		// 书籍详情
		case 0:
			if (mCityFragment == null) {
				mCityFragment = new BookCityFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", mBookDetail);
				mCityFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content, mCityFragment,
						"mCityFragment");
			} else {
				mFTransction.attach(mCityFragment);
			}
			// Tabs 0, 1 and 4 hide the add button. Tabs 2 and 3 show it.
			mAddBtn.setVisibility(View.GONE);
			break;

		// 作者简介
		case 1:
			if (mAuthorFragment == null) {
				mAuthorFragment = new AuthorIntroFragment();
				Bundle bundle = new Bundle();
				// The author tab receives only the author text, not the whole book.
				bundle.putString("content", mBookDetail.getAuthorShortContent());
				mAuthorFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content,
						mAuthorFragment, "mAuthorFragment");
			} else {
				mFTransction.attach(mAuthorFragment);
			}
			mAddBtn.setVisibility(View.GONE);
			break;

			
			//课后练习
			case 4:
				if(coursePracticeFragment == null){
					coursePracticeFragment = new CoursePracticeFragment();
					Bundle mBundle = new Bundle();
					mBundle.putString("id", id);
					coursePracticeFragment.setArguments(mBundle );
					// The tag "mCoursePracticeFragment" must match the lookup above, or the tab
					// would be added again on each visit.
					mFTransction.add(R.id.activity_bookdetail_content, coursePracticeFragment, "mCoursePracticeFragment");
				}
				else {
					mFTransction.attach(coursePracticeFragment);
					}
				
				mAddBtn.setVisibility(View.GONE);
				break;
			// 精彩评论
		case 2:
			if (mCommentFragment == null) {
				mCommentFragment = new CommentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("ReviewCount", count);
				bundle.putSerializable("book", mBookDetail);
				mCommentFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content,
						mCommentFragment, "mCommentFragment");
			} else {
				mFTransction.attach(mCommentFragment);
			}
			// isShared is updated on every switch to tabs 2 and 3, so the add button always acts
			// for the tab shown last among those two.
			isShared = false;
			mAddBtn.setVisibility(View.VISIBLE);
			break;
		// 微分享
		case 3:
			if (mSharedFragment == null) {
				mSharedFragment = new BookShareFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("name", mBookDetail.getProductName());
				mSharedFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content,
						mSharedFragment, "mSharedFragment");
			} else {
				mFTransction.attach(mSharedFragment);
			}
			isShared = true;
			mAddBtn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// The commit applies the transaction later on the main thread, not during this call.
		mFTransction.commit();

	}

	/**
	 * Request 0 returns from the share editor and refreshes the share list. Request 1 returns from
	 * the login screen and then continues to the action the add button was tapped for.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (mSharedFragment != null)
					mSharedFragment.refreshShare();
				break;
			case 1:
				// The branches here match the ones in onClick, so a successful login leads to the
				// same screen a tap would have opened for a logged-in user.
				if (isShared) {
					startActivityForResult(
							new Intent(BookCityDetailActivity.this,
									ShareCommentActivity.class).putExtra(
									"productId", mBookDetail.getProductId()), 0);
				} else {
					startActivity(new Intent(this,
							BookCommentSendActivity.class).putExtra("book",
							mBookDetail));
				}
				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key returns the same result intent as the on-screen back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isLook", isLook);
			intent.putExtra("isComment", isComment);
			intent.putExtra("commentNum", commentNum);
			setResult(RESULT, intent);
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_book_detail_back:
			Intent intent = new Intent();
			intent.putExtra("isLook", isLook);
			intent.putExtra("isComment", isComment);
			intent.putExtra("commentNum", commentNum);
			setResult(RESULT, intent);
			onBackPressed();
			break;
		case R.id.share_img_comment:

			// A null user id means no one is logged in: the two branches differ only in the toast
			// text, and both open login with request code 1.
			if (GetUserInfo.getInstance(this).getUId() == null) {
				if (isShared) {
					UIUtils.showToast(BookCityDetailActivity.this,
							"您尚未登录，不能进行分享", 600);
					startActivityForResult(new Intent(BookCityDetailActivity.this,
							LoginActivity.class), 1);
				} else {
					UIUtils.showToast(BookCityDetailActivity.this,
							"您尚未登录，不能进行评论", 600);
					startActivityForResult(new Intent(BookCityDetailActivity.this,
							LoginActivity.class), 1);
				}
				return;
			}

			// Share posts use request code 0 so their result can refresh the share tab, while
			// comment posts are started without a result.
			if (isShared) {
				startActivityForResult(
						new Intent(BookCityDetailActivity.this,
								ShareCommentActivity.class).putExtra(
								"productId", mBookDetail.getProductId()), 0);
			} else {
				startActivity(new Intent(this, BookCommentSendActivity.class)
						.putExtra("book", mBookDetail));
			}
			break;
		case R.id.activity_book_detail_Content_ll:
			// A tap on the intro and rating area opens the full content screen for the same book.
			startActivity(new Intent(this, BookCityContentActivity.class)
					.putExtra("book", mBookDetail));
			break;

		case R.id.activity_bookdetail_book_btn:// 书城详情
			// Each tab handler marks only its own button as selected and then swaps to its tab.
			// The buttons map to indices 0, 1, 4, 2 and 3 in the order they are listed.
			if (currentIndex != 0) {
				mBookCityBtn.setSelected(true);
				mAuthorIntroBtn.setSelected(false);
				course_practice_btn.setSelected(false);
				mCommentBtn.setSelected(false);
				mShareBtn.setSelected(false);
				replaceFragment(0);
			}

			break;

		// 作者简介
		case R.id.activity_bookdetail_intro_btn:
			if (currentIndex != 1) {
				mBookCityBtn.setSelected(false);
				mAuthorIntroBtn.setSelected(true);
				course_practice_btn.setSelected(false);
				mCommentBtn.setSelected(false);
				mShareBtn.setSelected(false);
				replaceFragment(1);
			}
			break;
			
			//在线课程练习
			case R.id.activity_bookdetail_course_practice_btn:
				if (currentIndex != 4) {
					mBookCityBtn.setSelected(false);
					mAuthorIntroBtn.setSelected(false);
					course_practice_btn.setSelected(true);
					mCommentBtn.setSelected(false);
					mShareBtn.setSelected(false);
					replaceFragment(4);
				}
				break;

		// 精彩评论
		case R.id.activity_bookdetail_commen_btn:
			if (currentIndex != 2) {
				mBookCityBtn.setSelected(false);
				mAuthorIntroBtn.setSelected(false);
				course_practice_btn.setSelected(false);
				mCommentBtn.setSelected(true);
				mShareBtn.setSelected(false);
				replaceFragment(2);
			}
			break;

		// 微分享
		case R.id.activity_bookdetail_share_btn:
			if (currentIndex != 3) {
				mBookCityBtn.setSelected(false);
				mAuthorIntroBtn.setSelected(false);
				course_practice_btn.setSelected(false);
				mCommentBtn.setSelected(false);
				mShareBtn.setSelected(true);
				replaceFragment(3);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {

		// The cached fragment references are dropped here, and commentNum is reset to 0.
		this.mCityFragment = null;
		mAuthorFragment = null;
		mCommentFragment = null;
		mSharedFragment = null;
		this.commentNum=0;
		super.onDestroy();
	}

	@Override
	public void onUserIsComment(boolean isComment, int commentNum) {
		this.isComment = isComment;
		this.commentNum = commentNum;
	}
}
