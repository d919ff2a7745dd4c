/*
 * Shows a paged news list in a pull-to-refresh XListView. onCreateView starts a loading wheel, and
 * initData builds the list, adapter and click handler, then fetches page 1 on a worker thread.
 * Each worker thread posts its result to refreshHandler. handleMessage then runs on the creating
 * thread: it updates the adapter, allNewsInfos and the next page number, and turns load-more on or
 * off by page size. Tapping a row opens WebInfoDetailActivity for a result, and onActivityResult
 * adds the returned comment count to the tapped item.
 */
package com.jg.zz.information.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.EnterpriseControl.EnterpriseModelTab;
import com.jg.zz.information.adapter.MyNewsAdapter;
import com.jg.zz.information.inter_and_impl.InformationServiceIntf;
import com.jg.zz.information.inter_and_impl.NewsInfoServiceImpl;
import com.jg.zz.information.model.NewsInfo;
import com.jg.zz.information.view.XListView;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 企业资讯列表
 *
 */
public class InformationFragment extends Fragment implements Handler.Callback, XListView.IXListViewListener {

	private View fragmentView;
    
    /**
     * These message codes tell handleMessage which request finished and whether it succeeded: the
     * ReLoad codes are for load-more and the Init codes are for a full refresh.
     */
    private static final int ReLoadDataSucc = 0;

    private static final int ReLoadDataFail = 1;

    private static final int InitDataSucc = 2;

    private static final int InitDataFail = 3;

    // 分页参数
    private static int page = 1;
    
    private XListView mXlistView;

    
    /**
     * Built over showNewsInfos. After that, a refresh replaces its rows through setmList and
     * load-more extends them through appendList.
     */
    private MyNewsAdapter mMyNewsAdapter;

    // 保存所有信息
    private List<NewsInfo> allNewsInfos;
 // 每页的信息
    private List<NewsInfo> newsInfosOfPage;

    private List<NewsInfo> showNewsInfos;

    private InformationServiceIntf informationService;

    private Handler refreshHandler;

    private Context context;
    
    // 跳转后传回来需要进行修改的对象
    private NewsInfo newsInfo;
    
    private UserInfo userInfo;
    
    /**
     * Request code for the detail screen. onActivityResult acts only when this code and the result
     * code RESULT both match.
     */
    private int RECORD_COMMENT_SUM = 11111;
    private int RESULT = 111;
    
    private int currentPosition;
    
    private LinearLayout progress_layout; 
    private ProgressWheel progress_view;
    
    //企业功能模块list
  	private List<EnterpriseModelTab> enterpriseModelTabs;
  	
  	private TextView tv_zixun;
  	
    
	/**
	 * 当Fragment第一次附加到Activity上时调用了这个方法，但Fargment上的子view并没有初始化好，不能再这里获取控件。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab list is optional. onCreateView uses it only to pick the header title.
		if (getArguments() != null) {
			enterpriseModelTabs = (List<EnterpriseModelTab>) getArguments().getSerializable("enterpriseModelTabs");
		}
	}

	/**
	 * 当Fragment初始化该界面上的layout时调用了这个方法，setContentView（）也是在这里执行。
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 返回的是上面设置的layout
		fragmentView = inflater.inflate(R.layout.message_item, null);
		
		tv_zixun=(TextView)fragmentView.findViewById(R.id.tv_zixun);
		
		// Every tab whose serial number parses to 7 sets the header text, so if several match, the
		// last one wins. A non-numeric serial number makes parseInt throw.
		if(enterpriseModelTabs!=null && enterpriseModelTabs.size()>0){
			for (EnterpriseModelTab enterpriseModelTab : enterpriseModelTabs) {
				if (Integer.parseInt(enterpriseModelTab.getSerialNo()) == 7) {
					tv_zixun.setText(enterpriseModelTab.getName());
				}
			}
		}
				
		// 注入--否则无fragment内控件
		ViewUtils.inject(this, fragmentView);
		// page is static, so it is shared by every instance. It is reset here so a new view starts
		// from the first page.
		page=1;
		progress_layout=(LinearLayout)fragmentView.findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) fragmentView.findViewById(R.id.progress_loading_view);
		// Stops a wheel that is already spinning before setting its speed and starting it again.
		if(progress_view.isSpinning){
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		// Toasts in handleMessage and the user lookup in initData both use this context.
		context = getActivity();

		// The handler must exist before initFragment runs, because initData starts a fetch whose
		// thread posts to refreshHandler.
		initHandler();
		initFragment();
		return fragmentView;

	}

	private void initFragment() {
		initData();
	}

    
    /**
     * handler
     */
    private void initHandler() {
        // The handler is bound to the thread running onCreateView, so handleMessage runs there;
        // worker threads only post messages.
        refreshHandler = new Handler(this);
    }
    
