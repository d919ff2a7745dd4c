/*
 * Shows a searchable, paged list of Share results, starting from the keyword passed in the intent,
 * with pull-to-refresh and load-more. getShare, the refresh listener and the load-more listener
 * each fetch a page from ShelfCityService on a new thread. Each hands its result to mHandler,
 * which updates the shares list and the XListView on the main thread: message 0 after a new
 * search, 1 after a refresh, 2 after load-more. tempShares, pageNum and the flags are the state
 * that the worker threads and the handler share. Opening a row records it, so a later broadcast
 * with a new comment count can rewrite that row's counter.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.jg.bmwyxx.adapter.ShareAdapter;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.StringUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class BookShareFragmentActivity extends BaseActivity{
	private Handler mHandler;
    private String sharekey;
	private ShelfCityService service;
	private List<Share> shares;
	/**
	 * Result of the last page-0 fetch. A worker thread writes it; handler messages 0 and 1 read it
	 * and set it back to null after a successful use.
	 */
	private List<Share> tempShares;
	private List<Share> shareReplays;
	private ShareAdapter mAdapter;
	private XListView mListView;
	/**
	 * Page number sent to the service. Every search and refresh resets it to 0 before fetching,
	 * and load-more adds one, undoing the step when the fetch returns null.
	 */
	private int pageNum = 1;
	/**
	 * Set once a load-more page comes back with fewer than 10 rows. While it is true, load-more
	 * starts no fetch.
	 */
	private boolean isNoMore = false;
	/**
	 * Becomes true after the first successful search load, and refreshShare then only redraws the
	 * list.
	 */
	private boolean isFirst = false;
	/**
	 * Stays true until the first handler message 0 arrives. refreshShare re-runs the search only
	 * once it is false.
	 */
	private boolean isGet = true;
	private String id;//知识问答id
	private EditText mSearchEdit;
	private ProgressWheel progress_view;
	private LinearLayout progress_layout;
	private Button mBack,mTxtCancel;
	private String share;
	private ImageButton mSearchBtn;
	private View view = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharesearch);
		sharekey=getIntent().getStringExtra("searchKey");
		share=getIntent().getStringExtra("Share");
		// The handler and views must exist before getShare runs, because getShare reads the search
		// text that initView fills from the searchKey extra.
		initHandler();
		initView();
		getShare();    
	 }
	
	@SuppressLint("HandlerLeak")
	private void initHandler()
	  {
	    mHandler = new Handler()
	    {
	      public void handleMessage(Message msg)
	      {
	        switch (msg.what)
	        {
	          default:
	          	break;
	          case 1://下拉刷新
	          {
	        	  mListView.setRefreshTime(getCurrentTime());
	        	  if(tempShares!=null){
	        		  // A non-empty error on the first item marks the whole result as failed, so
	        		  // the current list is left as it is. An empty result empties the list.
	        		  if(tempShares.isEmpty()||TextUtils.isEmpty( tempShares.get(0).getError())){
		  					if(shares!=null&&shares.size()>0){
		  						shares.clear();
		  					}else{
		  						shares=new ArrayList<Share>();
		  					}
		  					shares.addAll(tempShares);
		  					// The adapter is given the list again, as it may have been made anew above.
		  					mAdapter.setShares(shares);
		  					mAdapter.notifyDataSetChanged();
		  					mListView.startPullLoad();
		  					// A page of fewer than 10 rows is taken to be the last. For example, 7
		  					// rows shows the no-more footer at once.
		  					if(tempShares.size()<10){
		  						mListView.stopLoadMore();
		  						mListView.noMoreForShow();
		  					}
		  					tempShares = null;
		  				}else{
		  					UIUtils.showToast(context, "暂无相关数据", 1500);
		  				}
	  				}else{
	  					UIUtils.showToast(BookShareFragmentActivity.this, "暂无相关数据", 500);
	  				}
	  				// Runs on every outcome, so the pull header closes even when nothing was
	  				// loaded. isNoMore is cleared so that load-more can run again.
	  				mListView.stopRefresh(getCurrentTime());
	  				isNoMore = false;
	          	break;
	          	}
	          case 0://初次加载
	          {
					// Marks the first load as finished whatever its outcome, which lets
					// refreshShare retry it.
					isGet = false;
						if(tempShares!=null){
							if(tempShares.size()>0){
								// An error on the first row shows a toast but still hides the
								// loading layer. An empty or null result instead keeps the layer
								// and shows the failure panel with a message.
								if(TextUtils.isEmpty( tempShares.get(0).getError())){
									isFirst = true;
									shares.addAll(tempShares);
									mAdapter.notifyDataSetChanged();
									if(tempShares.size()<10){
										mListView.stopLoadMore();
										mListView.noMoreForShow();
									}
									tempShares = null;
								}else{
									UIUtils.showToast(context, "暂无相关数据", 1500);
								}
								progress_layout.setVisibility(View.GONE);
								progress_view.stopSpinning();
							}else{
								progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
								progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
								((TextView)progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有相关信息");
							}
						}else{
							progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
							progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
							((TextView)progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有相关信息");
						}
	            break;
	          }
	          case 2:
	            // Reached after load-more. The rows were already appended by the Runnable posted
	            // ahead of this message on the same queue.
	            mAdapter.notifyDataSetChanged();
	            mListView.stopLoadMore();
	            if(isNoMore)
	            	mListView.noMoreForShow();
	          break;
	        }
	      }
	     };
	  }
	
	/**
	 * 点击重新加载 
	 */
	private void msgGetFailListener(){
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
				getShare();
			}
		});
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView()
	{
		mSearchEdit=(EditText) findViewById(R.id.fragment_search_edit_search);
		mBack = (Button) findViewById(R.id.activity_book_category_back);
		mTxtCancel=(Button) findViewById(R.id.activity_txt_cancle);
		// Cancel clears the text and hides the keyboard before going back.
		mTxtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchEdit.setText("");
				UIUtils.hideSystemKeyBoard(BookShareFragmentActivity.this, mSearchEdit);
				onBackPressed();
			}
		});
		mListView = (XListView)findViewById(R.id.fragment_bookshare_listView);
		mSearchBtn=(ImageButton) findViewById(R.id.fragment_search_btn_search);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getShare();
			}
		});
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setPullRefreshEnable(mRefreshListener);
		mListView.setPullLoadEnable(mLoadMoreListener);
		
	
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Stops any earlier spin before restarting it at speed 4.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		mSearchEdit.setText(sharekey);
		// The Share extra chooses the mode: exactly "Share" gives the question hint and icon, and
		// anything else gives the course hint and icon.
		if (share.equals("Share")) {
			mSearchEdit.setHint("知识问答:输入搜索内容");
			mSearchBtn.setImageResource(R.drawable.knownimg);
		}
		else
		{
			mSearchEdit.setHint("课程名称:输入搜索内容");
			mSearchBtn.setImageResource(R.drawable.bookimg);
		}
		// The keyboard's search key runs the same path as the search button.
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getShare();
					return true;
				}
				return false;
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		service=new ShelfCityService();
		shares=new ArrayList<Share>();
		mAdapter=new ShareAdapter(this);
		mAdapter.setShares(shares);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
            	// Position 0 is ignored, and position n opens shares item n-1. The row view and
            	// index are kept so the broadcast receiver can update that row's comment count.
            	if(position!=0)
            	{
            		currentView = view;
                    currentIndex = position - 1;
                    Intent intent=new Intent(BookShareFragmentActivity.this,SharedDetailActivity.class);
                    intent.putExtra("share", shares.get(position - 1));
                    intent.putExtra("status", shares.get(position - 1).getSolveState());
                    intent.putExtra("current", "0");
                    startActivity(intent);
            	}
                     
            }
     });
		IntentFilter downloadIntentFilter = new IntentFilter("com.stg.book_phone.share"); 
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mBroadCast, downloadIntentFilter);
	}
		@Override
	    protected void onPause()
	    {
			progress_view.stopSpinning();
	        super.onPause();
	    }
	
	private int currentIndex = 0;
    private View currentView = null;
    @Override
    public void onDestroy() {
            unregisterReceiver(mBroadCast);
            super.onDestroy();
    }

    private BroadcastReceiver mBroadCast = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                    if ("com.stg.book_phone.share".equals(intent.getAction())) {
                            // Acts only while a row opened from this list is remembered. Clearing
                            // currentView afterwards means one update per opened row.
                            if (currentView != null) {
                                    Share share = shares
                                                    .get(currentIndex);
                                    int count = intent
                                                    .getIntExtra("count", share.getSubShareReviewCount());
                                    share.setSubShareReviewCount(count);
                                    TextView tv = (TextView) currentView
                                                    .findViewById(R.id.fragment_share_tv_comment);
                                    tv.setText("评论(" + share.getSubShareReviewCount() + ")");
                                    currentView = null;
                            }
                    }
            }
    };
	  
	/**
	 * 下拉刷新
	 */
	private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener() 
	{
		public void onRefresh()
		{
			new Thread()
			{
				public void run()
				{
					pageNum = 0;
					long currentTime = System.currentTimeMillis();
					tempShares = service.getAppSearchProductShare(GetUserInfo.getInstance(BookShareFragmentActivity.this).getUId(), GetUserInfo.getInstance(BookShareFragmentActivity.this).getSId(),String.valueOf(pageNum),sharekey);
					long intervalTime = System.currentTimeMillis() - currentTime;
					// If the fetch took less than 2000 ms, the message still waits a full 2000 ms.
					// A 500 ms fetch is shown about 2500 ms after the pull, while a 2500 ms fetch
					// is shown at once.
					if (intervalTime >= 2000)
					{
						// Pull-to-refresh always restarts at the first page, 0.
						mHandler.sendEmptyMessage(1);
					}
					else
					{
						mHandler.sendEmptyMessageDelayed(1, 2000L);
					}
				}
			}
			.start();
		}
	};
	
	/**
	 * 加载更多
	 */
	private IXListViewLoadMore mLoadMoreListener = new IXListViewLoadMore() 
	{
		public void onLoadMore()
		{
			// Does nothing once the last page has been reached.
			if(!isNoMore)
			{
				new Thread()
				{
					public void run()
					{
						// Without a network the page number is left alone, and message 2 comes
						// after 2000 ms only to close the footer.
						if(HttpUtil.isNetworkAvailable(BookShareFragmentActivity.this)){
							pageNum++;
							List<Share> addShares = service.getAppSearchProductShare(GetUserInfo.getInstance(BookShareFragmentActivity.this).getUId(), GetUserInfo.getInstance(BookShareFragmentActivity.this).getSId(),String.valueOf(pageNum),sharekey);
							if(addShares != null)
							{
								if (addShares.size() > 0)
								{
									// Added on the main thread, just before message 2 tells the list.
									mHandler.post(new Runnable() {
										public void run() {
											shares.addAll(addShares);
										}
									});
								}
								// Fewer than 10 rows means the last page, so later load-more calls
								// stop. A null result undoes the page increment so the same page
								// is asked for again.
								if (addShares.size() < 10)
								{
									isNoMore = true;
								}
							}
							else
							{
								pageNum --;
								isNoMore = false;
							}
							mHandler.sendEmptyMessage(2);
						}else {
							isNoMore = false;
							mHandler.sendEmptyMessageDelayed(2, 2000L);
						}
					}
				}
				.start();
			}
		}
	};
	//刷新
		public void refreshShare(){
	      	// After a successful first load, only the list is redrawn, once now and again 50 ms
	      	// later. Before that, the search is run again, but only once the first load has
	      	// finished.
	      	if(this.isFirst){
	    		this.mListView.update();
	    		mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListView.update();
					}
				}, 50);
	    	}
	    	else
	    	{
	    		if(!isGet){
	    			progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
					progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
					getShare();
	    		}
	    	}
	    }

		private void getShare() {
			UIUtils.hideSystemKeyBoard(BookShareFragmentActivity.this, mSearchEdit);
			// The trimmed search text, not the intent extra, becomes the key for this fetch and
			// for later refresh and load-more fetches.
			sharekey=mSearchEdit.getText().toString().trim();
			// An empty key only shows a toast, and the list and page state are left unchanged.
			if(StringUtil.isEmpty(sharekey)){
				UIUtils.showToast(BookShareFragmentActivity.this, "搜索内容不能为空", 600);
			}else{
				progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
	    		//设置进度条层可见
				progress_layout.setVisibility(View.VISIBLE);
				progress_view.setSpinSpeed(4);
				progress_view.spin();
            	// Searches and pull-to-refresh use page 0 for the first page. A new search
            	// replaces the old rows.
            	pageNum=0;
            	isNoMore=false;
            	mListView.startPullLoad();
            	if(shares!=null&&shares.size()>0){
					shares.clear();
				}
            	mAdapter.notifyDataSetChanged();
	    			// The fetch runs off the main thread, and its result reaches the list through
	    			// tempShares and message 0.
	    			new Thread(){
		    			public void run() {
		    				tempShares=service.getAppSearchProductShare(GetUserInfo.getInstance(BookShareFragmentActivity.this).getUId(), GetUserInfo.getInstance(BookShareFragmentActivity.this).getSId(),String.valueOf(pageNum),sharekey);
		    				mHandler.sendEmptyMessage(0);
		    			};
		    		}.start();
			}
		}

}
