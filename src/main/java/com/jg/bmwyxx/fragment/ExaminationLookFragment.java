/*
 * Shows the signed-in user's viewable exam papers in a pull-to-refresh list and opens a detail
 * screen for a tapped paper. Each fetch runs as a background runnable through HttpUtilss and posts
 * its outcome to mHandler on the UI thread. Message 0 carries the page in msg.obj for the initial,
 * resume and retry loads. Message 1 tells the handler that a pull fetch has stored its page in
 * new_result. Pull-down resets pageIndex to 0 and replaces the list, while pull-up raises it and
 * appends, and the click listener indexes the same result list the adapter shows.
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
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.OnlineTestDetailActivity;
import com.jg.bmwyxx.adapter.ExaminationLookAdapter;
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
public class ExaminationLookFragment extends BaseFragment {

	private PullToRefreshScrollView mListView; //listview
	private NoScrollListView mList; //List
	protected List<Examination> result;
	/**
	 * Written by the pull fetch on the background thread and read by the handler's message-1
	 * branch, which runs after that write because the message is sent only once the call returns.
	 */
	protected List<Examination> new_result;
	/**
	 * Zero-based page number sent to the service; pull-up raises it before fetching, and the
	 * handler lowers it again when that page comes back null or carries an error.
	 */
	protected int pageIndex = 0;
	protected int pageSize = 10;
	private ExaminationLookAdapter mAdapter;
	private ProgressWheel progress_view;
	private LinearLayout progress_layout;
	private BookCityService service;
	private View view;
	/**
	 * True for a pull-down and false for a pull-up; the fetch reads it to choose the delay, and
	 * the handler reads it to choose between replacing and appending.
	 */
	private boolean isFresh = false;

	// 第一部分：创建和释放(初始化资源).
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 第二部分：视图创建和释放.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so setup and the first load run once;
		// later calls detach it from its old parent, because a view that still has a parent cannot
		// be added to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_test, null);
			initView(view);
			getAllExamination(); // 读取试卷数据(需要耗时，开线程搞)
		} else {
			ViewGroup parent = (ViewGroup) view.getParent(); // 获取view的父容器
			if (parent != null) {
				parent.removeView(view); // removeView()
			}
		}
		return view;
	}

	// 停止加载转轮!!!!!!!!!
	@Override
	public void onPause() {
		super.onPause();
		   progress_view.stopSpinning();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This reloads from the first page each time the fragment resumes. On the first
		// show it follows the load started in onCreateView.
		pageIndex = 0;
		getAllExamination(); // 读取试卷数据
	}

	// 获取试卷数据失败的监听
	private void msgGetFailListener() {
		// The retry listener is set again each time the failure panel is shown, and a retry goes
		// back through getAllExamination with the current pageIndex.
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 重新获取试卷数据
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.VISIBLE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.GONE);
						getAllExamination(); // 读取试卷数据
					}
				});
	}

	// 获取所有考卷列表(联网获取)
	private void getAllExamination() {
		// This runs off the UI thread. Message 0 replaces the whole list with the page just
		// fetched when it holds exams.
		HttpUtilss.execute(new Runnable() {
			@Override
			public void run() {
				// 联网拿数据
				List<Examination> page = service.getLookExamination(
						GetUserInfo.getInstance(getActivity()).getUId(),
						GetUserInfo.getInstance(getActivity()).getSId(), "",
						String.valueOf(pageIndex), String.valueOf(pageSize));
				// A null page is valid here. handleMessage treats null and an empty list alike
				// as "nothing to show".
				mHandler.sendMessage(mHandler.obtainMessage(0, page));
			}
		});

	}

	// 初始化操作
	private void initView(View v) {
		// 请求数据的服务类
		service = new BookCityService();
		// 初始化控件
		mListView = (PullToRefreshScrollView) v
				.findViewById(R.id.fragment_test_xlistview); // PullListView
		mList = (NoScrollListView) v
				.findViewById(R.id.fragment_test_popular_listview); // listview
		progress_layout = (LinearLayout) v
				.findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) v
				.findViewById(R.id.progress_loading_view);
		// Stopping a wheel that is already spinning resets it before the speed is set and spinning
		// starts again.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		// 集合实例化
		result = new ArrayList<Examination>();
		mAdapter = new ExaminationLookAdapter(getActivity());
		mAdapter.setExaminations(result);
		mList.setAdapter(mAdapter);

		// BOTH turns on pull-down, which reloads the first page, and pull-up, which fetches the
		// next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				try {
					// The row position indexes result directly. Any failure building
					// the intent ends in the toast.
					startActivity(new Intent(getActivity(),
							OnlineTestDetailActivity.class)
							.putExtra("ReportId",
									result.get(position).getReportId())
							.putExtra("ResultId",
									result.get(position).getResultId())
							.putExtra("name", result.get(position).getTitle())
							.putExtra("urlLastParam", "0")
							.putExtra("exam", "look"));

				} catch (Exception e) {
					Toast.makeText(getActivity(), "请检查网络状态", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 0;
				isFresh = true;
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getExamination();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isFresh = false;
				// For example, a first pull-up from page 0 requests page 1 with pageSize 10, which
				// is the next ten exams.
				pageIndex++;
				getExamination();
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null page and an empty page both show the failure panel with the no-exams
				// text. A non-empty page whose first entry has error text shows only a toast and
				// keeps the old list.
				List<Examination> page = (List<Examination>) msg.obj;
				if (page == null) {
					// 失败
					progress_layout.findViewById(R.id.progress_loading)
							.setVisibility(View.GONE);
					progress_layout.findViewById(R.id.msg_get_fail_lin)
							.setVisibility(View.VISIBLE);

					((TextView) progress_layout
							.findViewById(R.id.msg_get_fail_reason))
							.setText("您目前没有可查看的试卷");
					msgGetFailListener();
					break;
				} else if (page.size() > 0) {
					if (!TextUtils.isEmpty(page.get(0).getError())) {
						UIUtils.showToast(getActivity(), page.get(0)
								.getError(), 1500);
					} else {
						// 成功
						result = page;
						mAdapter.setExaminations(result);
						mAdapter.notifyDataSetChanged();
						if (result.size() < 10) {
						}
					}
					// The loading panel is hidden for any non-empty page, including one that
					// carries an error.
					progress_layout.setVisibility(View.GONE);
					progress_view.stopSpinning();
				} else {
					progress_layout.findViewById(R.id.progress_loading)
							.setVisibility(View.GONE);
					progress_layout.findViewById(R.id.msg_get_fail_lin)
							.setVisibility(View.VISIBLE);

					((TextView) progress_layout
							.findViewById(R.id.msg_get_fail_reason))
							.setText("您目前没有可查看的试卷");
					msgGetFailListener();
					break;
				}
				break;
			case 1:
				// refresh完成
				mListView.onRefreshComplete();
				// A null page shows the all-data toast for both gestures and leaves result
				// unchanged.
				if (new_result == null) {
					// A failed pull-up asks for the same page again next time.
					if (!isFresh) {
						pageIndex--;
					}
					UIUtils.showToast(getActivity(), "已显示全部数据", 1500);
				} else if (isFresh) {
					// 判断加载的试卷信息是否为空
					if (new_result.size() > 0) {
						if (!TextUtils.isEmpty(new_result.get(0).getError())) {
							UIUtils.showToast(getActivity(), new_result.get(0)
									.getError(), 1500);
						} else {
							// A refresh clears result in place instead of swapping in new_result,
							// so the list the adapter holds stays the same object.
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
						UIUtils.showToast(getActivity(), "暂时没有相关数据", 1500);
					}
				} else {
					// For example, with pageSize 10, a reply of 6 exams is appended and the
					// last-page toast appears. An empty reply shows the same toast but leaves
					// pageIndex raised.
					if (new_result.size() > 0) {
						if (!TextUtils.isEmpty(new_result.get(0).getError())) {
							UIUtils.showToast(getActivity(), new_result.get(0)
									.getError(), 1500);
							// An error reply steps pageIndex back, so the next pull-up asks for
							// the same page again.
							pageIndex--;
						} else {
							if (result == null) {
								result = new ArrayList<Examination>();
							}
							result.addAll(new_result);
							if (new_result.size() < pageSize) {
								UIUtils.showToast(getActivity(), "已经是最后一页了",
										1500);
							}
							mAdapter.setExaminations(result);
							mAdapter.notifyDataSetChanged();
						}
						progress_layout.setVisibility(View.GONE);
					} else {
						UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
					}
				}
				break;
			}

		};
	};

	// 获取试卷列表(联网获取)
	protected void getExamination() {
		HttpUtilss.execute(new Runnable() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();// 得到现在的时间
				// 联网拿数据
				new_result = service.getLookExamination(
						GetUserInfo.getInstance(getActivity()).getUId(),
						GetUserInfo.getInstance(getActivity()).getSId(), "",
						String.valueOf(pageIndex), String.valueOf(pageSize));
				if (isFresh) {
					// 下拉刷新至少显示 2 秒
					long intervalTime = System.currentTimeMillis() - currentTime;
					// A pull-down that finishes in under two seconds posts message 1 with a full
					// 2000 ms delay rather than the time still left. For example, a 500 ms fetch
					// completes the refresh 2500 ms after the pull.
					if (intervalTime >= 2000) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessageDelayed(1, 2000);
					}
				} else {
					// A pull-up completes as soon as the service call returns.
					mHandler.sendEmptyMessage(1);
				}
			}
		});

	}
}
