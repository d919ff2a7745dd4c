/*
 * Shows a paged list of comments for one item id: worker threads fetch pages from ShelfCityService
 * and post a message to a main-thread Handler, whose code picks the step (0 first load, 1 pull
 * refresh, 2 load-more, 3 reload after a broadcast). The fields tempCommentProducts,
 * tempNewCommentProducts, pageNum and isNoMore are written on worker threads and read by the
 * handler. A page of fewer than 10 rows ends paging. The write-a-comment button opens another
 * activity, and an accepted result is passed to the host activity through OnUserIsCommentListener.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BookCommentSendActivity;
import com.jg.bmwyxx.adapter.CommentAdapter;
import com.jg.bmwyxx.model.Comment;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {
	/**
	 * The one list shared with the adapter; created in initView and refilled in place by the
	 * handler.
	 */
	private List<Comment> commentProducts;
	/**
	 * Written by the first-load and refresh workers, read and then set to null by handler cases 0
	 * and 1.
	 */
	private List<Comment> tempCommentProducts;
	protected List<Comment> tempNewCommentProducts;
	private String id;
	private XListView mListView;
	private CommentAdapter mAdapter;
	private TextView mCount;
	private ShelfCityService service;
	/**
	 * One-based page index sent to the service; refresh and getNewComment reset it to 1, and
	 * load-more moves it.
	 */
	private int pageNum = 1;
	private Handler mHandler;
	/**
	 * Set by the load-more worker when the last page was short or there was no network; case 2 and
	 * case 1 clear it.
	 */
	private boolean isNoMore = false;
	private String count;
	/**
	 * Cached so the layout is inflated and the first fetch started only once per instance.
	 */
	private View view = null;
	/**
	 * RECORD_COMMENT_SUM is the request code and RESULT the result code onActivityResult accepts.
	 */
	private int RECORD_COMMENT_SUM = 22222;
	private int RESULT = 222;
	private boolean isComment = false;
	/**
	 * Static, so every instance shares it; it rises by one per accepted comment result and is
	 * reset in onDestroy.
	 */
	private static int commentNum = 0;
	private Serializable book;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	private BroadcastReceiver mBroadCast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Needs an arguments bundle carrying "id", "ReviewCount" and "book".
		id = bundle.getString("id");
		count = bundle.getString("ReviewCount");
		book = bundle.getSerializable("book");
		initHandler();
		// Any broadcast with this action reloads page 1 through getNewComment.
		mBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.stg.book_phone.commen".equals(intent.getAction())) {
					getNewComment();
				}
			}
		};
		IntentFilter commentIntentFilter = new IntentFilter(
				"com.stg.book_phone.commen");
		// Registered on the activity, so onDestroy must unregister it.
		getActivity().registerReceiver(mBroadCast, commentIntentFilter);
	}

	private void getComment() {
		new Thread() {
			@Override
			public void run() {
				// Blocking service call on the worker; the result reaches the handler only through
				// this field.
				tempCommentProducts = service.getCommentProduct(id,
						String.valueOf(pageNum),
						GetUserInfo.getInstance(getActivity()).getUId(),
						GetUserInfo.getInstance(getActivity()).getSId());
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:

					// Null or empty shows the failure panel with a retry button; an error text on
					// the first row is treated as the whole page failing, so only a toast appears
					// and the list stays unchanged.
					if (tempCommentProducts != null) {
						if (tempCommentProducts.size() > 0) {
							if (TextUtils.isEmpty(tempCommentProducts.get(0)
									.getError())) {
								commentProducts.addAll(tempCommentProducts);
								mAdapter.setComments(commentProducts);
								mAdapter.notifyDataSetChanged();
								// The service page size is taken as 10: a page of 7 rows means no
								// further pages, so the load-more footer shows the end.
								if (tempCommentProducts.size() < 10) {
									mListView.stopLoadMore();
									mListView.noMoreForShow();
								}
								tempCommentProducts = null;
							} else {
								UIUtils.showToast(getActivity(),
										tempCommentProducts.get(0).getError(),
										1500);
							}
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();
						} else {
							progress_layout.findViewById(R.id.progress_loading)
									.setVisibility(View.GONE);
							progress_layout.findViewById(R.id.msg_get_fail_lin)
									.setVisibility(View.VISIBLE);
							((TextView) progress_layout
									.findViewById(R.id.msg_get_fail_reason))
									.setText("暂时没有相关评论");
							msgGetFailListener();
						}
					} else {
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.GONE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.VISIBLE);
						((TextView) progress_layout
								.findViewById(R.id.msg_get_fail_reason))
								.setText("暂时没有相关评论");
						msgGetFailListener();
					}
					break;
				case 1:
					// Pull-refresh result; a good page replaces the current rows.
					mListView.setRefreshTime(getCurrentTime());
					if (tempCommentProducts != null
							&& tempCommentProducts.size() > 0) {
						if (TextUtils.isEmpty(tempCommentProducts.get(0)
								.getError())) {
							if (commentProducts != null
									&& commentProducts.size() > 0) {
								commentProducts.clear();
							} else {
								commentProducts = new ArrayList<Comment>();
							}
							commentProducts.addAll(tempCommentProducts);
							// The list may be new, and an empty first load left its panel over it.
							mAdapter.setComments(commentProducts);
							mAdapter.notifyDataSetChanged();
							progress_layout.setVisibility(View.GONE);
							mListView.startPullLoad();
							if (tempCommentProducts.size() < 10) {
								mListView.stopLoadMore();
								mListView.noMoreForShow();
							}
							tempCommentProducts = null;
						} else {
							UIUtils.showToast(getActivity(), "暂无课程评论", 1500);
						}
					} else {
						UIUtils.showToast(getActivity(), "已显示全部数据", 500);
					}
					// The refresh animation ends on every outcome, and isNoMore is cleared so
					// load-more can run again.
					mListView.stopRefresh(getCurrentTime());
					isNoMore = false;
					break;
				case 2:
					// New rows were added on the main thread just before this message.
					mAdapter.notifyDataSetChanged();
					mListView.stopLoadMore();
					// isNoMore was set by the worker when the added page was short or the network
					// was missing.
					if (isNoMore) {
						mListView.noMoreForShow();
					}
					isNoMore = false;
					break;
				// Reload after a new comment; the loading panel is hidden whether or not rows came
				// back.
				case 3:
					if (tempNewCommentProducts != null
							&& tempNewCommentProducts.size() > 0) {
						if (TextUtils.isEmpty(tempNewCommentProducts.get(0)
								.getError())) {
							if (commentProducts != null
									&& commentProducts.size() > 0) {
								commentProducts.clear();
							}
							// Replaces the whole list with page 1, from which load-more goes on.
							commentProducts.addAll(tempNewCommentProducts);
							mAdapter.setComments(commentProducts);
							mAdapter.notifyDataSetChanged();
							mListView.startPullLoad();
							if (tempNewCommentProducts.size() < 10) {
								mListView.noMoreForShow();
							}
						} else {
							UIUtils.showToast(getActivity(), "暂无课程评论", 1500);
						}
					}
					progress_layout.setVisibility(View.GONE);
					progress_view.stopSpinning();
					break;
				}
			}
		};
	}

	/**
	 * Retry restores the spinner, hides the failure panel and fetches the page held in pageNum
	 * again.
	 */
	private void msgGetFailListener() {
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.VISIBLE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.GONE);
						getComment();
					}
				});
	}

	private OnUserIsCommentListener isCommentListener;

	public interface OnUserIsCommentListener {
		public void onUserIsComment(boolean isComment, int commentNum);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity is expected to implement OnUserIsCommentListener; if it does not, the
		// cast fails, the exception is printed and the listener stays null.
		try {
			if (isCommentListener == null) {
				isCommentListener = (OnUserIsCommentListener) activity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Dropped so the fragment keeps no reference to an activity it has left.
		isCommentListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view is detached from its old parent so the new container can
		// hold it.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_comment, container,
					false);
			initView(view);
			getComment();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView(View view) {
		progress_layout = (LinearLayout) view
				.findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) view
				.findViewById(R.id.progress_loading_view);
		// Stops a running spinner before restarting it at speed 4.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();// 停止
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();// 运行

		mListView = (XListView) view.findViewById(R.id.fragment_comment_listView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mCount = (TextView) view.findViewById(R.id.fragment_comment_commentcount);
		// The count is the ReviewCount argument shown as given, not the number of loaded rows.
		mCount.setText("商品评论  (共" + count + "条)");
		Button btnComment = (Button) view.findViewById(R.id.fragment_comment_question);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back to onActivityResult under RECORD_COMMENT_SUM.
				startActivityForResult(
						new Intent(getActivity(), BookCommentSendActivity.class)
								.putExtra("book", book), RECORD_COMMENT_SUM);
			}
		});

		// The service, list and adapter must exist before getComment runs, which is why
		// onCreateView calls initView first.
		service = new ShelfCityService();
		commentProducts = new ArrayList<Comment>();
		mAdapter = new CommentAdapter(getActivity());
		mAdapter.setComments(commentProducts);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(mRefreshListener);
		mListView.setPullLoadEnable(mLoadMoreListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent must carry extras; commentNum is pre-incremented, so the first
		// accepted comment reports 1.
		if (requestCode == RECORD_COMMENT_SUM && resultCode == RESULT) {
			boolean isComment = data.getExtras().getBoolean("isComment", false);
			isCommentListener.onUserIsComment(isComment, ++commentNum);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The spinner animation stops when the fragment pauses.
		progress_view.stopSpinning();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadCast);
		// Resets the shared counter so the next instance starts again from 0.
		commentNum = 0;
		super.onDestroy();
	}

	private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener() {

		@Override
		public void onRefresh() {
			new Thread() {
				@Override
				public void run() {
					// Set on the worker thread, so a load-more running at the same time can race
					// on it.
					pageNum = 1;
					long currentTime = System.currentTimeMillis();
					tempCommentProducts = service.getCommentProduct(id,
							String.valueOf(pageNum),
							GetUserInfo.getInstance(getActivity()).getUId(),
							GetUserInfo.getInstance(getActivity()).getSId());
					long intervalTime = System.currentTimeMillis()
							- currentTime;
					// A fast fetch still keeps the refresh header up: a fetch of 600 ms posts
					// message 1 a further 2000 ms later, about 2600 ms in all, while a fetch of
					// 2500 ms posts it at once.
					if (intervalTime >= 2000) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessageDelayed(1, 2000);
					}
				}

			}.start();
		}
	};
	private IXListViewLoadMore mLoadMoreListener = new IXListViewLoadMore() {

		@Override
		public void onLoadMore() {
			// While isNoMore is set, load-more requests are ignored until the handler clears it.
			if (!isNoMore) {
				new Thread() {
					@Override
					public void run() {
						if (HttpUtil.isNetworkAvailable(getActivity())) {
							// pageNum advances before the fetch and steps back on an empty or failed
							// result, so the next load-more requests the same page again.
							pageNum++;
							final List<Comment> addCommentProducts = service
									.getCommentProduct(
											id,
											String.valueOf(pageNum),
											GetUserInfo.getInstance(
													getActivity()).getUId(),
											GetUserInfo.getInstance(
													getActivity()).getSId());
							if (addCommentProducts != null
									&& addCommentProducts.size() > 0
									&& TextUtils.isEmpty(addCommentProducts.get(0).getError())) {
								// Added on the main thread, just before message 2 tells the list.
								mHandler.post(new Runnable() {
									public void run() {
										commentProducts.addAll(addCommentProducts);
									}
								});
								// A short page marks the end; case 2 shows the footer, then clears
								// the flag.
								if (addCommentProducts.size() < 10) {
									isNoMore = true;
								}
							} else {
								pageNum--;
								isNoMore = false;
							}
							mHandler.sendEmptyMessage(2);
						} else {
							// Without network pageNum is left as is, and message 2 arrives after
							// 2000 ms to show the end footer.
							isNoMore = true;
							mHandler.sendEmptyMessageDelayed(2, 2000);
						}
					}
				}.start();
			}
		}
	};

	/**
	 * Shows the spinner on the calling thread, so it must be called on the main thread.
	 */
	protected void getNewComment() {
		progress_layout.setVisibility(View.VISIBLE);
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		new Thread() {
			@Override
			public void run() {
				// Back to page 1, so the next load-more asks for page 2.
				pageNum = 1;
				tempNewCommentProducts = service.getCommentProduct(id,
						String.valueOf(pageNum),
						GetUserInfo.getInstance(getActivity()).getUId(),
						GetUserInfo.getInstance(getActivity()).getSId());
				mHandler.sendEmptyMessage(3);
			}
		}.start();
	}
}
