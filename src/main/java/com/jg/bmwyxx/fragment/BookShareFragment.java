/*
 * Lists shares for one product, given by the "id" argument, in a paged XListView with
 * pull-to-refresh and load-more, and reloads when a question broadcast arrives. Each fetch runs on
 * a new worker thread that leaves its result in a shared field or posts it, then sends mHandler a
 * message whose number picks the update on the main thread: 0 first load, 1 refresh, 2 load-more,
 * 3 reload after a broadcast. pageNum, isNoMore, isFirst and isGet are shared by these paths, and
 * a page of fewer than 10 rows marks the end of the list. A result whose first row carries an
 * error text is reported by toast instead of shown.
 */
package com.jg.bmwyxx.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.SharedDetailActivity;
import com.jg.bmwyxx.adapter.ShareAdapter;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.IXListViewRefreshListener;
import com.jg.bmwyxx.widget.xlistview.XListView;
import com.jg.zz.MicroShare.ShareCommentActivity;

import java.util.ArrayList;
import java.util.List;

public class BookShareFragment extends BaseFragment {
    private XListView mListView;
    private ShareAdapter mAdapter;
    private List<Share> shares;
    /**
     * Written by the getShare or refresh worker thread and read by mHandler on message 0 or 1; the
     * handler sets it back to null after copying a good page.
     */
    private List<Share> tempShares;
    /**
     * Written by the getNewShare thread and read on message 3; unlike tempShares it is not cleared
     * after use.
     */
    protected List<Share> tempNewShares;
    /**
     * Page last requested: getShare uses it as it is, refresh and getNewShare reset it to 1, and
     * load-more raises it and lowers it again on a failed fetch.
     */
    private int pageNum = 1;
    private ShelfCityService service;
    private Handler mHandler;
    /**
     * Set once a load-more page comes back with fewer than 10 rows; while true, onLoadMore starts
     * no fetch, and a refresh, a reload or a failed load-more clears it.
     */
    private boolean isNoMore = false;
    /**
     * True after the first load succeeded, so refreshShare only updates the list instead of
     * fetching.
     */
    private boolean isFirst = false;
    /**
     * True until message 0 has been handled once, so refreshShare does not start another first
     * load while one is still running.
     */
    private boolean isGet = true;
    private Button btnComment;
    private LinearLayout progress_layout;
    private ProgressWheel progress_view;
    private String productId;

