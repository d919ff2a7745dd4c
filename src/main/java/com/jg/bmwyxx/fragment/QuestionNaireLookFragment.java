/*
 * Lists the surveys the user may look at, one page at a time, from BookCityService. Each request
 * runs on a worker through HttpUtilss, and its result comes back to mHandler on the main thread.
 * The first view creation and every onResume load page 0 through getAllExamination, which sends
 * message 0. Pull-down and pull-up go through getExamination, which stores the page in new_result
 * and sends message 1. pageIndex, isFresh and new_result are shared by the worker and the handler,
 * and isFresh tells message 1 whether to replace result or append to it.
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
import com.jg.bmwyxx.adapter.QuestionNaireLookAdapter;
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
public class QuestionNaireLookFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls, so inflation and the first load happen only once per
	 * fragment instance; a later call detaches the view from its old parent before returning it,
	 * because a View can have only one parent.
	 */
	private View view;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	private PullToRefreshScrollView mListView;
	private NoScrollListView mList;
	private QuestionNaireLookAdapter mAdapter;
	/**
	 * Backs the adapter, and item clicks index into it by position, so it must match what the list
	 * shows.
	 */
	protected List<Examination> result;
	protected List<Examination> new_result;
	private BookCityService service;
	/**
	 * Zero-based page number, read by the worker when the request runs rather than when it is
	 * queued; pull-down and onResume reset it to 0.
	 */
	protected int pageIndex = 0;
	protected int pageSize = 10;
	/**
	 * True after a pull-down and false after a pull-up; message 1 and the worker's delay rule both
	 * read it.
	 */
	private boolean isFresh = false;

	/**
	 * Created when the fragment is constructed, so handleMessage runs on that thread. Message 0
	 * carries the first load as obj, kept in result when it holds surveys; message 1 carries a
	 * pull-to-refresh or next-page response in new_result.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Examination> page = (List<Examination>) msg.obj;
				if (page != null) {
					if (page.size() > 0) {
						// A non-empty error on the first element marks the whole response as
						// failed, so the list is left unchanged and only the message is shown.
						if (!TextUtils.isEmpty(page.get(0).getError())) {
							UIUtils.showToast(getActivity(), page.get(0)
									.getError(), 1500);
						} else {
							result = page;
							mAdapter.setExaminations(result);
							mAdapter.notifyDataSetChanged();
							if (result.size() < pageSize) {
							}
						}
						progress_layout.setVisibility(View.GONE);
						progress_view.stopSpinning();
					} else {
						// An empty list and a null response both swap the spinner for the failure
						// pane with its reason text and arm its retry button.
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.GONE);
						progress_layout
								.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.VISIBLE);
						((TextView) progress_layout
								.findViewById(R.id.msg_get_fail_reason))
								.setText("您目前没有可查看的问卷");
						msgGetFailListener();
					}
				} else {
					progress_layout.findViewById(R.id.progress_loading)
							.setVisibility(View.GONE);
					progress_layout.findViewById(R.id.msg_get_fail_lin)
							.setVisibility(View.VISIBLE);
					((TextView) progress_layout
							.findViewById(R.id.msg_get_fail_reason))
							.setText("您目前没有可查看的问卷");
					msgGetFailListener();
				}
				break;

			case 1:
				// Called before any checks, so the pull header closes whatever the outcome.
				mListView.onRefreshComplete();
				if (new_result != null) {
					if (!isFresh) {
						if (new_result.size() > 0) {
							if (!TextUtils.isEmpty(new_result.get(0).getError())) {
								UIUtils.showToast(getActivity(),
										new_result.get(0).getError(), 1500);
								// An error on a pull-up rolls back the page that getExamination
								// already incremented.
								pageIndex--;
							} else {
								result.addAll(new_result);
								// A short page, e.g. 4 items when pageSize is 10, means there is
								// no further page, so the user is told this is the last one.
								if (new_result.size() < pageSize) {
									UIUtils.showToast(getActivity(), "已经是最后一页了",
											1500);
								}
								mAdapter.setExaminations(result);
								mAdapter.notifyDataSetChanged();
							}
							progress_layout.setVisibility(View.GONE);
						} else {
							UIUtils.showToast(getActivity(), "已经是最后一页了",
									1500);
						}
					} else {
						if (new_result.size() > 0) {
							if (!TextUtils.isEmpty(new_result.get(0).getError())) {
								UIUtils.showToast(getActivity(),
										new_result.get(0).getError(), 1500);
							} else {
								// Pull-down clears result, or creates it if it is null, and
								// refills it with the new page, so the list restarts from page 0.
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
							// An empty refresh leaves the current list as it is.
							UIUtils.showToast(getActivity(), "暂时没有相关数据", 1500);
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
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

	@Override
	public void onPause() {
		super.onPause();
		// Stops the spinner while paused; onResume starts a fresh load but does not restart it.
		progress_view.stopSpinning();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page and replaces result with that response when it holds
		// surveys.
		pageIndex = 0;
		getAllExamination();
	}

	private void msgGetFailListener() {
		// Installed each time the failure pane is shown, replacing any earlier listener; retry
		// restores the spinner and reloads the page at the current pageIndex.
		progress_layout.findViewById(R.id.msg_get_fail_afresh_load)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progress_layout.findViewById(R.id.progress_loading)
								.setVisibility(View.VISIBLE);
						progress_layout.findViewById(R.id.msg_get_fail_lin)
								.setVisibility(View.GONE);
						getAllExamination();
					}
				});
	}

	private void getAllExamination() {
		// Runs the request off the UI thread; the page goes to handleMessage with message 0.
		HttpUtilss.execute(new Runnable() {

			@Override
			public void run() {
				// Sends the user's uid and sid, an empty third argument, and the page index and
				// size as strings.
				List<Examination> page = service.getLookQuestionNaire(GetUserInfo.getInstance(
						getActivity()).getUId(), GetUserInfo
						.getInstance(getActivity()).getSId(), "",
						String.valueOf(pageIndex), String.valueOf(pageSize));
				mHandler.sendMessage(mHandler.obtainMessage(0, page));
			}
		});
	}

	private void initView(View v) {
		service = new BookCityService();
		progress_layout = (LinearLayout) v
				.findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) v
				.findViewById(R.id.progress_loading_view);
		// Stops any spin already running before it starts again at speed 4.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();

		mListView = (PullToRefreshScrollView) v
				.findViewById(R.id.fragment_test_xlistview);
		mList = (NoScrollListView) v
				.findViewById(R.id.fragment_test_popular_listview);
		result = new ArrayList<Examination>();
		mAdapter = new QuestionNaireLookAdapter(getActivity());
		mAdapter.setExaminations(result);
		mList.setAdapter(mAdapter);
		// BOTH turns on both gestures: pull-down calls onPullDownToRefresh and pull-up calls
		// onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Any exception while building or starting the intent is caught and shown as a
				// toast instead of crashing the list.
				try {
					startActivity(new Intent(getActivity(),
							OnlineTestDetailActivity.class)
							.putExtra("ReportId",
									result.get(position).getReportId())
							.putExtra("ResultId",
									result.get(position).getResultId())
							.putExtra("name", result.get(position).getTitle())
							.putExtra("urlLastParam", "1")
							.putExtra("exam", "look"));
				} catch (Exception e) {
					Toast.makeText(getActivity(), "请检查网络状态", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 0;
				isFresh = true;
				// 更新显示上次更新的状态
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
				pageIndex++;
				isFresh = false;
				getExamination();
			}
		});
	}

	protected void getExamination() {
		HttpUtilss.execute(new Runnable() {

			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				new_result = service.getLookQuestionNaire(GetUserInfo
						.getInstance(getActivity()).getUId(), GetUserInfo
						.getInstance(getActivity()).getSId(), "",
						String.valueOf(pageIndex), String.valueOf(pageSize));
				// A pull-down's result is delivered no sooner than 2 seconds after the request
				// began; a faster request waits a full 2000 ms from when it finishes, e.g. a 300
				// ms request is shown about 2300 ms after the pull. A pull-up's result is
				// delivered at once.
				if (isFresh) {
					long intervalTime = System.currentTimeMillis()
							- currentTime;
					if (intervalTime >= 2000) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessageDelayed(1, 2000);
					}
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

}
