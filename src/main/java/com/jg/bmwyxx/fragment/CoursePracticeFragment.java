/*
 * Shows the practice items of one course in an XListView and loads them from ShelfCityService ten
 * at a time, using the course id passed in the fragment arguments. refreshData fetches a page on a
 * background executor, then hands the rows and a status message to the main-thread handler, which
 * updates the adapter, the load-more footer and the empty-state view. Pull-to-refresh resets
 * pageNum to 0 so the next successful page replaces the list, while load-more asks for the page
 * after the last one that loaded. Tapping a row opens WebCoursePracticeActivity with that item's
 * id.
 */
package com.jg.bmwyxx.fragment;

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

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.WebCoursePracticeActivity;
import com.jg.bmwyxx.adapter.CoursePracticeAdapter;
import com.jg.bmwyxx.model.CoursePractice;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtilss;
import com.jg.zz.information.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 在线商学院 课程详情 练习
 */
public class CoursePracticeFragment extends Fragment implements XListView.IXListViewListener {

    private LinearLayout progress_layout;  //进度圈布局
    private ProgressWheel progress_view;  //进度圈
    private View view;
    private XListView course_practice_listView;
    /**
     * Filled only on the main thread by the runnable that refreshData posts, and shared by
     * reference with the adapter and the click listener.
     */
    private List<CoursePractice> coursePractices;
    private CoursePracticeAdapter adapter;
    private ShelfCityService service;
    /**
     * Index of the next page to request; the background task reads it and advances it.
     */
    private int pageNum = 0;
    private String id;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every result, success or failure, first ends the list's refresh and load-more
            // indicators and stops the spinner.
            onLoadFinish();
            progress_view.stopSpinning();
            switch (msg.what) {
                case 0:
                    progress_layout.setVisibility(View.GONE);
                    adapter.setCoursePractices(coursePractices);
                    // Load-more is offered once the list holds a full page at the page size of 10
                    // that refreshData requests. A shorter first page means there is nothing more
                    // to load.
                    if (coursePractices.size() >= 10) {
                        course_practice_listView.setPullLoadEnable(true);
                        course_practice_listView.setFooterDividersEnabled(true);
                    }
                    break;
                case 1:
                    // Any failed or empty page, including a later load-more page, turns off
                    // load-more and shows the "no practice" text in the progress layout.
                    course_practice_listView.setPullLoadEnable(false);
                    course_practice_listView.setFooterDividersEnabled(false);
                    progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                    progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                    ((TextView)progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂无练习");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();//从activity传过来的Bundle

        service = new ShelfCityService();
        // Arguments must be set before the fragment is created, or getArguments returns null; this
        // id is sent with every page request.
        id = bundle.getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so initView and the first load
        // run once; later calls detach it from its old parent so it can be returned again.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.fragment_course_practice, container,
                    false);
            initView();
            refreshData();
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        progress_layout = (LinearLayout) view.findViewById(R.id.progress_loading_layout);
        progress_view = (ProgressWheel) view.findViewById(R.id.progress_loading_view);
        if (progress_view.isSpinning) {
            progress_view.stopSpinning();
        }
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        course_practice_listView = (XListView)view.findViewById(R.id.fragment_course_practice_listView);
        course_practice_listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Load-more stays off until the handler sees a full first page.
        course_practice_listView.setPullLoadEnable(false);
        course_practice_listView
                .setXListViewListener(this);

        coursePractices = new ArrayList<CoursePractice>();
        adapter = new CoursePracticeAdapter(getActivity(),coursePractices);
        course_practice_listView.setAdapter(adapter);

        course_practice_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WebCoursePracticeActivity.class);
                // Positions are shifted down by one before indexing coursePractices, so the row at
                // position 1 opens item 0.
                intent.putExtra("id",coursePractices.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    public void refreshData() {
        HttpUtilss.execute(new Runnable() {
            public void run() {
                // A page with rows replaces the list when it is the first page and is appended to
                // it otherwise, on the main thread. pageNum advances only on success, so a failed
                // load asks for the same page again.
                final List<CoursePractice> page = service.getCoursePracticeDetail(String.valueOf(pageNum), String.valueOf(10),id,
                        GetUserInfo.getInstance(getActivity()).getEnterpriseid(),GetUserInfo.getInstance(getActivity()).getUId(),GetUserInfo.getInstance(getActivity()).getSId());
                // A non-empty error on the first row counts as a failure, just like a null or
                // empty page.
                if (page != null && page.size() != 0
                        && TextUtils.isEmpty(page.get(0).getError())) {
                    // first is captured now because pageNum++ below runs on this thread before the
                    // posted runnable does.
                    final boolean first = pageNum == 0;
                    // The runnable is queued on the same handler before message 0, so the list is
                    // already updated when case 0 passes it to the adapter.
                    handler.post(new Runnable() {
                        public void run() {
                            if (first) {
                                coursePractices.clear();
                            }
                            coursePractices.addAll(page);
                        }
                    });
                    pageNum++;
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        progress_view.stopSpinning();
    }

    @Override
    public void onRefresh() {
    // Resetting to 0 makes the next successful page clear the list instead of appending.
    pageNum = 0;
    refreshData();
}

    @Override
    public void onLoadMore() {
        // Reuses the current pageNum, which already points past the last page that loaded.
        refreshData();
    }

    private void onLoadFinish() {// 停止刷新加载

        course_practice_listView.stopRefresh();
        course_practice_listView.stopLoadMore();
        // Stamps the list header with the current local time, for example 2 minutes past 3 PM
        // shows as 15:02:00 after the date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = df.format(new Date());
        course_practice_listView.setRefreshTime(format);//刷新时间
    }
}