    /**
     * Row view and shares index of the last item opened; the broadcast receiver updates that row's
     * comment count and then clears currentView, so each opened row is updated at most once.
     */
    private View currentView = null;
    private int currentIndex = 0;
    private List<Share> shareReplays;
    /**
     * Inflated once and kept across onCreateView calls, so the list, adapter and loaded rows
     * survive the fragment's view being recreated.
     */
    private View view = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getArguments().getString("id");
        initHandler();
        IntentFilter questionIntentFilter = new IntentFilter("com.stg.book_phone.question");
        // The receiver is registered on the activity here and unregistered in onDestroy, so it
        // listens for the fragment's whole life, not only while its view exists.
        getActivity().registerReceiver(mBroadCast, questionIntentFilter);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // First load: an error text in the first row becomes a toast; a null or empty
                    // result shows the failure panel with a no-records message and a retry button;
                    // otherwise the rows are appended. isGet is cleared in every case.
                    case 0:
                        isGet = false;
                        if (tempShares != null) {
                            if (tempShares.size() > 0) {
                                if (!TextUtils.isEmpty(tempShares.get(0).getError())) {
                                    UIUtils.showToast(getActivity(), tempShares.get(0).getError(), 1500);
                                } else {
                                    isFirst = true;
                                    shares.addAll(tempShares);
                                    mAdapter.setShares(shares);
                                    mAdapter.notifyDataSetChanged();
                                    // Fewer than 10 rows means this is the last page: with 7 rows
                                    // the footer stops and shows that nothing more follows.
                                    if (tempShares.size() < 10) {
                                        mListView.stopLoadMore();
                                        mListView.noMoreForShow();
                                    }
                                    tempShares = null;
                                }
                                progress_layout.setVisibility(View.GONE);
                                progress_view.stopSpinning();
                            } else {
                                progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                                progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                                ((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂无记录");
                                msgGetFailListener();
                            }
                        } else {
                            progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                            progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                            ((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂无记录");
                            msgGetFailListener();
                        }
                        break;
                    // Pull refresh: on success the list is replaced by page 1; a null result or an
                    // error row leaves the old rows and shows a toast, and the header stops
                    // refreshing either way.
                    case 1:
                        mListView.setRefreshTime(getCurrentTime());
                        if (tempShares != null) {
                            if (tempShares.size() > 0 && !TextUtils.isEmpty(tempShares.get(0).getError())) {
                                UIUtils.showToast(getActivity(), "暂无相关问答", 1500);
                            } else {
                                if (shares != null && shares.size() > 0) {
                                    shares.clear();
                                } else {
                                    shares = new ArrayList<Share>();
                                }
                                shares.addAll(tempShares);
                                // The fresh page replaces the old rows instead of being appended.
                                // The adapter is given the list again, as it may have been made anew above.
                                mAdapter.setShares(shares);
                                mAdapter.notifyDataSetChanged();
                                // Load-more is started again for the new page 1, and isNoMore is
                                // cleared below so the next page can be fetched.
                                mListView.startPullLoad();
                                if (tempShares.size() < 10) {
                                    mListView.stopLoadMore();
                                    mListView.noMoreForShow();
                                }
                                tempShares = null;
                            }
                        } else {
                            UIUtils.showToast(getActivity(), "暂无更多信息", 500);
                        }
                        mListView.stopRefresh(getCurrentTime());
                        isNoMore = false;
                        break;
                    case 2:
                        // The load-more thread has appended the rows to shares on the main thread
                        // just before; this only redraws and stops the footer.
                        mAdapter.notifyDataSetChanged();
                        mListView.stopLoadMore();
                        if (isNoMore) {
                            mListView.noMoreForShow();
                        }
                        break;
                    // Reload after a broadcast: a null or empty result leaves the list as it is,
                    // but the spinner is hidden in every case.
                    case 3:
                        if (tempNewShares != null && tempNewShares.size() > 0) {
                            if (!TextUtils.isEmpty(tempNewShares.get(0).getError())) {
                                UIUtils.showToast(getActivity(), "暂无相关问答", 1500);
                            } else {
                                if (shares != null && shares.size() > 0) {
                                    shares.clear();
                                }
                                shares.addAll(tempNewShares);
                                mAdapter.setShares(shares);
                                mAdapter.notifyDataSetChanged();
                                // Page 1 is shown again, and load-more goes on from it.
                                isNoMore = false;
                                mListView.startPullLoad();
                                if (tempNewShares.size() < 10) {
                                    mListView.noMoreForShow();
                                }
                            }
                        }
                        progress_layout.setVisibility(View.GONE);
                        progress_view.stopSpinning();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void msgGetFailListener() {
        // The retry button swaps the failure panel back for the loading indicator and runs
        // getShare again with the current pageNum.
        progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
                getShare();// 重刷
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and fetches; later calls reuse the kept view and first
        // detach it from its old parent, since Android refuses to add a view that already has one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_bookshare, container, false);
            initView(view);
            getShare();
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        return view;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.fragment_bookshare_listView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setPullRefreshEnable(mRefreshListener);
        mListView.setPullLoadEnable(mLoadMoreListener);

        progress_layout = (LinearLayout) view.findViewById(R.id.progress_loading_layout);
        progress_view = (ProgressWheel) view.findViewById(R.id.progress_loading_view);
        // A spinner still running is stopped before it is restarted at speed 4.
        if (progress_view.isSpinning)
            progress_view.stopSpinning();
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        btnComment = (Button) view.findViewById(R.id.fragment_bookshare_question);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShareCommentActivity.class).putExtra("productId", productId));
            }
        });

