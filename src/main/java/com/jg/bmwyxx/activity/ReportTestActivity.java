/*
 * Shows a paged list of exam reports fetched from BookCityService, with pull-down refresh and
 * pull-up paging. getAllReportTest loads the first page on a background executor and posts message
 * 0. The handler then either fills the adapter and hides the progress layout, or shows a "no
 * report" panel with a retry button. Pull gestures set pageIndex and isFresh and call
 * getReportTest, which stores the page in new_result and posts message 1; that case replaces
 * result on refresh or appends to it when paging, and sets which pull directions stay enabled. The
 * worker runnables and the handler share result, new_result, pageIndex and isFresh.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.ReportAdapter;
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
public class ReportTestActivity extends BaseActivity {

	private BookCityService service;
	private PullToRefreshScrollView mListView;
	protected int pageIndex=0;
	protected int pageSize=10;
	private NoScrollListView mList;
	private ReportAdapter mAdapter;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	private boolean isFresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reporttest);
		initView();
		getAllReportTest();
	}
	private void initView() {
		service=new BookCityService();
		progress_layout=(LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view=(ProgressWheel) findViewById(R.id.progress_loading_view);
		// Stops any spin still running before setting the speed and restarting, so the wheel
		// starts from a known state.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		mListView = (PullToRefreshScrollView) findViewById(R.id.fragment_test_xlistview);
        mList =(NoScrollListView)findViewById(R.id.fragment_test_popular_listview);

		// Created empty before the adapter receives it; getAllReportTest later assigns whatever
		// the service returns, which may be null.
		result = new ArrayList<Examination>();
		
		mAdapter=new ReportAdapter(this);
		
		mAdapter.setExaminations(result);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes result directly, so result must stay in step with what the
				// adapter shows.
				startActivity(new Intent(ReportTestActivity.this,ReportStudyActivity.class).putExtra("ReportId", result.get(position).getReportId()).putExtra("type", "0").putExtra("name", result.get(position).getTitle())
						.putExtra("test", "test"));
			}
		});
        
        
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down goes back to page 0, and isFresh tells handler case 1 to replace the
				// list rather than append to it.
				pageIndex = 0;
				isFresh=true;
				String label = DateUtils.formatDateTime(
						ReportTestActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getReportTest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Each pull-up asks for the next page: starting from 0, the second pull-up sends
				// pageIndex "2" with pageSize "10".
				pageIndex++;
				isFresh=false;
				getReportTest();
			}
		});
	}
	protected List<Examination> result;
	protected List<Examination> new_result;
	protected void getReportTest() {
		HttpUtilss.execute(new Runnable() {
			@Override
			public void run() {
				long currentTime=System.currentTimeMillis();
				// Kept apart from result so that handler case 1 can decide whether to replace or
				// append.
				new_result=service.getAllReportTest(GetUserInfo.getInstance(ReportTestActivity.this).getUId(), GetUserInfo.getInstance(ReportTestActivity.this).getSId(), String.valueOf(pageIndex), String.valueOf(pageSize));
				if (isFresh) {
					// The delay is a fixed 2000 ms rather than the remainder, so a 500 ms call
					// finishes the refresh about 2500 ms after the request began.
					long intervalTime=System.currentTimeMillis()-currentTime;
					//判断刷新时间是否大于2s如果大于2s则立即更新刷新，如果小于2s，让更新时间多一点，就是为了能让刷新动画走完不会让界面还没刷新就停止了。
					if (intervalTime>=2*1000) {
						//刷新
						mHandler.sendEmptyMessage(1);						
					}else {
						//加上时间
						mHandler.sendEmptyMessageDelayed(1, 2*1000);
					}
				}else {
					// Paging results are posted at once, with no minimum animation time.
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}
	/**
	 * Runs on the main thread: case 0 handles the full load from getAllReportTest, and case 1
	 * handles pull results from getReportTest.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (result!=null) {
					if (result.size()>0) {
						// A non-empty error on the first element marks the whole reply as an
						// error, so pulling is disabled and nothing is shown.
						if (!TextUtils.isEmpty(result.get(0).getError())) {
							UIUtils.showToast(ReportTestActivity.this, result.get(0).getError(), 1500);
							 mListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}else {
							mAdapter.setExaminations(result);
							mAdapter.notifyDataSetChanged();
							// Fewer than 10 items means there is no further page, so only
							// pull-down stays enabled.
							if (result.size()<10) {
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						//加载成功则去掉加载进度条
						progress_layout.setVisibility(View.GONE);
						progress_view.stopSpinning();
					}else {
						// An empty list and a null reply show the same message panel, and both
						// wire up the retry button.
						progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
						progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
						((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有考试情况报表");
						msgGetFailListener();
					}
				}else {
					progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
					progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
					((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有考试情况报表");
					msgGetFailListener();
				}
				break;
			case 1:
				// The pull animation is stopped before the data is checked, so it also ends when
				// new_result is null.
				mListView.onRefreshComplete();
				if (new_result!=null) {
					if (isFresh) {
						//下拉头和上拉尾都可用的状态
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						//是刷新的那就不断的添加，添加前先把数据清除掉，显示最新的10条
						//添加前先判断是否有数据，如果没有或者不是10条数据就默认不再添加上拉尾
						if (new_result.size()>0) {
							// result can be null here when the first load returned null.
							if (result!=null) {
								result.clear();
							}else {
								result=new ArrayList<Examination>();
							}
							// A short page, for example 7 of 10, means the end was reached, so
							// pull-up is removed again after BOTH was set above.
							if (new_result.size()<pageSize) {
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							result.addAll(new_result);
						}
					}else {
						// On pull-up the new page is appended; an empty page only disables pull-up
						// and shows the last-page toast.
						if (new_result.size()>0) {
							result.addAll(new_result);								
							if (new_result.size()<pageSize) {
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								UIUtils.showToast(ReportTestActivity.this, "已经是最后一页了", 1500);
							}
						}else {
							//判断如果当前当前数据已经加载到头了，再不允许，显示上拉尾
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							//显示toast提示已经是最后一页了
							UIUtils.showToast(ReportTestActivity.this, "已经是最后一页了", 1500);
						}
					}
					// The adapter is handed the list again because result may be a new ArrayList
					// created above.
					mAdapter.setExaminations(result);
					mAdapter.notifyDataSetChanged();
					}
				break;
			}
		};
	};
	/**
	 * Writes straight into result, unlike getReportTest, and uses the current pageIndex, which is
	 * 0 at startup.
	 */
	private void getAllReportTest() {
		HttpUtilss.execute(new Runnable() {
			@Override
			public void run() {
				result = service.getAllReportTest(GetUserInfo.getInstance(ReportTestActivity.this).getUId(), GetUserInfo.getInstance(ReportTestActivity.this).getSId(), String.valueOf(pageIndex), String.valueOf(pageSize));
				mHandler.sendEmptyMessage(0);
			}
		});
	}
	private void msgGetFailListener() {
		// The listener is set again on each failure; retry shows the spinner and reloads through
		// getAllReportTest, so handler case 0 handles the outcome.
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
				getAllReportTest();
			}
		});
	}
	
	/**
	 * Takes a View so it can be bound as a click handler, and closes the screen.
	 */
	public void doClick(View v) {
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the wheel animation whenever the activity leaves the foreground.
		progress_view.stopSpinning();
	}
}
