/*
 * Shows a paged list of books for online purchase inside a pull-to-refresh scroll view, with
 * buttons to other listing screens and an image carousel. The first load runs on a worker thread
 * that assigns onlineBooks itself and posts message 0. Later pulls and footer taps run
 * getAllOnlineBooks, which posts message 1 carrying the fetched page. The handler built in
 * onCreate applies both on the creating thread, using pageIndex and isFresh to choose between
 * replacing and appending and to decide whether more pages may be asked for. Tapping a row opens a
 * detail screen for a result, and onActivityResult adjusts that book's counts in place.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BookCityDetailActivity;
import com.jg.bmwyxx.activity.DetailGoodActivity;
import com.jg.bmwyxx.activity.FocusPicActivity;
import com.jg.bmwyxx.activity.PopularActivity;
import com.jg.bmwyxx.adapter.PopularBookAdapter;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.NoScrollListView;
import com.jg.bmwyxx.widget.pulltofresh.PullToRefreshBase;
import com.jg.bmwyxx.widget.pulltofresh.PullToRefreshBase.Mode;
import com.jg.bmwyxx.widget.pulltofresh.PullToRefreshBase.OnRefreshListener2;
import com.jg.bmwyxx.widget.pulltofresh.PullToRefreshScrollView;
import com.jg.bmwyxx.widget.viewpager.AutoScrollViewPager;
import com.jg.bmwyxx.widget.viewpager.AutoScrollViewPager.OnPagerClickCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线购买图书列表
 * 
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BookOnLineFragment extends Fragment implements OnClickListener {

	/**
	 * Cached root view, so inflation, listener setup and the first load happen once per fragment
	 * instance even when onCreateView is called again.
	 */
	private View view = null;
	// 在线购买列表]
	protected List<Book> onlineBooks;
	private ListView mPopListView;
	private PopularBookAdapter mAdapter;
	// 显示热门与新品按钮
	private Button mShowPopbook, mShowNewbook;
	// 好书推荐
	private RelativeLayout mGoodRel;

	// viewpager
	private LinearLayout mViewPager;
	private AutoScrollViewPager autoViewPager;
	private List<Pictrue> pictrues;
	private ArrayList<View> dots;
	private ImageView imageView;
	private ViewGroup mDotsLin;
	/**
	 * Row most recently tapped; onActivityResult edits this object, so it must be set before a
	 * detail result arrives.
	 */
	private Book book;
	private int currentPosition;

	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	// 分页参数
	private int pageIndex = 1;
	/**
	 * A page that returns fewer than this many books is treated as the last one; the value is not
	 * sent to the service.
	 */
	private int pageSize = 4;
	/**
	 * True makes the next message 1 replace the list (pull-down); false makes it append (pull-up
	 * or footer tap).
	 */
	private boolean isFresh = false;
	private ShelfCityService service;
	private Handler mHandler;
	private PullToRefreshScrollView mScroll;
	private View footView;
	// 新获取
	protected List<Book> new_result;

	/**
	 * Request code sent with the detail screen and checked in onActivityResult; RESULT is the
	 * result code that triggers the count update.
	 */
	private int RECORD_COMMENT_SUM = 11111;
	private int RESULT = 111;
	private LinearLayout linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First call: build the UI, attach listeners and start the first load on page 1.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_bookonline, container,
					false);
			initView(view);
			initListener();
			getAllBooks();
		} else {
			// 因为共用一个view,所以需要判断该View是否已经有parent,如有需要parent删除该view
			if (view.getParent() != null) {
				// A view can have only one parent, so the cached view is detached before being
				// handed to the new container; adding it while still attached throws
				// IllegalStateException.
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView(View view) {
		// 轮播指示点的容器
		mDotsLin = (ViewGroup) view.findViewById(R.id.docs_lin);
		mViewPager = (LinearLayout) view
				.findViewById(R.id.head_show_viewpager);
		// 初始化点击事件
		mShowPopbook = (Button) view
				.findViewById(R.id.fragment_book_popular_btn);
		mShowNewbook = (Button) view.findViewById(R.id.fragment_book_new_btn);
		mPopListView = (NoScrollListView) view
				.findViewById(R.id.fragment_book_popular_listview);
		// Inflated with a null root, so it takes its layout params from the ListView when added as
		// a footer.
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.footview, null);
		linearLayout = (LinearLayout) footView.findViewById(R.id.footLine);
		footView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Footer tap asks for the next page in append mode, the same as a pull-up.
				pageIndex ++;
				isFresh = false;
				getAllOnlineBooks();

			}
		});
		// Added before setAdapter, which older ListView versions require for footers.
		mPopListView.addFooterView(footView);
		mPopListView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER); //去掉拉到底部之后的背景

		// 好书推荐
		mGoodRel = (RelativeLayout) view
				.findViewById(R.id.fragment_bookcity_classification_good_rel);
		// 加载进度
		progress_layout = (LinearLayout) view
				.findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) view
				.findViewById(R.id.progress_loading_view);

		// Restart the wheel cleanly; it keeps spinning until message 0 or onPause stops it.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();

		mScroll = (PullToRefreshScrollView) view
				.findViewById(R.id.fragment_book_scrollview);

		service = new ShelfCityService();
		// 在线购买列表
		onlineBooks = new ArrayList<Book>();
		// The adapter holds the same list object as onlineBooks; getAllBooks later replaces that
		// field with a new list, which is why message 0 calls setBooks again.
		mAdapter = new PopularBookAdapter(getActivity(), null);
		mAdapter.setBooks(onlineBooks);
		mPopListView.setAdapter(mAdapter);
		// 好书推荐,热门,新品,添加监听
		mGoodRel.setOnClickListener(this);
		mShowPopbook.setOnClickListener(this);
		mShowNewbook.setOnClickListener(this);
		// 设置刷新模式,可以上下拉刷新数据；
		mScroll.setMode(Mode.BOTH);
		mScroll.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				pageIndex = 1;
				// Pull-down restarts from page 1 and switches the next result into replace mode.
				isFresh = true;
				// 显示最后更新时间
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getAllOnlineBooks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				pageIndex++;
				// Pull-up moves to the next page; with pageIndex 2 this requests page 3 and
				// appends it.
				isFresh = false;
				getAllOnlineBooks();

			}
		});

	}

	/**
	 * 获取当前页的在线购买图书
	 */
	protected void getAllOnlineBooks() {
		// The page is read here, so two loads started one after the other ask for two pages.
		final String page = String.valueOf(pageIndex);
		new Thread() {
			public void run() {
				// The result travels in its own message 1, which puts it in new_result and then
				// decides whether it replaces the list or is appended to it.
				List<Book> result = service.getOnlineBooklist(page,
						GetUserInfo.getInstance(getActivity()).getUId(),
						GetUserInfo.getInstance(getActivity()).getSId());
				// The result may be null; message 1 then shows a toast instead of touching the
				// list.
				mHandler.sendMessage(mHandler.obtainMessage(1, result));
			};
		}.start();
		

	}

	/**
	 * 给控件添加监听
	 */
	private void initListener() {

		mPopListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				// 点击图书
				book = onlineBooks.get(position);
				Intent intent = new Intent(getActivity(),
						BookCityDetailActivity.class);
				intent.putExtra("id", book.getProductId());
				currentPosition = position - 1;
				// The detail screen returns through onActivityResult with this request code.
				startActivityForResult(intent, RECORD_COMMENT_SUM);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RECORD_COMMENT_SUM) {
			if (resultCode == RESULT) {
				// 从详情页面返回的跟新
				boolean isLook = data.getExtras().getBoolean("isLook", true);
				boolean isComment = data.getExtras().getBoolean("isComment",
						false);
				int commentNum = data.getExtras().getInt("commentNum", 1);
				// Counts are stored as strings and must parse as integers; for example reviewCount
				// "7" with commentNum 2 becomes "9".
				if (isComment) {
					// 改变评论数
					book.setReviewCount(""
							+ (Integer.parseInt(book.getReviewCount()) + commentNum));
				}
				// 判断是否查看了详情
				if (isLook) {
					// Each return from the detail screen with isLook adds one view, e.g. "20"
					// becomes "21".
					book.setClickCount(""
							+ (Integer.parseInt(book.getClickCount()) + 1));
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * viewpager显示
	 */
	protected void showCarousel() {
		// pictrues must be non-null before this runs; one URL is taken from each picture in order.
		List<String> pics = new ArrayList<String>();
		if (pics != null && pics.size() > 0) {
			pics.clear();
		}
		for (int i = 0; i < pictrues.size(); i++) {
			pics.add(pictrues.get(i).getPictureUrl());
		}
		int size = pics.size();
		// 给viewpager添加dot,数目和图片一样
		LinearLayout.LayoutParams dotParams = new LayoutParams(12, 12);
		dotParams.setMargins(5, 0, 5, 0);
		dots = new ArrayList<View>();
		// Clearing first keeps repeated calls from stacking old dots next to new ones.
		mDotsLin.removeAllViews();
		for (int i = 0; i < size; i++) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(dotParams);
			// The first dot starts highlighted to match page 0; the pager swaps the two drawables
			// as it moves.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.bg_carousel_02);
			} else {
				imageView.setBackgroundResource(R.drawable.bg_carousel);

			}
			dots.add(imageView);
			mDotsLin.addView(imageView);

		}

		// 图片自动轮播的Viewpager
		autoViewPager = new AutoScrollViewPager(getActivity(), dots,
				R.drawable.bg_carousel_02, R.drawable.bg_carousel,
				new OnPagerClickCallback() {
					@Override
					public void onPagerClick(int position) {
						// 跳转到热点图片
						startActivity(new Intent(getActivity(),
								FocusPicActivity.class).putExtra("pic",
								pictrues.get(position)));
					}
				});
		autoViewPager.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);	//去掉拉到底部之后的背景	

		autoViewPager.setUriList(pics);
		autoViewPager.startRoll();
		// Replace any earlier pager so only the new one is shown and rolling.
		mViewPager.removeAllViews();
		mViewPager.addView(autoViewPager);
	}

	@Override
	public void onPause() {
		// Rolling stops while the fragment is paused and restarts in onResume. autoViewPager is
		// null until showCarousel has run.
		if (autoViewPager != null) {
			autoViewPager.stopRoll();
		}
		// Also stops the loading wheel so it does not keep animating off screen.
		progress_view.stopSpinning();

		super.onPause();
	}

	@Override
	public void onResume() {
		if (autoViewPager != null) {
			autoViewPager.startRoll();
		}

		// Redraws rows on return so count edits made in onActivityResult become visible.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * handler用来更新数据
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The handler is built in onCreate, so its messages run on the thread that created the
		// fragment. The loader threads only fill onlineBooks and post 0 (first load), or post 1
		// carrying their page (refresh or next page), which keeps all view work here.
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// First-load result: onlineBooks was assigned by the getAllBooks thread and may be
				// null or empty.
				case 0:
					if (onlineBooks != null && onlineBooks.size() > 0) {
						// A first element with error text marks a failed request rather than a
						// book; its text is shown and pulling is disabled.
						if (!TextUtils.isEmpty(onlineBooks.get(0).getError())) {
							UIUtils.showToast(getActivity(), onlineBooks.get(0).getError(),
									1500);
							mScroll.setMode(Mode.DISABLED);
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();

						} else {
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();
							// 更新数据
							mAdapter.setBooks(onlineBooks);
							mAdapter.notifyDataSetChanged();
						}

						// Return to the top so the new list is shown from its first row.
						mPopListView.setSelection(0);
						mScroll.scrollTo(0, 0);
						mScroll.refreshDrawableState();
						mScroll.smoothScrollTo(0, 0L);
						//滑动的时候 没有背景
					    mScroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
					} else {
						// Null or empty first load: swap the spinner for the failure panel and arm
						// its retry button.
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.GONE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.VISIBLE);
						((TextView) progress_layout
								.findViewById(R.id.msg_get_fail_reason))
								.setText("暂无学习的课程");
						msgGetFailListener();
					}
					break;
				case 1://刷新
					// Ends the pull animation whatever the result, so the header does not stay
					// open.
					mScroll.onRefreshComplete();
					new_result = (List<Book>) msg.obj;

					if (new_result != null) {
						((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setVisibility(View.GONE);						
						if (isFresh) {
							mScroll.setMode(Mode.BOTH);
							// An empty page in replace mode leaves the current rows and mode BOTH
							// unchanged.
							if (new_result.size() > 0) {
								// 先判断是否存有异常的信息,如果有异常的信息不会改变数据
								if (!TextUtils.isEmpty(new_result.get(0).getError())) {
									UIUtils.showToast(getActivity(), new_result.get(0).getError(),1500);
									mScroll.setMode(Mode.DISABLED);
								} else {
									// A null onlineBooks here means the first load failed; a new
									// list is created before copying the page in.
									if (onlineBooks != null) {
										// 拿取到数据了后,清除之前的数据
										onlineBooks.clear();
									} else {
										onlineBooks = new ArrayList<Book>();
									}
									//设置刷新模式
									if (new_result.size() < pageSize) {//返回数量不足一页时，只允许拉到最上刷新
										// Example: a refresh returning 3 books (fewer than 4)
										// allows only pull-down afterwards.
										mScroll.setMode(Mode.PULL_FROM_START);
									} 
									onlineBooks.addAll(new_result);
									mAdapter.setBooks(onlineBooks);
									mAdapter.notifyDataSetChanged();
								}
							}
							

						} else {
							
							// Append branch: an empty page means nothing is left to load.
							if (new_result.size() > 0) {
								// 先判断是否存有异常的信息,如果有异常的信息不会改变数据
								if (!TextUtils.isEmpty(new_result.get(0).getError())) {
									UIUtils.showToast(getActivity(), new_result.get(0).getError(), 1500);
									mScroll.setMode(Mode.DISABLED);
								} else {
									// Appending keeps earlier pages in order. With pageSize 4,
									// pages 1 and 2 give up to 8 rows. A failed first load left
									// no list.
									if (onlineBooks == null) {
										onlineBooks = new ArrayList<Book>();
									}
									onlineBooks.addAll(new_result);
									// Example: page 3 returns 2 books, so the footer is hidden,
									// pull-up is switched off and a last-page toast is shown.
									if (new_result.size() < pageSize) {//分页请求数据不足一页时，已取到全部数据
										mScroll.setMode(Mode.PULL_FROM_START);
										footView.setVisibility(View.GONE);
										linearLayout.setVisibility(View.GONE);
										UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
									} 
									// 更新数据
									mAdapter.setBooks(onlineBooks);
									mAdapter.notifyDataSetChanged();
								}
								
							} else {
								//上拉，但是没有获取到数据
								mScroll.setMode(Mode.PULL_FROM_START);
								// Same end-of-list handling as a short page, without adding rows.
								footView.setVisibility(View.GONE);
								linearLayout.setVisibility(View.GONE);
								UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
							}
						}
					} else {
						// Reached when the service gave no list at all.
						UIUtils.showToast(getActivity(), "已显示全部数据", 1500);
					}
					break;
				}
				;
			};
		};

	}

	/**
	 * 加载失败时的重新加载监听
	 */
	private void msgGetFailListener() {

		// Retry shows the spinner again and reruns the first load with the current pageIndex.
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 重新加载
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.VISIBLE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.GONE);
						getAllBooks();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the recommendation panel and the two listing buttons attached in
		// initView.
		switch (v.getId()) {
		case R.id.fragment_bookcity_classification_good_rel:
			// 好书推荐
			startActivity(new Intent(getActivity(), DetailGoodActivity.class));
			break;
		// 热门书
		case R.id.fragment_book_popular_btn:
			// isFire true opens the popular listing; the new-arrivals button below passes false.
			startActivity(new Intent(getActivity(), PopularActivity.class)
					.putExtra("isFire", true).putExtra("title", "热门"));
			break;
		// 新品在线购买
		case R.id.fragment_book_new_btn:
			startActivity(new Intent(getActivity(), PopularActivity.class)
					.putExtra("isFire", false).putExtra("title", "新品"));

			break;
		default:
			break;
		}
	}

	/**
	 * 获取第一次显示的在线图书
	 */
	private void getAllBooks() {
		// pageIndex is read inside the thread when it runs, not when the thread is created.
		new Thread() {
			public void run() {
				// Replaces the field with the service's list, which may be null; message 0 then
				// shows the failure panel.
				onlineBooks = service.getOnlineBooklist(String.valueOf(pageIndex),
						GetUserInfo.getInstance(getActivity()).getUId(),
						GetUserInfo.getInstance(getActivity()).getSId());
				mHandler.sendEmptyMessage(0);
			};
		}.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
