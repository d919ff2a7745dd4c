/*
 * Shows the user's questionnaires in a pull-to-refresh scroll view, loading pages of Examination
 * rows from BookCityService on worker threads and handing each reply to mHandler on the UI thread.
 * The first inflate starts a spinner and an initial fetch, which message 0 answers. Pull-down and
 * pull-up set pageIndex and isFresh before calling getExamination. Its reply lands in new_result
 * and message 1 merges it into result. Tapping a row opens OnlineTestDetailActivity, and a
 * returned result code 2 with no key posts message 3, which drops the tapped row.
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

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.OnlineTestDetailActivity;
import com.jg.bmwyxx.adapter.QuestionNaireAdapter;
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
public class QuestionNaireFragment extends BaseFragment {

	private View view;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	private BookCityService service;

	private PullToRefreshScrollView mListView;
	/**
	 * Set from the "key" extra of the detail screen's result; message 3 removes a row only while
	 * this is null.
	 */
	private String key;
	/**
	 * Zero-based page number sent to the service; pull-down resets it to 0, pull-up raises it by
	 * one, and an error or null reply to a pull-up takes it back.
	 */
	protected int pageIndex = 0;
	protected int pageSize = 10;
	/**
	 * Rows given to the adapter; replaced by a good initial page, cleared and refilled on
	 * pull-down, and extended on pull-up.
	 */
	protected List<Examination> result;
	private QuestionNaireAdapter mAdapter;
	private NoScrollListView mList;
	/**
	 * Written by the worker thread in getExamination and read by message 1, so it holds only the
	 * latest refresh or load-more page.
	 */
	protected List<Examination> new_result;
	/**
	 * True for pull-down, which replaces rows, and false for pull-up, which appends them;
	 * getExamination also uses it to choose the reply delay.
	 */
	private boolean isFresh = false;
	private int selectedIndex = 0;// 点击的那个item

	/**
	 * Created with the no-argument constructor on the thread that builds the fragment, so messages
	 * are handled there while the fetches run on worker threads and only post what codes 0, 1 and
	 * 3 read. Code 0 carries its page as obj and keeps it in result when it holds surveys.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Examination> page = (List<Examination>) msg.obj;
				if (page != null) {
					if (page.size() > 0) {
						// A non-empty error on the first item marks the whole page as an error
						// reply; the toast shows that text and the current rows stay as they are.
						if (!TextUtils.isEmpty(page.get(0).getError())) {
							UIUtils.showToast(getActivity(), page.get(0).getError(), 1500);
						} else {
							result = page;
							mAdapter.setExaminations(result);
							mAdapter.notifyDataSetChanged();
							if (result.size() < 10) {
							}
						}
						progress_layout.setVisibility(View.GONE);
						progress_view.stopSpinning();
					} else {
						progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
						progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
						((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("您目前没有需要参加的问卷");
						msgGetFailListener();
					}
				} else {
					progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
					progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
					((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("您目前没有需要参加的问卷");
					msgGetFailListener();
				}
				break;
			case 1:// 刷新
				mListView.onRefreshComplete();
				if (new_result != null) {
					// An error reply is shown as its text and keeps the rows. Pull-down replaces
					// the list, but only when the new page has items, so an empty refresh keeps
					// the old rows. Pull-up appends.
					if (new_result.size() > 0 && !TextUtils.isEmpty(new_result.get(0).getError())) {
						UIUtils.showToast(getActivity(), new_result.get(0).getError(), 1500);
						if (!isFresh) {
							pageIndex--;
						}
					} else if (isFresh) {
						if (new_result.size() > 0) {
							if (result != null) {
								result.clear();
							} else {
								result = new ArrayList<Examination>();
							}
							if (new_result.size() < pageSize) {
							}
							result.addAll(new_result);
							progress_layout.setVisibility(View.GONE);
						} else {
							UIUtils.showToast(getActivity(), "暂时没有相关数据", 1500);
						}
					} else {
						if (new_result.size() > 0) {
							result.addAll(new_result);
							if (new_result.size() < pageSize) {
								UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
							}
							progress_layout.setVisibility(View.GONE);
						} else {
							UIUtils.showToast(getActivity(), "已经是最后一页了", 1500);
						}
					}
					mAdapter.setExaminations(result);
					mAdapter.notifyDataSetChanged();
				} else {
					// A failed pull-up asks for the same page again next time.
					if (!isFresh) {
						pageIndex--;
					}
					UIUtils.showToast(getActivity(), "暂时没有相关数据", 1500);
				}
				break;
			// Sent only from onActivityResult; the decision reads the field key, not msg.obj.
			case 3:
				if (key == null) {
					// selectedIndex was set by the last item click, so this removes the row that
					// opened the detail screen.
					result.remove(selectedIndex);
					mAdapter.notifyDataSetChanged();
				} else {
					return;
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
		// The inflated view is kept across view recreation, so the initial fetch runs only on the
		// first inflate. Later calls detach the cached view from its old parent, because Android
		// refuses to add a view that already has one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_test, null);
			initView(view);
			getAllExamination();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	/**
	 * Arms the failure panel's retry button: a click shows the spinner again, hides the panel and
	 * repeats the initial fetch, which is answered again by message 0.
	 */
	private void msgGetFailListener() {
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
				// The third argument is empty, and the page index and size go as strings; for
				// example, the first pull-up sends "1" and "10".
				List<Examination> page = service.getQuestionNaire(GetUserInfo.getInstance(getActivity()).getUId(),GetUserInfo.getInstance(getActivity()).getSId(), "", pageIndex+"", pageSize+"");
				// The page may be null or empty; case 0 handles both with the failure panel.
				mHandler.sendMessage(mHandler.obtainMessage(0, page));
			}
		});
	}

	private void initView(View rootView) {
		service = new BookCityService();
		progress_layout = (LinearLayout) rootView
				.findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) rootView
				.findViewById(R.id.progress_loading_view);
		// Resets the wheel if it is already spinning before setting its speed and starting it
		// again.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		mListView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.fragment_test_xlistview);
		mList = (NoScrollListView) rootView.findViewById(R.id.fragment_test_popular_listview);
		// Start with an empty list so the adapter has data before the first fetch with surveys
		// replaces this reference.
		result = new ArrayList<Examination>();
		mAdapter = new QuestionNaireAdapter(getActivity());
		mAdapter.setExaminations(result);
		mList.setAdapter(mAdapter);
		// 同时支持下拉刷新和上拉加载更多
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String reportId = result.get(position).getReportId();
				// Remembered so that message 3, posted after the detail screen returns, can remove
				// this row.
				selectedIndex = position;
				// Request code 1; onActivityResult decides on the result code only, not on this
				// request code.
				startActivityForResult(
						new Intent(getActivity(), OnlineTestDetailActivity.class)
								.putExtra("ReportId", reportId)
								.putExtra("ResultId",
										result.get(position).getResultId())
								.putExtra("name",
										result
												.get(position)
												.getTitle()).putExtra("urlLastParam","1").putExtra("exam", "exam"),1);

			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down always asks for page 0 and marks the reply to replace the
						// rows.
						pageIndex = 0;
						isFresh = true;
						// The current date and time become the header's last-updated label.
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getExamination();

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Raised before the fetch; message 1 lowers it again when the reply is an
						// error or null.
						pageIndex++;
						isFresh = false;
						getExamination();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the loading wheel when the fragment leaves the foreground.
		progress_view.stopSpinning();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 2 is handled, and its data must carry extras, since getExtras() is read
		// without a check.
		switch (resultCode) {
		case 2:
			key = data.getExtras().getString("key");
			Message message = Message.obtain(mHandler, 3, key);
			mHandler.sendMessage(message);
			break;
		default:
			break;
		}
	}

	protected void getExamination() {
		HttpUtilss.execute(new Runnable() {
			@Override
			public void run() {
				// Start time used to keep the pull-down header showing for a minimum time.
				long currentTime = System.currentTimeMillis();
				new_result = service.getQuestionNaire(GetUserInfo.getInstance(getActivity()).getUId(),GetUserInfo.getInstance(getActivity()).getSId(), "", pageIndex+"", pageSize+"");
				if (isFresh) {// 如果刷新的话
					long intervalTime = System.currentTimeMillis() - currentTime;
					// A pull-down reply waits: if the fetch took 500 ms, the message is delayed
					// another 2000 ms and arrives about 2500 ms after the start. A fetch of 2000
					// ms or more posts at once, and a pull-up reply always posts at once.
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