    /**
     * init状态下init数据
     */
    private void initData() {
        // allNewsInfos holds the rows in list order, so a click position can index it directly.
        allNewsInfos = new ArrayList<NewsInfo>();

        showNewsInfos = new ArrayList<NewsInfo>();

        informationService = NewsInfoServiceImpl.getServiceInstance();

        // 获取用户信息
        userInfo = GetUserInfo.getInstance(context).getUserInfo();

        // 获取xlistview
        mXlistView = (XListView) fragmentView.findViewById(R.id.mXlistview);
		mXlistView.setFooterDividersEnabled(false);
        // Load-more stays off until a refresh returns a full page of at least 10 items.
        mXlistView.setPullLoadEnable(false);
		mXlistView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的黄色背景
        mXlistView.setXListViewListener(this);

        // 点击后去新闻详情
        mXlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position counts the XListView header row, so row position 1 maps to allNewsInfos
            // index 0. newsInfo keeps the tapped object so onActivityResult can update it later.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 放入新闻信息
            	newsInfo = allNewsInfos.get(position-1);

                // 跳转
                Intent intent = new Intent(context, WebInfoDetailActivity.class);
                currentPosition = position-1;
                intent.putExtra("newsinfo", newsInfo);
                startActivityForResult(intent, RECORD_COMMENT_SUM);
            }
        });

        /* 设置adapter适配器 */
        mMyNewsAdapter = new MyNewsAdapter(context, showNewsInfos);
       
        mXlistView.setAdapter(mMyNewsAdapter);
    	
        // 刷新数据
        page = 1;
        // The first fetch runs only after the adapter is attached, because the reply feeds that
        // adapter.
        refreshData();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    	// Stops the wheel when the screen is paused, even if a load is still running.
    	this.progress_view.stopSpinning();
    }
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 跳转到详情里面进行回复之后返回，加上新增的评论数
        super.onActivityResult(requestCode, resultCode, data);
        // Adds sumComment to the review count of the item last tapped, then redraws the list. For
        // example, a count of 3 plus a sumComment of 2 gives 5. Nothing changes unless isComment
        // is true.
        if (requestCode == RECORD_COMMENT_SUM && resultCode == RESULT) {
            int sumComment = data.getExtras().getInt("sumComment", 0);
            boolean isComment = data.getExtras().getBoolean("isComment", false);
            if(isComment) {
                int count = this.newsInfo.getReviewCount() + sumComment;
                this.newsInfo.setReviewCount(count);
                mMyNewsAdapter.notifyDataSetChanged();
            }
        }
	}

    /**
     * 加载完成之后设置刷新上啦分页
     */
    private void onLoadFinish() {
        // Ends both the header and footer animations, whichever one started the load, and stamps
        // the refresh time as yyyy-MM-dd HH:mm:ss.
        mXlistView.stopRefresh();
        mXlistView.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tempDate = df.format(new Date());// new Date()为获取当前系统时间
        mXlistView.setRefreshTime(tempDate);
    }

    /**
     * 初始化页面数据，刷新最新数据
     */
    private void refreshData() {
        // The page number is copied when the load starts, so the thread requests and reports that
        // page even if page changes before the reply arrives.
        final int loadPage = page;
        new Thread(new Runnable() {
            public void run() {
            	// This runs off the main thread. The result goes with the message, with its page
            	// in arg1, for handleMessage to read when the message arrives.
            	List<NewsInfo> news = informationService.getAllNewsInfo(userInfo.getUserId(), userInfo.getSId(), userInfo.getEnterpriseid(), String.valueOf(loadPage));
                // Success needs a non-empty list whose first item has no error text. Otherwise the
                // list is sent as it is, possibly null, so InitDataFail can choose the message to
                // show.
                if (news != null && news.size() != 0 && TextUtils.isEmpty(news.get(0).getError())) {
                    refreshHandler.obtainMessage(InitDataSucc, loadPage, 0, news).sendToTarget();
                } else {
                    refreshHandler.obtainMessage(InitDataFail, news).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 加载下一页数据
     */
    private void onLoadMoreData() {
        // After a successful load, page already holds the last loaded page plus one, so this
        // requests the following page.
        final int loadPage = page;
        new Thread(new Runnable() {
            public void run() {
            	List<NewsInfo> news = informationService.getAllNewsInfo(userInfo
						.getUserId(), userInfo.getSId(), userInfo
						.getEnterpriseid(), String.valueOf(loadPage));
                
                if (news != null && news.size() != 0 && TextUtils.isEmpty(news.get(0).getError())) {
                    refreshHandler.obtainMessage(ReLoadDataSucc, loadPage, 0, news).sendToTarget();
                } else {
                    // A failure here carries no list, so msg.obj is null in handleMessage.
                    refreshHandler.sendEmptyMessage(ReLoadDataFail);
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        newsInfosOfPage = (List<NewsInfo>) msg.obj;
        // Every outcome ends the pull-to-refresh or load-more state and hides the loading wheel.
        // Toasts use context, kept from onCreateView: the reply may come after the screen was left.
        onLoadFinish();
        progress_layout.setVisibility(View.GONE);
        progress_view.stopSpinning();

        switch (msg.what) {
        case ReLoadDataSucc:
            // arg1 is the page just loaded, so the next request is for the page after it. For
            // example, when page 2 succeeds, page becomes 3.
            page = msg.arg1 + 1;
            /* 成功加载更多数据 */
            mMyNewsAdapter.appendList(newsInfosOfPage);

            /* 把加载到的数据放入总数据集合中 */
            allNewsInfos.addAll(newsInfosOfPage);

            // Fewer than 10 items means this was the last page, so load-more is turned off. For
            // example, 7 items closes it.
            if (newsInfosOfPage.size() < 10) {
                mXlistView.setPullLoadEnable(false); // 关闭上啦加载更多
				mXlistView.setFooterDividersEnabled(false);
            }
            break;
        case ReLoadDataFail:
            Toast.makeText(context, "暂无更多信息", Toast.LENGTH_SHORT).show();
            mXlistView.setPullLoadEnable(false); // 关闭上啦加载更多
			mXlistView.setFooterDividersEnabled(false);
            break;
        case InitDataSucc:
            page = msg.arg1 + 1;
            /* 成功刷新数据 */
            mMyNewsAdapter.setmList(newsInfosOfPage);

            // Clears the old rows before adding the new ones, so allNewsInfos matches the replaced
            // adapter list.
            if (allNewsInfos != null)
                allNewsInfos.clear();

            allNewsInfos.addAll(newsInfosOfPage);
            // Only a full page of 10 or more items enables load-more. A shorter page leaves the
            // current setting as it is.
            if (newsInfosOfPage.size() >= 10) {
                mXlistView.setPullLoadEnable(true); // 设置显示上啦加载更多
				mXlistView.setFooterDividersEnabled(true);
            }

            break;
        case InitDataFail:
            // An empty list shows the no-more-information toast. A list whose first item has error
            // text shows that text. A null list, meaning the service returned nothing, shows the
            // network message.
            if (newsInfosOfPage != null) {
                if (newsInfosOfPage.size() == 0) {
                    UIUtils.showToast(context, "暂无更多信息", 1500);
                } else {
                    if (newsInfosOfPage.size() != 0 && !TextUtils.isEmpty(newsInfosOfPage.get(0).getError()))
                        UIUtils.showToast(context, newsInfosOfPage.get(0).getError(), 1500);

                }
            } else {
                Toast.makeText(context, "无法加载数据,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // Returning true tells the Handler that the message was consumed.
        return true;
    }

    @Override
    public void onRefresh() {
    	// A pull-down always restarts from page 1, and InitDataSucc then replaces the whole list.
    	page = 1;
        refreshData();
    }

    @Override
    public void onLoadMore() {
    	// Uses the current page, which the last successful load advanced.
    	onLoadMoreData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
