/*
 * Shows a product passed in as a Serializable "book" extra: a header with image, name and author,
 * plus four tabs (0 = local shelf, 1 = author intro, 2 = comments, 3 = shares) that share one
 * container. replaceFragment creates each tab's fragment on first selection and afterwards only
 * hides or shows it, so each fragment keeps the arguments it got when first built. The header
 * action button starts commenting or sharing depending on isShared. A user who is not logged in
 * goes to LoginActivity with request code 1, and onActivityResult then repeats the chosen action.
 * A finished share returns with code 0 and refreshes the share tab. The selected tab index is
 * saved with the instance state and re-applied in onResume.
 */
package com.jg.bmwyxx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.fragment.AuthorIntroFragment;
import com.jg.bmwyxx.fragment.BookShareFragment;
import com.jg.bmwyxx.fragment.CommentFragment;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.CourseCenter.Activity.ZZBookLocalShelfFragment;
import com.jg.zz.MicroShare.ShareCommentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 离线课程详情
 */
public class BookShelfDetailActivity extends FragmentActivity implements
		View.OnClickListener, CommentFragment.OnUserIsCommentListener {
	// 分类切换按钮
	private Button mBookCityBtn, mAuthorIntroBtn, mCommentBtn, mShareBtn;
	// 内容
	private RelativeLayout mContentll;
	private ImageView mBookImage;
	// 返回按钮
	private ImageView mBack;
	private TextView mBookName;
	private TextView mBookAuthor;
	// fragment
	private ZZBookLocalShelfFragment mCityFragment;
	private AuthorIntroFragment mAuthorFragment;
	private CommentFragment mCommentFragment;
	private BookShareFragment mSharedFragment;

	// 页面管理
	private FragmentManager mFManager;
	/**
	 * Callers must supply this extra; showDetail and every tab dereference it without a null
	 * check.
	 */
	private Book mBookDetail;
	private ImageLoader mLoad;
	private DisplayImageOptions mOption;
	private ImageButton mAddBtn;

	private View mProgressBar;

	private TextView mTitle;

	/**
	 * true only after tab 3 was selected, false after tab 2; tabs 0 and 1 leave it unchanged.
	 */
	private boolean isShared = false;

	/**
	 * Index 0–3 of the visible tab, saved under "currentIndex".
	 */
	private int currentIndex = 0;
	private boolean isStateSaved = false;

	private int RESULT = 111;

	/**
	 * Filled only by onUserIsComment, together with isComment.
	 */
	private int commentNum = 0;

	private boolean isComment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because replaceFragment and showDetail read the fields it
		// assigns. The progress bar is hidden at once, since all data here comes from the intent
		// and nothing is loaded.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelfdetail);
		initView();
		replaceFragment(0);
		showDetail();
		mProgressBar.setVisibility(View.GONE);
	}

	protected void showDetail() {
		String url = mBookDetail.getPictureUrl();
		if (!TextUtils.isEmpty(url)) {
			mLoad.displayImage(url, mBookImage, mOption);
		}
		mTitle.setText("离线课程");
		mBookName.setText(mBookDetail.getProductName());
		mBookAuthor.setText(mBookDetail.getAuthor());
	}

	private void initView() {
		mBookDetail = (Book) getIntent().getSerializableExtra("book");
		// 设置顶部数据
		mBack = (ImageView) findViewById(R.id.activity_book_detail_back);
		mBookImage = (ImageView) findViewById(R.id.activity_book_detail_img);
		mBookName = (TextView) findViewById(R.id.activity_book_detail_bookname);
		mBookAuthor = (TextView) findViewById(R.id.activity_bookdetail_bookauthor);

		// 设置头部推荐、作者、评论、分享按钮
		mBookCityBtn = (Button) findViewById(R.id.activity_bookdetail_book_btn);
		mAuthorIntroBtn = (Button) findViewById(R.id.activity_bookdetail_intro_btn);
		mCommentBtn = (Button) findViewById(R.id.activity_bookdetail_commen_btn);
		mShareBtn = (Button) findViewById(R.id.activity_bookdetail_share_btn);

		mContentll = (RelativeLayout) findViewById(R.id.activity_book_detail_Content_ll);
		// 数据区域
		mProgressBar = findViewById(R.id.activity_shelf_progressbar);
		mAddBtn = (ImageButton) findViewById(R.id.share_img_comment);
		mTitle = (TextView) findViewById(R.id.acivity_bookdetail_title);
		mLoad = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageOptions();
		mFManager = getSupportFragmentManager();
		mAddBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mBookCityBtn.setOnClickListener(this);
		// Marks the first tab button selected to match replaceFragment(0) in onCreate.
		mBookCityBtn.setSelected(true);
		mAuthorIntroBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mContentll.setOnClickListener(this);
	}

	/**
	 * @see 根据index值去加载响应性的fragment
	 * @param index
	 */
	private void replaceFragment(int index) {
		// Hiding every fragment that already exists and then adding or showing the chosen one in
		// the same transaction leaves exactly one tab visible. Example: going from 2 to 0 hides
		// the comment fragment and shows the existing shelf fragment.
		currentIndex = index;
		FragmentTransaction mFTransction = mFManager.beginTransaction();
		// 将所有的Fragment都置为隐藏状态。
		if (mCityFragment != null) {
			mFTransction.hide(mCityFragment);
		}
		if (mAuthorFragment != null) {
			mFTransction.hide(mAuthorFragment);
		}
		if (mCommentFragment != null) {
			mFTransction.hide(mCommentFragment);
		}
		if (mSharedFragment != null) {
			mFTransction.hide(mSharedFragment);
		}
		switch (index) {
		case 0:
			if (mCityFragment == null) {
				mCityFragment = new ZZBookLocalShelfFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", mBookDetail);
				mCityFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content, mCityFragment);
			} else {
				mFTransction.show(mCityFragment);
			}
			// mAddBtn is hidden on tabs 0 and 1 and shown on tabs 2 and 3, which set its icon and
			// isShared; the share_img_comment click branches on isShared.
			mAddBtn.setVisibility(View.GONE);
			break;
		case 1:
			if (mAuthorFragment == null) {
				mAuthorFragment = new AuthorIntroFragment();
				Bundle bundle = new Bundle();
				bundle.putString("content", mBookDetail.getAuthorShortContent());
				mAuthorFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content, mAuthorFragment);
			} else {
				mFTransction.show(mAuthorFragment);
			}
			mAddBtn.setVisibility(View.GONE);
			break;
		case 2:
			if (mCommentFragment == null) {
				mCommentFragment = new CommentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", mBookDetail.getProductId());
				bundle.putString("ReviewCount", mBookDetail.getReviewCount());
				bundle.putSerializable("book", mBookDetail);
				mCommentFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content, mCommentFragment);
			} else {
				mFTransction.show(mCommentFragment);
			}
			mAddBtn.setVisibility(View.VISIBLE);
			mAddBtn.setImageResource(R.drawable.icon_commentary);
			isShared = false;
			break;
		case 3:
			if (mSharedFragment == null) {
				mSharedFragment = new BookShareFragment();
				Bundle bundle = new Bundle();
				Log.e("id", "deddd:" + mBookDetail.getProductId());
				bundle.putString("id", mBookDetail.getProductId());
				bundle.putString("name", mBookDetail.getProductName());
				mSharedFragment.setArguments(bundle);
				mFTransction.add(R.id.activity_bookdetail_content, mSharedFragment);
			} else {
				mFTransction.show(mSharedFragment);
			}
			mAddBtn.setVisibility(View.VISIBLE);
			mAddBtn.setImageResource(R.drawable.icon_shared);
			isShared = true;
			break;
		}
		// commit() queues the transaction rather than running it at once; calling it after the
		// state has been saved throws IllegalStateException.
		mFTransction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("eeeeeeeeeeeee", "eeeeeeeeeee");
		// isStateSaved is set only on this instance. A recreated activity starts with it false,
		// so onResume re-applies the tab only when this same instance saved state and then
		// resumed.
		isStateSaved = true;
		// The key must match the one read in onRestoreInstanceState.
		outState.putInt("currentIndex", currentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Read before super so the value is in place before onResume checks isStateSaved.
		currentIndex = savedInstanceState.getInt("currentIndex");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (isStateSaved) {
			replaceFragment(currentIndex);
			isStateSaved = false;
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; a cancelled login or share leaves the screen as it
		// was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The share fragment is refreshed only if it has been created on this instance.
				if (mSharedFragment != null) {
					mSharedFragment.refreshShare();
				}
				break;
			case 1:
				// Request code 1 is the return from LoginActivity. The action the user tapped
				// before logging in, share or comment, is taken from the current isShared and
				// started now.
				if (isShared) {
					// 直接进行分享获取
					startActivityForResult(new Intent(BookShelfDetailActivity.this,
							ShareCommentActivity.class).putExtra("productId",
							mBookDetail.getProductId()), 0);
				} else {
					startActivity(new Intent(BookShelfDetailActivity.this,
							BookCommentSendActivity.class).putExtra("book", mBookDetail));
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_book_detail_back:
			finish();
			break;
		case R.id.share_img_comment:
			// 判断是否登录
			if (GetUserInfo.getInstance(BookShelfDetailActivity.this).getUId() == null) {
				if (isShared) {
					// 去登录页面
					UIUtils.showToast(this, "您尚未登录，不能进行分享", 600);
					startActivityForResult(new Intent(BookShelfDetailActivity.this,
							LoginActivity.class), 1);
				} else {
					UIUtils.showToast(this, "您尚未登录，不能进行评论", 600);
					startActivityForResult(new Intent(BookShelfDetailActivity.this,
							LoginActivity.class), 1);
				}
			} else {
				if (isShared) {
					// 直接进行分享获取
					startActivityForResult(new Intent(BookShelfDetailActivity.this,
							ShareCommentActivity.class).putExtra("productId",
							mBookDetail.getProductId()), 0);
				} else {
					startActivity(new Intent(BookShelfDetailActivity.this,
							BookCommentSendActivity.class).putExtra("book", mBookDetail));
				}
			}
			break;
		case R.id.activity_book_detail_Content_ll:
			// Passes the "productId" and "name" extras that BookShelfContentActivity reads in its
			// initView.
			startActivity(new Intent(this, BookShelfContentActivity.class)
					.putExtra("productId", mBookDetail.getProductId())
					.putExtra("name", mBookDetail.getProductName()));
			break;
		case R.id.activity_bookdetail_book_btn:
			// Each tab button selects itself and clears the other three before switching, so the
			// button state matches currentIndex.
			mBookCityBtn.setSelected(true);
			mAuthorIntroBtn.setSelected(false);
			mCommentBtn.setSelected(false);
			mShareBtn.setSelected(false);
			replaceFragment(0);
			break;
		case R.id.activity_bookdetail_intro_btn:
			mBookCityBtn.setSelected(false);
			mAuthorIntroBtn.setSelected(true);
			mCommentBtn.setSelected(false);
			mShareBtn.setSelected(false);
			replaceFragment(1);
			break;
		case R.id.activity_bookdetail_commen_btn:
			mBookCityBtn.setSelected(false);
			mAuthorIntroBtn.setSelected(false);
			mCommentBtn.setSelected(true);
			mShareBtn.setSelected(false);
			replaceFragment(2);
			break;
		case R.id.activity_bookdetail_share_btn:
			mBookCityBtn.setSelected(false);
			mAuthorIntroBtn.setSelected(false);
			mCommentBtn.setSelected(false);
			mShareBtn.setSelected(true);
			replaceFragment(3);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the references means a later replaceFragment on this object would create new
		// fragments instead of showing the old ones.
		mCityFragment = null;
		mAuthorFragment = null;
		mCommentFragment = null;
		mSharedFragment = null;
		commentNum = 0;
		super.onDestroy();
	}

	@Override
	public void onUserIsComment(boolean isComment, int commentNum) {
		this.isComment = isComment;
		this.commentNum = commentNum;
	}
}
