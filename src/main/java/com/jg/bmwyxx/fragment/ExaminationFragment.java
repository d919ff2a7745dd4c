/*
 * Lists the exams the user can take, loaded in pages of pageSize from BookCityService on a
 * background executor and handed back to the main thread through mHandler. The first load goes
 * through getAllExamination and message 0, which sets result or shows an empty-state view with a
 * retry button. Pull-down and pull-up both call getExamination, which stores its page in the
 * shared field new_result and sends message 1; isFresh decides whether the rows replace or extend
 * result, and pageIndex is reset, advanced or stepped back to match. Tapping an exam opens its
 * detail screen for a result, and result code 2 sends message 3, which may remove the tapped row.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.OnlineTestDetailActivity;
import com.jg.bmwyxx.adapter.ExaminationAdapter;
import com.jg.bmwyxx.model.Examination;
import com.jg.bmwyxx.service.BookCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtilss;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.NoScrollListView;
import com.jg.bmwyxx.widget.pulltofresh.PullToRefreshBase;
import com.jg.bmwyxx.widget.pulltofresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ExaminationFragment extends BaseFragment {
    /**
     * Rows the adapter shows; replaced by message 0, cleared and refilled by a pull-down, extended
     * by a pull-up, and indexed directly by item clicks and message 3.
     */
    protected List<Examination> result;
    /**
     * Written by getExamination's background task and read by the handler in message 1, with no
     * other handoff between the threads.
     */
    protected List<Examination> new_result;
    /**
     * Reset to 0 by pull-down, incremented before a pull-up fetch, and decremented again when a
     * pull-up returns null or an error row.
     */
    protected int pageIndex = 0; // 当前页
    protected int pageSize = 10; // 页记录数
    private LinearLayout progress_layout;  //进度圈布局
    private ProgressWheel progress_view;  //进度圈
    private NoScrollListView mList;
    private PullToRefreshScrollView mListView;
    private ExaminationAdapter mAdapter;
    private String key;
    private BookCityService service;
    private View view;
    /**
     * True for a pull-down and false for a pull-up; read both by the background task, to choose
     * the delay, and by message 1, to choose replace or append.
     */
    private boolean isFresh = false;
    /**
     * Set on each tap so message 3 knows which row of result to remove.
     */
    private int clickedPosition = 0;
    /**
     * Message 0 delivers the initial load as its obj, kept in result when it holds exams. Message
     * 1 delivers a pull result in new_result. Message 3 removes an exam after the detail screen
     * returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 考试列表
                    List<Examination> page = (List<Examination>) msg.obj;
                    // A null page and an empty page both show the "no exams available" text and
                    // arm the retry button; the spinner stays visible in that case.
                    if (page != null) {
                        if (page.size() > 0) {
                            // The service reports a failure as an error string on the first row,
                            // which is shown as a toast instead of rows.
                            if (!TextUtils.isEmpty(page.get(0).getError())) {
                                UIUtils.showToast(getActivity(), page.get(0).getError(), 1500);
                            } else {
                                // result now refers to the returned list itself, so later clear
                                // and addAll calls change that list.
                                result = page;
                                mAdapter.setExaminations(result);
                                mAdapter.notifyDataSetChanged();
                                if (result.size() < 10) {

                                }
                            }
                            progress_layout.setVisibility(View.GONE);
                            progress_view.stopSpinning();
                        }else {
                            progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                            progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                            ((TextView)progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("您目前没有可参加的考试");
                            msgGetFailListener();
                        }
                    } else {
                        progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                        progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                        ((TextView)progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("您目前没有可参加的考试");
                        msgGetFailListener();
                    }
                    break;
                case 1:
                    // 考试列表
                    mListView.onRefreshComplete();
                    if (new_result != null) {
                        if (isFresh) {
                            if (new_result.size() > 0) {
                                if (!TextUtils.isEmpty(new_result.get(0).getError())) {
                                    UIUtils.showToast(getActivity(), new_result.get(0).getError(), 1500);
                                } else {
                                    // A pull-down refresh replaces the rows.
                                    if (result != null) {
                                        result.clear();
                                    } else {
                                        result = new ArrayList<Examination>();
                                    }
                                    if (new_result.size() < pageSize) {

                                    }
                                    result.addAll(new_result);
                                    mAdapter.setExaminations(result);
                                    mAdapter.notifyDataSetChanged();
                                }
                                progress_layout.setVisibility(View.GONE);
                            } else {
                                // An empty pull-down leaves the current rows in place.
                                UIUtils.showToast(getActivity(), "暂时没有相关数据", 1500);
                            }
                        } else {
                            if (new_result.size() > 0) {
                                if (!TextUtils.isEmpty(new_result.get(0).getError())) {
                                    UIUtils.showToast(getActivity(), new_result.get(0).getError(), 1500);
                                    // Stepping back lets the next pull-up ask for the same page;
                                    // for example, pageIndex goes from 2 back to 1, and the next
                                    // pull-up requests 2 again.
                                    pageIndex--;
                                } else {
                                    // A pull-up appends, so rows from earlier pages stay in order
                                    // ahead of the new ones.
                                    result.addAll(new_result);
                                    // A short page marks the end; with pageSize 10, a page of 7
                                    // rows triggers the last-page toast.
                                    if (new_result.size() < pageSize) {
                                        UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
                                    }
                                    mAdapter.setExaminations(result);
                                    mAdapter.notifyDataSetChanged();
                                }
                                progress_layout.setVisibility(View.GONE);
                            } else {
                                // pageIndex keeps its incremented value when the page is empty but
                                // not null.
                                UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
                            }
                        }
                    } else {
                        // A failed pull-up asks for the same page again next time.
                        if (!isFresh) {
                            pageIndex--;
                        }
                        UIUtils.showToast(getActivity(), "暂时没有相关数据", 1500);
                    }
                    break;
                case 3:
                    // The tapped row is removed only while key is null; result is indexed by
                    // clickedPosition as it was at the time of the tap.
                    if (key == null) {
// 删除考试
                        result.remove(clickedPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once with no parent and kept, so initView and the first load run
        // only once; later calls detach it from its old parent before returning it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_test, null);
            initView(view);
            getAllExamination();
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        return view;
    }

    private void msgGetFailListener() {
        // The retry button shows the spinner again, hides the failure text and repeats the first
        // load with the current pageIndex.
        progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
                getAllExamination();
            }
        });
    }

    private void getAllExamination() {

        HttpUtilss.execute(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread. The page goes to the handler with message 0,
                // which keeps it in result only when it holds exams.
                List<Examination> page = service.getExamination(GetUserInfo.getInstance(getActivity()).getUId(),GetUserInfo.getInstance(getActivity()).getSId(),
                        "", String.valueOf(pageIndex), String.valueOf(pageSize));
                // The page travels as the message object, so message 0 does not read new_result.
                mHandler.sendMessage(mHandler.obtainMessage(0, page));
            }
        });
    }

    private void initView(View v) {
        // The service must exist before getAllExamination runs, which onCreateView ensures by
        // calling initView first.
        service = new BookCityService();
        progress_layout = (LinearLayout) v.findViewById(R.id.progress_loading_layout);
        progress_view = (ProgressWheel) v.findViewById(R.id.progress_loading_view);
        if (progress_view.isSpinning) {
            progress_view.stopSpinning();
        }
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        mListView = (PullToRefreshScrollView) v.findViewById(R.id.fragment_test_xlistview);
        mList = (NoScrollListView) v.findViewById(R.id.fragment_test_popular_listview);
        result = new ArrayList<Examination>();
        mAdapter = new ExaminationAdapter(getActivity());
        // The adapter starts on the empty result list, so nothing is shown until message 0
        // arrives.
        mAdapter.setExaminations(result);
        mList.setAdapter(mAdapter);
        // BOTH enables the pull-down refresh and the pull-up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView < ? > parent, View arg1, final int position, long id){
                // position indexes result with no offset, because this inner list has no header
                // row of its own.
                String reportId = result.get(position).getReportId();
                clickedPosition = position;
                // Request code 1 opens the detail screen; onActivityResult only handles result
                // code 2.
                startActivityForResult(new Intent(getActivity(), OnlineTestDetailActivity.class) //在线考试
                        .putExtra("ReportId", reportId).
                                putExtra("ResultId", result.get(position).getResultId())
                        .putExtra("name", result.get(position).getTitle())
                        .putExtra("urlLastParam", "0").putExtra("exam", "exam"), 1);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Page 0 together with isFresh makes message 1 replace the rows.
                pageIndex = 0;
                isFresh = true;
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getExamination();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The index is advanced before the fetch, so a pull-up from index 0 requests page
                // 1.
                pageIndex++;
                isFresh = false;
                getExamination();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        progress_view.stopSpinning();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 must come with an Intent carrying extras, because data.getExtras() is read
        // without a check.
        switch (resultCode) {
            case 2:
// 删除考试
                key = data.getExtras().getString("key");
                // key travels as the message object, but message 3 tests the field set on the line
                // above.
                Message message = Message.obtain(mHandler, 3, key);
                mHandler.sendMessage(message);
                break;
        }
    }

    protected void getExamination() {
        HttpUtilss.execute(new Runnable() {
            @Override
            public void run() {
                // The start time measures how long the service call takes, which decides how a
                // pull-down result is delivered.
                long currentTime = System.currentTimeMillis();
                new_result = service.getExamination(GetUserInfo.getInstance(getActivity()).getUId(),GetUserInfo.getInstance(getActivity()).getSId(),
                        "", String.valueOf(pageIndex), String.valueOf(pageSize));
                if (isFresh) {
                    // A fast pull-down is held back a full 2000 ms after the fetch; for example, a
                    // 300 ms fetch delivers its result about 2300 ms after the pull.
                    long intervalTime = System.currentTimeMillis() - currentTime;
                    if (intervalTime >= 2000) {// 如果超过2000ms，就立即将数据刷新出来
                        mHandler.sendEmptyMessage(1);
                    } else {// 不超过2000ms则延迟2000ms再刷新
                        mHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                } else {
                    // A pull-up result is delivered at once, with no delay.
                    mHandler.sendEmptyMessage(1);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
