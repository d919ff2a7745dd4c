/*
 * Shows search results for a keyword taken from the launching Intent, fetching pages from
 * ShelfCityService on background threads and applying them on the main thread through mHandler.
 * onCreate must build the handler before the views and listeners and before the first fetch,
 * because worker threads post to it. Three paths share the fields categorybooks, tempBooks,
 * totalNum, pageNum and isNoMore: a first or new search (getAllBooks, then MSG_GET_BOOKS),
 * pull-to-refresh (page 1, then MSG_REFRESH after a minimum delay), and load-more (the next page,
 * appended by a posted Runnable, then MSG_LOADMORE). pageNum counts the pages now in the list, and
 * isNoMore decides whether load-more may request another page.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.BookSearchResultAdapter;
import com.jg.bmwyxx.fragment.SearchFragment;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.StringUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书籍搜索结果展示页
 *
 */
public class BookSearchResultActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Each background fetch path ends by sending one of these codes, and handleMessage applies
	 * that path's result to the list and the footer.
	 */
	private static final int MSG_GET_BOOKS = 0;// 搜索结果获取完成消息
	private static final int MSG_REFRESH = 1;// 刷新赋值成功消息
	private static final int MSG_LOADMORE = 2;// 加载更多赋值成功消息
	private ShelfCityService service; // 获取书籍分类下书籍信息
	private List<Book> categorybooks; // 当前分类下的书籍信息
	/**
	 * Written by the first-search and refresh worker threads and read by handleMessage, which
	 * replaces the whole list with it instead of appending.
	 */
	private List<Book> tempBooks; // 临时书籍信息存储
	private String searchKey = ""; // 每次搜索的关键字
	private BookSearchResultAdapter mAdapter;// book_list显示适配器
	private Handler mHandler;

	// 布局组件
	private Button mBack;
	private XListView mListView;
	/**
	 * Only changed on the main thread (search, MSG_REFRESH and the load-more Runnable), so
	 * load-more can compare it against the page it requested.
	 */
	private int pageNum = 1;// 书籍分类下所有书籍分页信息
	private LinearLayout progress_layout;// 进度条显示过程页面
	private ProgressWheel progress_view;// 进度条显示过程
	private Button mTxtCancel;// 取消点击事件
	private EditText mSearchEdit;// 搜索输入框布局
	private ImageButton mSearchBtn;// 搜索按钮
	private boolean isNoMore = false;// 是否加载完所有书籍
	/**
	 * Compared with categorybooks.size() to decide that every result is shown.
	 */
	private int totalNum = 0; // 请求返回的搜索结果总数
	private boolean isFail = false;// 网络请求是否失败的结果保存参数

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search_result);
		// 需要查询的搜索关键字
		searchKey = getIntent().getStringExtra("searchKey");
		// 初始化handler
		initHandler();
		// 初始化布局
		initView();
		// 初始化布局触发事件
		initListener();
		// 获取当前分类下所有书籍信息
		getAllBooks();
	}

	/**
	 * 获取及搜索当前分类下所有书籍信息
	 */
	private void getAllBooks()
	{
		// Requests the page in pageNum, which is 1 on first start and after search(), so the
		// handler can replace the list with the reply.
		new Thread()
		{// 开启线程，获取所有书籍信息
			public void run()
			{
				// 1、获取登陆状态以及配置服务器信息的userId和sessionId
				Map<String, Object> obj = service.getSearchProductByName(
						GetUserInfo.getInstance(BookSearchResultActivity.this).getUId(),
						GetUserInfo.getInstance(BookSearchResultActivity.this).getSId(), searchKey,
						String.valueOf(pageNum));
				// A null map counts as a failure, but a reply with no books also ends on the same
				// failure panel in the handler.
				if (obj != null)
				{
					// 获取数据完成，未出错
					isFail = false;
					// 获取当前总的搜索结果进行显示
					totalNum = (Integer) obj.get("searchcount");
					// 获取当前搜索结果存入临时集合中
					tempBooks = (List<Book>) obj.get("serchproducts");
				} else
				{
					// 获取数据失败
					isFail = true;
				}

				// 主进程接收消息，设置进度条及其他前端一系列显示动作
				mHandler.sendEmptyMessage(MSG_GET_BOOKS);
			}
		}.start();
	}

	/**
	 * 相关Handler处理
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_GET_BOOKS:
					// Failure and an empty result both hide the spinner, show the "暂无相关信息" panel
					// and arm the retry button.
					if (!isFail)
					{
						// 如果临时书籍有信息
						if (tempBooks != null && tempBooks.size() > 0)
						{
							// 清除书籍集合，存入临时集合中数据，并进行显示
							categorybooks.clear();
							categorybooks.addAll(tempBooks);
							mAdapter.setSize(totalNum);
							mAdapter.notifyDataSetChanged();
							// If the first page already holds every result, for example totalNum 8
							// with 8 books returned, the footer is switched to "no more" at once.
							if (categorybooks.size() == totalNum)
							{
								// 停止加载更多，显示没有更多数据
								mListView.stopLoadMore();// 加载更多
								mListView.noMoreForShow();
							}

							// Cleared so that a later refresh whose request fails finds tempBooks
							// null and leaves the list as it is.
							tempBooks = null;
							progress_layout.setVisibility(View.GONE);
							progress_view.stopSpinning();
						} else
						{
							// 显示错误加载页面
							progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
							progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
							((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂无相关信息");
							// 设置重新加载监听
							msgGetFailListener();
						}
					} else
					{
						// 显示错误加载页面
						progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
						progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
						((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂无相关信息");
						// 设置重新加载监听
						msgGetFailListener();
					}

					break;
				case MSG_REFRESH:
					// 下拉刷新完成，更新刷新时间
					mListView.setRefreshTime(getCurrentTime());
					// Null here means the refresh request returned nothing, so the list keeps its
					// current books.
					if (tempBooks != null)
					{
						// 清除书籍集合，存入临时集合中数据，并进行显示
						pageNum = 1;
						categorybooks.clear();
						categorybooks.addAll(tempBooks);
						mAdapter.setSize(totalNum);
						mAdapter.notifyDataSetChanged();
					}
					mListView.stopRefresh(getCurrentTime());
					// 重新开启加载更多
					mListView.startPullLoad();
					// Load-more is allowed again after every refresh, then stopped at once if the
					// refreshed list already equals totalNum.
					isNoMore = false;
					if (categorybooks.size() == totalNum)
					{
						// 停止加载更多，显示没有更多数据
						mListView.stopLoadMore();
						mListView.noMoreForShow();
					}
					break;
				// The worker posts the appending Runnable before sending this message to the same
				// handler, so the adapter is notified after the books are added.
				case MSG_LOADMORE:
					// 获取书籍信息成功
					mAdapter.setSize(totalNum);
					mAdapter.notifyDataSetChanged();
					// 停止加载更多
					mListView.stopLoadMore();
					// 是否还有更多
					if (isNoMore)
					{
						// 停止加载更多，显示没有更多数据
						mListView.noMoreForShow();
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 网络连接失败提示页面信息通知
	 */
	private void msgGetFailListener()
	{
		// 重新加载
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 加载进度条显示
				progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
				// 重新加载数据
				getAllBooks();
			}
		});
	}

	/**
	 * 获取组件
	 */
	private void initView()
	{
		mBack = (Button) findViewById(R.id.activity_book_category_back);
		mListView = (XListView) findViewById(R.id.activity_category_xlistview);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Any running spin is stopped before the speed is set and spinning starts again.
		if (progress_view.isSpinning)
		{
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();

		mTxtCancel = (Button) findViewById(R.id.activity_txt_cancle);

		mSearchEdit = (EditText) findViewById(R.id.fragment_search_edit_search);
		mSearchBtn = (ImageButton) findViewById(R.id.fragment_search_btn_search);

		mListView.setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance().getBitmapUtils(), false, true));
		mSearchEdit.setText(searchKey);
		mSearchBtn.setImageResource(R.drawable.bookimg);

		// 设置监听
		mBack.setOnClickListener(this);
		mTxtCancel.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);

		// Both listeners are field initializers, so they already exist when onCreate calls
		// initView.
		mListView.setPullRefreshEnable(mRefreshListener);
		mListView.setPullLoadEnable(mLoadMoreListener);
		service = new ShelfCityService();
		// The adapter keeps this same list object, so later clear and addAll calls only need
		// notifyDataSetChanged.
		categorybooks = new ArrayList<Book>();
		mAdapter = new BookSearchResultAdapter(this);
		mAdapter.setBooks(categorybooks);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化监听
	 */
	private void initListener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 将书籍信息传递给书籍详情页面
				Book book = categorybooks.get(position - 1);
				Intent intent = new Intent(BookSearchResultActivity.this, BookCityDetailActivity.class);
				intent.putExtra("id", book.getProductId());
				intent.putExtra("ReviewCount", book.getReviewCount());
				intent.putExtra("isSerialize", book.getIsSerialize());
				BookSearchResultActivity.this.startActivity(intent);
			}
		});

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the keyboard's search action is consumed; any other action returns false
				// and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// 点击搜索按钮
					search();
					return true;
				}
				return false;
			}
		});
	}

	// 界面暂停后进度条停止动画
	protected void onPause()
	{
		progress_view.stopSpinning();
		super.onPause();
	}

	/**
	 * 所有点击事件
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.activity_book_category_back:
			// 返回上一页
			onBackPressed();
			startActivity(new Intent(BookSearchResultActivity.this, SearchFragment.class).putExtra("Share", ""));
			break;
		case R.id.fragment_search_btn_search:
			// 点击搜索按钮，重新获取书籍信息
			search();
			break;
		case R.id.activity_txt_cancle:
			// 取消输入，重新进入页面
			mSearchEdit.setText("");
			UIUtils.hideSystemKeyBoard(BookSearchResultActivity.this, mSearchEdit);
			onBackPressed();
			startActivity(new Intent(BookSearchResultActivity.this, SearchFragment.class).putExtra("Share", ""));
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索所触发的方法
	 */
	private void search()
	{
		UIUtils.hideSystemKeyBoard(BookSearchResultActivity.this, mSearchEdit);
		// The trimmed text becomes the key for every later fetch, including refresh and load-more.
		searchKey = mSearchEdit.getText().toString().trim();
		if (StringUtil.isEmpty(searchKey))
		{
			// 搜索内容为空
			UIUtils.showToast(BookSearchResultActivity.this, "搜索内容不能为空", 600);
		} else
		{
			// 加载进度条显示
			progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
			progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
			progress_layout.setVisibility(View.VISIBLE);
			progress_view.setSpinSpeed(4);
			progress_view.spin();

			// A new search restarts paging, empties the shown list so old results vanish while
			// loading, and re-enables load-more that an earlier "no more" state may have switched
			// off.
			pageNum = 1;
			// A new search pages from the start, as the first one does.
			isNoMore = false;
			mListView.startPullLoad();
			// 当前书籍集合是否有信息，如果有，则清空
			if (categorybooks != null && categorybooks.size() > 0)
			{
				categorybooks.clear();
			}

			mAdapter.notifyDataSetChanged();
			// 开启线程获取书籍信息
			getAllBooks();
		}
	}

	/**
	 * 下拉刷新监听
	 */
	private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			// 下拉刷新动作出发
			new Thread()
			{
				public void run()
				{
					// Page 1; pageNum goes back to 1 on the main thread when the page is shown.
					long start = System.currentTimeMillis();
					// 设置请求网络接口获取书籍信息
					Map<String, Object> obj = service.getSearchProductByName(
							GetUserInfo.getInstance(BookSearchResultActivity.this).getUId(),
							GetUserInfo.getInstance(BookSearchResultActivity.this).getSId(), searchKey,
							"1");
					// On failure totalNum and tempBooks keep their previous values.
					if (obj != null)
					{
						// 获取当前总的搜索结果进行显示
						totalNum = (Integer) obj.get("searchcount");
						// 获取当前搜索结果存入临时集合中
						tempBooks = (List<Book>) obj.get("serchproducts");
					}
					long end = System.currentTimeMillis();
					long loadtime = end - start;
					// The delay is a full 2000 ms, not the remainder: a 700 ms request is shown
					// about 2.7 s after the pull starts, while a 2500 ms request is shown at once.
					if (loadtime >= 2000)
					{
						// 设置最小刷新显示时间
						mHandler.sendEmptyMessage(MSG_REFRESH);
					} else
					{
						mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
					}
				}
			}.start();

		}
	};

	/**
	 * 加载更多显示
	 */
	private IXListViewLoadMore mLoadMoreListener = new IXListViewLoadMore()
	{
		public void onLoadMore()
		{
			// 是否加载完所有书籍，如果没有
			if (!isNoMore)
			{
				// The page after the shown ones, counted on the main thread.
				final int page = pageNum + 1;
				new Thread()
				{
					public void run()
					{
						// 首先判断网络是否可用
						if (HttpUtil.isNetworkAvailable(BookSearchResultActivity.this))
						{
							// 开启线程请求请求网络接口获取下页书籍信息
							List<Book> addCategorybooks = null;
							Map<String, Object> obj = service.getSearchProductByName(
									GetUserInfo.getInstance(BookSearchResultActivity.this).getUId(),
									GetUserInfo.getInstance(BookSearchResultActivity.this).getSId(), searchKey,
									String.valueOf(page));
							if (obj != null)
							{
								// 获取当前总的搜索结果进行显示
								totalNum = (Integer) obj.get("searchcount");
								// 获取当前搜索结果存入临时集合中
								addCategorybooks = (List<Book>) obj.get("serchproducts");
							}
							// An empty or failed page leaves isNoMore false, and MSG_LOADMORE is
							// still sent so the footer stops loading.
							if (addCategorybooks != null && addCategorybooks.size() > 0)
							{
								// Added on the main thread, just before MSG_LOADMORE tells the
								// adapter, unless a refresh shown meanwhile made it no longer the
								// next page.
								final List<Book> books = addCategorybooks;
								mHandler.post(new Runnable()
								{
									public void run()
									{
										// Example: with pageNum 2 this call asked for page 3; if a
										// refresh set pageNum back to 1 before this ran, 3 is not
										// 2, so the books are dropped.
										if (page != pageNum + 1)
										{
											return;
										}
										pageNum = page;
										categorybooks.addAll(books);
										// 记录是否已经加载所有数据
										if (categorybooks.size() == totalNum)
										{
											isNoMore = true;
										}
									}
								});
							} else
							{
								// 加载更多数据失败
								// pageNum is unchanged, so the same page is asked for again.
								isNoMore = false;
							}
							// Sent after the post, so on success the handler runs the appending
							// Runnable first.
							mHandler.sendEmptyMessage(MSG_LOADMORE);
						} else
						{
							// 设置一次没有更多显示
							isNoMore = true;
							mHandler.sendEmptyMessageDelayed(MSG_LOADMORE, 2000);
						}

					}
				}.start();

			}

		}
	};
}
