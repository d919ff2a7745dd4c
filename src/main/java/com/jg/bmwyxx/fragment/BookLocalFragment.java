/*
 * Shows the current user's downloaded books as a paged list read from the local xUtils database,
 * and deletes a book's download tasks, folders and rows after a long-press confirmation. Loading
 * starts in onResume once onCreateView has built the view and the main-thread handler. getData
 * queries on a worker thread and then sends message 0, whose first run sets up the list widgets,
 * adapter and listeners. Pull-to-refresh and load-more run loadData on the main thread, which
 * answers with message 1 to close the list's header or footer. The fields books, allCount, pageNum
 * and isRefresh are shared by all these paths, and two broadcasts trigger a reload.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BookShelfDetailActivity;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.adapter.BookShelfAdapter;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.DownLoadBean;
import com.jg.bmwyxx.utils.DialogUtil;
import com.jg.bmwyxx.utils.FileUtils;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;
import com.jg.zz.Download.DownloadManager;
import com.jg.zz.Download.DownloadManagerFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地书架
 */
public class BookLocalFragment extends BaseFragment {

	private Context mContext;
	private View view = null;
	private BookShelfAdapter mAdapter;
	private Handler handler;
	private XListView mListView;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	
	/**
	 * Page index starting at 1; each query reads up to pageCount * pageNum rows, so page 3 with a
	 * page size of 10 reads the first 30 books, not rows 21 to 30.
	 */
	private int pageNum = 1;
	private int pageCount = 10;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps the same instance.
	 */
	private List<Book> books;
	private List<Book> tempBooks;
	private DbUtils dbUtils;
	/**
	 * True until the first message 0 runs initView and initListener; onDestroy also uses it to
	 * tell whether refreshReceiver was registered.
	 */
	private boolean isFirst = true;
	/**
	 * Cleared by the bookshelf broadcast so the next message 0 binds a new adapter instead of only
	 * notifying the old one.
	 */
	private boolean isLocal  = true;
	/**
	 * Count of every Book row in the table, not only the current user's; compared with
	 * books.size() to decide when no further page exists.
	 */
	private int allCount = 0;
	/**
	 * Tells message 1 whether to stop the pull-refresh header or the load-more footer.
	 */
	private boolean isRefresh = true;
	/**
	 * Keeps onResume from calling getData before onCreateView has created the handler.
	 */
	private boolean viewHasCreated  = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		dbUtils = MyApplication.getInstance().getDbUtils();
		viewHasCreated = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(viewHasCreated) {
			getData();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so the handler and the book receiver
		// are set up once; a reused view must be detached from its old parent before it is
		// returned.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_booklocal, container, false);
			initHandle();
			IntentFilter refreshIntentFilter = new IntentFilter("com.book.refresh");
			getActivity().registerReceiver(bookRefreshReceiver, refreshIntentFilter);
		} else {
			if(view.getParent() != null) {
				((ViewGroup)view.getParent()).removeView(view);
			}
		}
		viewHasCreated = true;
		return view;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		mListView = (XListView) view.findViewById(R.id.fragment_homepage_listview);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		progress_layout=(LinearLayout) view.findViewById(R.id.progress_loading_layout);
		progress_view=(ProgressWheel) view.findViewById(R.id.progress_loading_view);
		// Stopping any running spin first lets the wheel restart at speed 4 from a clean state.
		if(progress_view.isSpinning){
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		mListView.setPullRefreshEnable(mRefreshListener);
		mListView.setPullLoadEnable(mLoadMoreListener);
		mAdapter = new BookShelfAdapter(getActivity(), books);
		mListView.setAdapter(mAdapter);	
		IntentFilter refreshIntentFilter = new IntentFilter("com.bookshelf.refresh");
		getActivity().registerReceiver(refreshReceiver, refreshIntentFilter);
	}
	
	
	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), BookShelfDetailActivity.class);
				// List positions run one ahead of the books index, so position 1 opens
				// books.get(0).
				intent.putExtra("book", books.get((position-1)));
				startActivity(intent);
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				final Dialog dialog = DialogUtil.getDeleteDialog(getActivity());
				((TextView) dialog.findViewById(R.id.dialog_prompt_content)).setText("确定删除当前电子书吗?");
				((TextView) dialog.findViewById(R.id.titleText)).setText(books.get(position - 1).getProductName());
				Button btn0 = (Button) dialog.findViewById(R.id.btn0);
				btn0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button btn1 = (Button) dialog.findViewById(R.id.btn1);
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The delete goes through message 2 so it runs in the handler, carrying
						// the long-pressed position.
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
				dialog.show();
				return true;
			}
		});
	}
	
	
   private void delete(int position) {
	   UIUtils.showLoadingDialog(getActivity(), null, "删除中...", false);
	   // The book's chapters are read first so stopDownLoadBook can stop each chapter's task; a
	   // query error leaves the book's chapters unchanged.
	   Book book = books.get(position - 1);
	   try {
		List<Chapter> chapters = dbUtils.findAll(Selector.from(Chapter.class).where(WhereBuilder.b("bookId", "=", book.getProductId())));
		if(chapters != null){
			book.setChapters(chapters);
		}
	} catch (DbException e) {
	}
	   String bookId = book.getProductId(); 
	   // The book leaves the list before its files and rows are deleted, so the adapter refresh
	   // below already omits it.
	   books.remove(position-1);
	   stopDownLoadBook(book);
	   deleteBook(bookId);
	   if(books.size() > 0) {
		   mAdapter.notifyDataSetChanged();
		   UIUtils.closeLoadingDialog();
	   } else {
		   UIUtils.closeLoadingDialog();
		   dataIsNull();
		   mAdapter.notifyDataSetChanged();
	   }
   }
	
   private void stopDownLoadBook(Book book) {
		// One stop call is made per chapter id; a book with no chapters stops nothing.
		DownloadManager downloadManager = DownloadManagerFactory.createDownloadManager(mContext);
		if (book.getChapters() != null) {
			for (Chapter chapter : book.getChapters()) {
				downloadManager.stopDownloadTask(chapter.getChapterId());
			}
		}
	}
   
   /**
    * Takes the first queued chapter, drops it from the wait queue, marks it as the current
    * downloading chapter and hands it to the service for the com.stg.download action; a null or
    * empty queue does nothing.
    */
   private void startNextWaiting() {
		// 先查询等待的下载队列 ,然后开始下载任务的下载
		List<Chapter> chapters = DownLoadBean.getInstance().getChapters();
		if (chapters != null && chapters.size() > 0) {
			Chapter chapter = chapters.get(0);
			DownLoadBean.getInstance().removeChapters(chapter.getChapterId());
			DownLoadBean.getInstance().setCurrentDownLoadChapter(chapter);
			Intent intent = new Intent();
			intent.setAction("com.stg.download");
			chapter.setStatus(Chapter.STATUS_DOWNLOADING);
			intent.putExtra("chapter", chapter);
			getActivity().startService(intent);
		}
	}
   
   /**
	 * 删除电子书
	 */
	private void deleteBook(String bookId){
		try {
			// Folders are removed before database rows; if deleting the book row throws, the
			// chapter rows are not deleted.
			deleteDir(bookId);
			// 删除发行包
			deleteRelease(bookId);
			dbUtils.deleteById(Book.class, bookId);
			dbUtils.delete(Chapter.class, WhereBuilder.b("bookId", "=", bookId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	// 删除下载的文件
	private void deleteDir(String bookId) {
		// The path is the external storage root followed by BookTown/DownLoad/ and the book id; a
		// missing folder is skipped.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/BookTown/" + "DownLoad/" + bookId;
		File file = new File(path);
		if (file.exists()) {
			FileUtils.deleteDir(file);
		}
	}

	// 删除下载的发行包
	private void deleteRelease(String bookId) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/BookTown/" + "Release/" + bookId;
		File file = new File(path);
		if (file.exists()) {
			FileUtils.deleteDir(file);
		}
	}
	
	private void getData() {
		// The query runs off the main thread; the shown list is replaced on the main thread just
		// before message 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
					try {
						if(books == null) {
							books = new ArrayList<Book>();
						}
						final List<Book> found = new ArrayList<Book>();
						List<Book> numBooks = dbUtils.findAll(Book.class);
						if(numBooks != null) {
							allCount = numBooks.size();
						}
						if(allCount > 0) {
							// Only the logged-in user's rows are read, with pageNum 1 and
							// pageCount 10 giving at most 10 books.
							tempBooks = dbUtils.findAll(Selector.from(Book.class).where(WhereBuilder.b("downloadUserId", "=",GetUserInfo.getInstance(mContext).getUId())).limit(pageCount * pageNum));
							if(tempBooks != null && tempBooks.size() > 0) {
								found.addAll(tempBooks);
								tempBooks.clear();
							}
						}
						// This is posted before message 0 is sent, so the handler runs the swap
						// first and message 0 sees the new rows.
						handler.post(new Runnable() {
							public void run() {
								books.clear();
								books.addAll(found);
							}
						});
						handler.sendEmptyMessage(0);
					} catch (DbException e) {
						e.printStackTrace();
					}
			}
		} ).start();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The first message 0 builds the list widgets and listeners only after the
					// view exists and data has been read.
					if(isFirst) {
						isFirst = false;
						initView();
						initListener();
					}
					if (books.size() > 0) {
	            		initData();
					    progress_layout.setVisibility(View.GONE);
						progress_view.stopSpinning();
					} else {
						dataIsNull();
					}
					break;
				case 1:
					// Ends whichever gesture started loadData, and shows the no-more footer once
					// every counted book is listed.
					if(isRefresh) {
						mListView.stopRefresh(getCurrentTime());
					} else {
						mListView.stopLoadMore();
					}
					if(allCount == books.size()) {
						mListView.noMoreForShow();
					}
					break;
				case 2:
					delete(msg.arg1);
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Reuses the loading panel as an empty state: the loading part is hidden and the failure line
	 * shows a no-courses text, with its reload button hidden.
	 */
	private void dataIsNull() {
		progress_layout.setVisibility(View.VISIBLE);		
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
		progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
		((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂无学习的课程");
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setVisibility(View.GONE);
	}
	
	private BroadcastReceiver bookRefreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
            if(("com.book.refresh").equals(action)){
            	getData();
            }
		}
	};
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
            if(("com.bookshelf.refresh").equals(action)){
            	// Clearing isLocal makes initData rebind a new adapter on the next message 0.
            	isLocal  = false;
            	getData();
            }
		}
	};
	
	private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener() {
		@Override
		public void onRefresh() {
			// The 500 ms delayed task runs on the handler, so loadData executes on the main thread
			// with pageNum reset to 1.
			handler.postDelayed(new Runnable() {
				public void run() {
					isRefresh = true;
					pageNum = 1;
					loadData();
				}
			}, 500);
		}
	};
	
	private IXListViewLoadMore mLoadMoreListener = new IXListViewLoadMore() {
		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				public void run() {
					isRefresh = false;
					// Each load-more asks for one more page, so the query limit grows by pageCount
					// rows.
					pageNum++;
					loadData();
				}
			}, 500);
		}
	};

	@Override
	public void onPause() {
		// progress_view is null until the first message 0 has run initView.
		if (progress_view != null) {
			progress_view.stopSpinning();
		}
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		// refreshReceiver is only registered once initView has run
		if (!isFirst) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		// bookRefreshReceiver is registered when onCreateView first inflates the view.
		getActivity().unregisterReceiver(bookRefreshReceiver);
		super.onDestroy();
	}
	
	private void initData() {
		// With isLocal set, the existing adapter is notified and the header or footer is stopped
		// by page number; otherwise the flag is reset and a new adapter is bound to books.
		if(isLocal) {
			mAdapter.notifyDataSetChanged();
			mListView.setRefreshTime(getCurrentTime());
			if (pageNum == 1) {
				mListView.stopRefresh(getCurrentTime());
			} else {
				mListView.stopLoadMore();
			}
		} else {
			isLocal  = true;
			mAdapter = new BookShelfAdapter(getActivity(), books);
			mListView.setAdapter(mAdapter);	
		}
		// Compares with the table-wide count; equal sizes show the no-more footer.
		if (books.size() == allCount) {
			mListView.noMoreForShow();
		}
	}
	
	private void loadData() {
		try {
			if(books == null) {
				books = new ArrayList<Book>();
			}
			// The list is emptied before the query, so a failed query leaves it empty and sends no
			// message 1.
			books.clear();
			List<Book> numBooks = dbUtils.findAll(Selector.from(Book.class));
			if(numBooks != null) {
				allCount = numBooks.size();
			}
			if(allCount > 0) {
				// Like getData, only the logged-in user's courses are read.
				tempBooks = dbUtils.findAll(Selector.from(Book.class).where(WhereBuilder.b("downloadUserId", "=",GetUserInfo.getInstance(mContext).getUId())).limit(pageCount * pageNum));
				if(tempBooks != null && tempBooks.size() > 0) {
					books.addAll(tempBooks);
					tempBooks.clear();
				}
			}
			// This runs on the main thread, so the list is told of its new rows at once.
			mAdapter.notifyDataSetChanged();
			handler.sendEmptyMessage(1);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
}
