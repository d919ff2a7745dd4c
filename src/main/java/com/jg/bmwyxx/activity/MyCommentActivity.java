/*
 * Shows the signed-in user's comments in a paged list with pull-to-refresh and load-more. Each
 * request to ShelfCityService runs on a new thread, which either stores its result in tempComment
 * or posts the new items. The thread then sends the main-thread handler message 0 for the first
 * load, 1 for a refresh or 2 for a load-more. pageNum is the last page fetched, and a page with
 * fewer than 10 comments is treated as the last one. A loading panel covers the list until the
 * first load settles; on failure it becomes a retry panel that calls getComment again.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.CommentAdapter;
import com.jg.bmwyxx.model.Comment;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private ShelfCityService service;
	/**
	 * The adapter holds this same list, so the handler clears and refills it in place; replacing
	 * it requires calling setComments again, as the refresh case does.
	 */
	private List<Comment> commentProducts;
	private XListView mListView;
	private CommentAdapter mAdapter;
	private Handler mHandler;
	private List<Comment> tempComment;
	private int pageNum = 1;
	/**
	 * Set by the load-more thread when a short or offline page means nothing further should load;
	 * message 2 reads it and then resets it.
	 */
	private boolean isNoMore = false;
	private UserInfo userInfo = null;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		
		initHandler();
		initView();
		getComment();
	}
	private void initView() {
		// The user info read here supplies the ids sent with every request.
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		progress_layout=(LinearLayout)findViewById(R.id.progress_loading_layout);
		progress_view=(ProgressWheel)findViewById(R.id.progress_loading_view);
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();

		mListView=(XListView)findViewById(R.id.fragment_comment_listView);
		mBack=(ImageView)findViewById(R.id.activity_share_detail_cancel);
		service = new ShelfCityService();
		commentProducts=new ArrayList<Comment>();
		mAdapter = new CommentAdapter(this);
		mAdapter.setComments(commentProducts);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(mRefreshListener);
		mListView.setPullLoadEnable(mLoadMoreListener);
		mBack.setOnClickListener(this);
		service=new ShelfCityService();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		progress_view.stopSpinning();
	};
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// tempComment is written on worker threads and read here on the main thread.
				switch (msg.what) {
				//网络请求
				case 0:
					if (tempComment != null) {
						if (tempComment.size() > 0) {
							// A non-empty error on the first item means the service returned an
							// error instead of comments; the message is shown as a toast and the
							// list is left as it was.
							if (!TextUtils.isEmpty(tempComment.get(0).getError())) {
								UIUtils.showToast(
										MyCommentActivity.this,
										tempComment.get(0).getError(), 1500);

							} else {
								commentProducts
										.clear();
								commentProducts
										.addAll(tempComment);
								mAdapter.notifyDataSetChanged();
								// A first page shorter than 10, e.g. 7 comments, means there is no
								// second page, so the load-more footer is closed and shows its
								// no-more state.
								if (tempComment.size() < 10) {
									mListView.stopLoadMore();
									mListView.noMoreForShow();
								}
								tempComment = null;
							}
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();	
						}else {
							// An empty result shows the retry panel with the same no-comments text
							// whether or not the network is available.
							if (HttpUtil.isNetworkAvailable(context)) {
								progress_layout
										.findViewById(R.id.progress_loading)
										.setVisibility(View.GONE);
								progress_layout
										.findViewById(R.id.msg_get_fail_lin)
										.setVisibility(View.VISIBLE);
								((TextView) progress_layout
										.findViewById(R.id.msg_get_fail_reason))
										.setText("目前，您未对相关课程做出评论");
								msgGetFailListener();
							} else {
								progress_layout
										.findViewById(R.id.progress_loading)
										.setVisibility(View.GONE);
								progress_layout
										.findViewById(R.id.msg_get_fail_lin)
										.setVisibility(View.VISIBLE);
								((TextView) progress_layout
										.findViewById(R.id.msg_get_fail_reason))
										.setText("目前，您未对相关课程做出评论");
								msgGetFailListener();
							}
						}
					} else {
						// With no result at all, an online device only hides the spinner, while an
						// offline one shows the retry panel.
						if (HttpUtil.isNetworkAvailable(context)) {
							progress_layout
									.findViewById(R.id.progress_loading)
									.setVisibility(View.GONE);
						} else {
							progress_layout
									.findViewById(R.id.progress_loading)
									.setVisibility(View.GONE);

							progress_layout
									.findViewById(R.id.msg_get_fail_lin)
									.setVisibility(View.VISIBLE);
							((TextView) progress_layout
									.findViewById(R.id.msg_get_fail_reason))
									.setText("暂时没有相关评论");
							msgGetFailListener();
						}						
					}
					break;
				//下拉刷新
				case 1: 
					mListView
							.setRefreshTime(getCurrentTime());

					if (tempComment != null) {
						if (commentProducts != null && commentProducts.size() > 0) {
							commentProducts
									.clear();
						} else {
							// When the list is empty it is replaced and handed to the adapter
							// again before being refilled.
							commentProducts = new ArrayList<Comment>();
							mAdapter.setComments(commentProducts);
						}
						commentProducts
								.clear();
						commentProducts
								.addAll(tempComment);
						// Comments after a load that found none are no longer hidden by its panel.
						if (commentProducts.size() > 0) {
							progress_layout.setVisibility(View.GONE);
						}

						mAdapter.notifyDataSetChanged();
						// startPullLoad runs before the short-page check, so a refreshed page
						// under 10 items still ends with the no-more footer.
						mListView.startPullLoad();
						if (tempComment.size() < 10) {
							mListView.stopLoadMore();
							mListView.noMoreForShow();
						}
						tempComment = null;
					} else {
						UIUtils.showToast(
								MyCommentActivity.this,
								"网络请求超时", 500);

					}
					mListView.stopRefresh(getCurrentTime());
					// Clears any no-more state left by load-more, so the next load-more after a
					// refresh will run.
					isNoMore = false;
					break;
				//上拉加载
				case 2:
					// The new items were appended on this thread just before; the adapter only
					// learns of them here.
					mAdapter.notifyDataSetChanged();
					mListView.stopLoadMore();
					if (isNoMore) {
						mListView.noMoreForShow();
					}
					isNoMore = false;
					break;
				}
			}
		};
	}
	// 监听重新加载
	private void msgGetFailListener() {
		// Each retry reuses the current pageNum, which stays 1 unless load-more has advanced it.
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progress_layout.findViewById(
								R.id.progress_loading).setVisibility(
								View.VISIBLE);
						progress_layout.findViewById(
								R.id.msg_get_fail_lin).setVisibility(
								View.GONE);
						getComment();
					}
				});
	}
	// 获取网络请求
	private void getComment(){
		new Thread(){
			public void run() {
				// Runs off the main thread; the handler reads tempComment only after message 0
				// arrives.
				tempComment = service.getMyCommentProduct(userInfo
								.getUserId(), userInfo.getSId(),
								String.valueOf(pageNum));
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_share_detail_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener() {

		@Override
		public void onRefresh() {
			new Thread() {
				public void run() {
					// A refresh always restarts from page 1, so later load-more calls continue
					// from page 2.
					pageNum = 1;
					long currentTime=System.currentTimeMillis();
					tempComment = service.getMyCommentProduct(userInfo
							.getUserId(), userInfo.getSId(),
							String.valueOf(pageNum));
					long intervalTime = System.currentTimeMillis()- currentTime;
					// The full 2000 ms delay is added whenever the request was quicker, e.g. a 500
					// ms request shows its result about 2500 ms after the refresh began.
					if (intervalTime >= 2000) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessageDelayed(1, 2000);
					}
					
				};
			}.start();
		}
	};

	// 上拉加载
	private IXListViewLoadMore mLoadMoreListener = new IXListViewLoadMore() {

		@Override
		public void onLoadMore() {

			// Ignores load-more while an earlier attempt has flagged the end and message 2 has not
			// yet reset the flag.
			if (isNoMore) {
				return;
			}
			new Thread() {
				public void run() {
					if (HttpUtil.isNetworkAvailable(MyCommentActivity.this)) {
						// Advanced before the request; an empty or null page steps it back. For
						// example, going from 2 to 3 with no results returns pageNum to 2, so the
						// next attempt asks for page 3 again.
						pageNum++;
						List<Comment> addCommentProducts = service.getMyCommentProduct(userInfo.getUserId(), userInfo.getSId(), String.valueOf(pageNum));
						if (addCommentProducts != null
								&& addCommentProducts.size() > 0) {
							// Added on the main thread, just before message 2 tells the adapter.
							mHandler.post(new Runnable() {
								public void run() {
									commentProducts
											.addAll(addCommentProducts);
								}
							});
							// A page under 10 items marks the end, which message 2 turns into the
							// no-more footer.
							if (addCommentProducts.size() < 10) {
								isNoMore = true;
							}
						} else {
							pageNum--;
							isNoMore = false;
						}
						mHandler.sendEmptyMessage(2);
					} else {
						// When offline, no request is made and pageNum is unchanged; the footer
						// shows its no-more state after 2000 ms.
						isNoMore = true;
						mHandler.sendEmptyMessageDelayed(2, 2000);
					}

				};
			}.start();
		}
	};
}