        service = new ShelfCityService();
        shares = new ArrayList<Share>();
        mAdapter = new ShareAdapter(getActivity());
        mAdapter.setShares(shares);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row; share n sits at position n+1, so the index is
                // shifted by one before the share goes to SharedDetailActivity.
                if (position != 0) {
                    currentView = view;
                    currentIndex = position - 1;
                    Intent intent = new Intent(getActivity(), SharedDetailActivity.class);
                    intent.putExtra("share", shares.get(position - 1));
                    intent.putExtra("current", "0");
                    startActivity(intent);
                }
            }
        });
    }

    private IXListViewRefreshListener mRefreshListener = new IXListViewRefreshListener() {
        @Override
        public void onRefresh() {
            progress_layout.setVisibility(View.GONE);
            progress_view.stopSpinning();
            // The fetch runs on a worker thread; message 1 brings its result back.
            new Thread() {
                @Override
                public void run() {
                    // pageNum is reset to 1 on the worker thread, so a refresh always fetches the
                    // first page.
                    pageNum = 1;
                    long currentTime = System.currentTimeMillis();
                    tempShares = service.getProductShare(GetUserInfo
                            .getInstance(getActivity()).getUId(),
                            GetUserInfo.getInstance(getActivity()).getSId(),
                            String.valueOf(pageNum), productId);
                    // A fetch quicker than 2 seconds is still followed by a full 2 second delay: a
                    // 500 ms fetch is shown about 2.5 s after the pull began, while a 2.3 s fetch
                    // is shown at once.
                    long intervalTime = System.currentTimeMillis() - currentTime;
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
            progress_layout.setVisibility(View.GONE);
            progress_view.stopSpinning();
            // While isNoMore is set, pulling the footer starts no thread and sends no message.
            if (!isNoMore) {
                new Thread() {
                    public void run() {
                        // Without a network the page is not advanced; message 2 arrives after 2
                        // seconds to stop the footer, and isNoMore stays false so the user can try
                        // again.
                        if (HttpUtil.isNetworkAvailable(getActivity())) {
                            // The page is advanced before the fetch and restored on a null or
                            // failed result, so the same page is requested next time.
                            pageNum++;
                            final List<Share> addShares = service.getProductShare(GetUserInfo
                                    .getInstance(getActivity()).getUId(),
                                    GetUserInfo.getInstance(getActivity()).getSId(),
                                    String.valueOf(pageNum), productId);

                            // A page is taken as good when it is empty or its first row has no
                            // error text; a null result or an error row takes the else branch.
                            // Page 3 with 4 rows is appended and sets isNoMore, so message 2 then
                            // shows the no-more footer; an empty page appends nothing but also
                            // sets it.
                            if (addShares != null && (addShares.isEmpty() || TextUtils.isEmpty(addShares.get(0).getError()))) {
                                if (addShares.size() > 0) {
                                    // Added on the main thread, just before message 2 tells the list.
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            shares.addAll(addShares);
                                        }
                                    });
                                }
                                if (addShares.size() < 10)
                                    isNoMore = true;
                            } else {
                                pageNum--;
                                isNoMore = false;
                            }
                            mHandler.sendEmptyMessage(2);
                        } else {
                            isNoMore = false;
                            mHandler.sendEmptyMessageDelayed(2, 2000);
                        }

                    }
                }.start();
            }
        }
    };

    private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // count comes from the broadcast, falling back to the share's current count when
            // absent, and is written to both the share and the opened row's comment label; the
            // list is then reloaded from page 1.
            if ("com.stg.book_phone.question".equals(intent.getAction())) {
                if (currentView != null) {
                    Share share = shares.get(currentIndex);
                    int count = intent.getIntExtra("count", share.getSubShareReviewCount());
                    share.setSubShareReviewCount(count);
                    TextView tv = (TextView) currentView.findViewById(R.id.fragment_share_tv_comment);
                    tv.setText("评论(" + share.getSubShareReviewCount() + ")");
                    currentView = null;
                }
                getNewShare();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate, through the same activity, before the
        // fragment itself is torn down.
        getActivity().unregisterReceiver(mBroadCast);
        super.onDestroy();
    }

    /**
     * Called from outside. After a good first load it updates the list at once and again 50 ms
     * later; otherwise it retries the first load, but only once message 0 has come back.
     */
    public void refreshShare() {
        if (isFirst) {
            mListView.update();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.update();

                }
            }, 50);
        } else {
            if (!isGet) {
                progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
                getShare();
            }
        }
    }

    /**
     * Fetches whatever page pageNum holds, 1 on the first load, and always reports through message
     * 0.
     */
    private void getShare() {
        new Thread() {
            public void run() {
                tempShares = service.getProductShare(GetUserInfo
                                .getInstance(getActivity()).getUId(),
                        GetUserInfo.getInstance(getActivity()).getSId(),
                        String.valueOf(pageNum), productId);
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Reloads page 1 with the spinner shown and reports through message 3.
     */
    protected void getNewShare() {
        progress_layout.setVisibility(View.VISIBLE);
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        new Thread() {
            public void run() {
                // pageNum is reset on the worker thread, so load-more goes on from page 2 after
                // this reload.
                pageNum = 1;
                tempNewShares = service.getProductShare(
                        GetUserInfo.getInstance(getActivity()).getUId(),
                        GetUserInfo.getInstance(getActivity()).getSId(),
                        String.valueOf(pageNum), productId);
                mHandler.sendEmptyMessage(3);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner is stopped whenever the fragment pauses and is not restarted on resume.
        progress_view.stopSpinning();
    }
}
