/*
 * Shows the books of one category, named by the "id" and "name" extras, in a paged pull-to-refresh
 * list. Every fetch calls ShelfCityService.getCategoryBook on a new thread with the user's UId and
 * SId and the current pageNum. It then wakes mHandler on the main thread with message 0 for the
 * first load, 1 for a pull refresh or 2 for a load-more page. tempBooks, pageNum and isNoMore are
 * shared between those threads and the handler, and categorybooks is the list the adapter draws.
 * initHandler and initView must run before getAllBooks, because its thread uses mHandler and
 * service.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.PopularBookAdapter;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图书什么类别，即书籍种类
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener {

	// 书籍的标题
	private TextView titleTxt;

	// 返回图标
	private ImageView mBack;
	
	private ShelfCityService service;
	
	private XListView mListView;
	private PopularBookAdapter mAdapter;
	/**
	 * categorybooks is the list the adapter shows; tempBooks holds the last page fetched by the
	 * first load or a refresh until the handler copies it in and sets it back to null.
	 */
	private List<Book> categorybooks, tempBooks;
	
	//分页
	private int pageNum = 1;
	/**
	 * Set when a load-more page comes back short or the network is down, and cleared by every pull
	 * refresh.
	 */
	private boolean isNoMore = false;
	private String id;
	private String name;
	private Handler mHandler;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");

		initHandler();
		initView();
		initListener();
		getAllBooks();
	}

	/**
	 * Fetches the page in pageNum, which is 1 unless load-more has moved it on, and posts message
	 * 0 so the handler chooses between showing the books and showing the failure panel.
	 */
	private void getAllBooks() {
		new Thread() {
			public void run() {

				tempBooks = service.getCategoryBook(GetUserInfo.getInstance(CategoryActivity.this).getUId(), GetUserInfo.getInstance(CategoryActivity.this).getSId(), id, String.valueOf(pageNum));

				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// 加载图书分类汇总
					if (tempBooks != null) {
						if (tempBooks.size() > 0) {

							// The service reports a failure as a book whose error text is set; the
							// text is shown as a toast and the retry panel replaces the spinner.
							if (!TextUtils.isEmpty(tempBooks.get(0).getError())) {
								UIUtils.showToast(CategoryActivity.this, tempBooks.get(0).getError(), 1500);
								progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
								progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
								((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有相关信息");
								msgGetFailListener();
							} else {

								categorybooks.clear();
								if (tempBooks.size() > 0) {
									categorybooks.addAll(tempBooks);
									mAdapter.notifyDataSetChanged();

									// A first page of, say, 12 books is short, so load-more is
									// stopped and the no-more footer is shown at once.
									if (tempBooks.size() < 30) {
										mListView.stopLoadMore();
										mListView.noMoreForShow();
									}

									tempBooks = null;

									progress_layout.setVisibility(View.GONE);
									progress_view.stopSpinning();
								} else {
									progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
									progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
									((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有相关信息");
									msgGetFailListener();
								}
							}
						} else {
							progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
							progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
							((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有相关信息");
							msgGetFailListener();
						}
					} else {
						// A null result differs from an empty one only in the failure text; both
						// arm the retry button.
						progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
						progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
						((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("相关信息暂时无法获得");
						msgGetFailListener();
					}
					break;

				// A refresh replaces the whole list with page 1; on an error book only a toast is
				// shown and the old list stays.
				case 1:
					// 下拉刷新
					mListView.setRefreshTime(getCurrentTime());
					if (tempBooks != null && tempBooks.size() > 0) {

						if (!TextUtils.isEmpty(tempBooks.get(0).getError())) {
							UIUtils.showToast(CategoryActivity.this, tempBooks.get(0).getError(), 1500);
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();
						} else {
							categorybooks.clear();
							categorybooks.addAll(tempBooks);
							mAdapter.notifyDataSetChanged();
						}
					}

					// Whatever the result, the refresh header closes, load-more is re-armed and
					// isNoMore is cleared, so a list that had reached its end can page again; a
					// short page 1 then switches the footer back to no-more.
					mListView.stopRefresh(getCurrentTime());
					mListView.startPullLoad();
					isNoMore = false;

					if (tempBooks != null && tempBooks.size() < 30) {
						mListView.stopLoadMore();
						mListView.noMoreForShow();
					}

					tempBooks = null;

					break;

				// The footer shows no-more only when the last page was short or the network was
				// down.
				case 2:
					// 上拉加载更多
					mAdapter.notifyDataSetChanged();
					mListView.stopLoadMore();
					if (isNoMore) {
						mListView.noMoreForShow();
					}
					break;
				}
			};
		};
	}
	
	/**
	 * Arms the retry button in the failure panel: a click brings back the spinner and repeats
	 * getAllBooks with the current pageNum, and case 0 decides again what to show.
	 */
	private void msgGetFailListener() {
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
				getAllBooks();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.category_title_txt);

		// 返回图标
		mBack = (ImageView) findViewById(R.id.activity_book_category_back);
		mListView = (XListView) findViewById(R.id.activity_category_xlistview);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Any spin already running is stopped before the speed is set, so the wheel starts afresh
		// at speed 4.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		
		// Image loading through the app's BitmapUtils pauses only while the list flings, not
		// during an ordinary scroll.
		mListView.setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getBitmapUtils(), false, true));
		
		mBack.setOnClickListener(this);
		mListView.setPullRefreshEnable(mRefreshListener);
		mListView.setPullLoadEnable(mLoadMoreListener);
		// service and categorybooks are created here, so initView has to run before getAllBooks
		// and before any list callback.
		service = new ShelfCityService();
		categorybooks = new ArrayList<Book>();
		mAdapter = new PopularBookAdapter(this);
    	mAdapter.setBooks(categorybooks);
    	mListView.setAdapter(mAdapter);
		// 当名字不为空的时候，进行设置标题
		if (!TextUtils.isEmpty(name)) {
			titleTxt.setText(name);
		}
	}

	@Override
	protected void onPause() { 
		super.onPause();
		progress_view.stopSpinning();
	}	
	
	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of categorybooks indexes, so position 1 opens the
				// first book.
				Book book = categorybooks.get(position - 1);

				Intent intent = new Intent(CategoryActivity.this, BookCityDetailActivity.class);

				intent.putExtra("id", book.getProductId());
				intent.putExtra("ReviewCount", book.getReviewCount());
				intent.putExtra("isSerialize", book.getIsSerialize());

				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_book_category_back:
			finish();
			break;

		default:
			break;
		}

	}
	
	// 刷新请求
	private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener() {
		@Override
		public void onRefresh() {

			new Thread() {
				public void run() {
					// A refresh always restarts paging at page 1, so the next load-more asks for
					// page 2.
					pageNum = 1;
					
					long currentTime = System.currentTimeMillis();
					tempBooks = service.getCategoryBook(GetUserInfo.getInstance(CategoryActivity.this).getUId(), GetUserInfo.getInstance(CategoryActivity.this).getSId(), id, String.valueOf(pageNum));
					long intervalTime = System.currentTimeMillis() - currentTime;
					// The refresh header stays up at least two seconds: a 500 ms fetch is followed
					// by a further 2 s delay, about 2.5 s in all, while a 2.3 s fetch posts
					// message 1 at once.
					if (intervalTime >= 2000L) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessageDelayed(1, 2000L);
					}

				};
			}.start();
		}
	};

	// 上拉更多请求
	private IXListViewLoadMore mLoadMoreListener = new IXListViewLoadMore() {
		@Override
		public void onLoadMore() {

			// Once isNoMore is set, no request starts until a pull refresh clears it.
			if (!isNoMore) {
				new Thread() {
					public void run() {

						if (HttpUtil.isNetworkAvailable(CategoryActivity.this)) {

							// pageNum is advanced before the request; if the page comes back null
							// or empty it is stepped back below, so the next load-more asks for
							// the same page again.
							pageNum = pageNum + 1;
							List<Book> addCategorybooks = service.getCategoryBook(GetUserInfo.getInstance(CategoryActivity.this).getUId(), GetUserInfo.getInstance(CategoryActivity.this).getSId(), id, String.valueOf(pageNum));

							if (null != addCategorybooks && addCategorybooks.size() > 0) {
								// Books are appended on the main thread, just before message 2
								// tells the adapter.
								mHandler.post(new Runnable() {
									public void run() {
										categorybooks.addAll(addCategorybooks);
									}
								});

								// A page under 30 books, the page size, is the last one.
								if (addCategorybooks.size() < 30) {
									isNoMore = true;
								}
							} else {
								pageNum = pageNum - 1;
								isNoMore = false;
							}

							mHandler.sendEmptyMessage(2);

						} else {
							// Without a network the footer is switched to no-more after a 2 s
							// pause, and later load-more calls start nothing until a refresh.
							isNoMore = true;
							mHandler.sendEmptyMessageDelayed(2, 2000L);
						}
					};
				}.start();
			}
		}

	};

}
