/*
 * Shows the user's questions in a load-more list, ten per page, and opens the detail screen when a
 * row is tapped. getQuestions works out the next page from the rows already held, fetches it on a
 * background thread through the overridable load hook, and posts the result to mHandler on the
 * main thread. The handler appends each page to the list the adapter reads and marks the list
 * finished on a short or empty page. It shows the failure panel only when nothing has loaded yet,
 * and that panel's retry button restarts the same fetch.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.SharedDetailActivity;
import com.jg.bmwyxx.adapter.ShareAdapter;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.widget.xlistview.IXListViewLoadMore;
import com.jg.bmwyxx.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问题：我提出的问题，上拉加载下一页；点击一行查看问答详情
 */
public class MyQuestionTFragment extends Fragment {

	/**
	 * One list shared by reference with the adapter; the handler on the main thread is the only
	 * place that appends to it.
	 */
	private final List<Share> shares = new ArrayList<Share>();
	private ShareAdapter adapter;
	private View view;
	private XListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_question, container, false);
		listView = (XListView) view.findViewById(R.id.my_question_listview);
		adapter = new ShareAdapter(getActivity());
		adapter.setShares(shares);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				getQuestions();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// 列表首项为下拉刷新头，位置需减一
				startActivity(new Intent(getActivity(), SharedDetailActivity.class).putExtra("share", shares.get(position - 1)));
			}
		});
		view.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
				view.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
				getQuestions();
			}
		});
		// The first page is requested as soon as the view exists.
		getQuestions();
		return view;
	}

	/** 取得下一页：每页 10 条，页码由已有的行数算出 */
	private void getQuestions() {
		// The page number comes from the rows already held: 0 rows gives page 1, 10 rows gives
		// page 2, and 15 rows gives page 2 again.
		final String page = String.valueOf(shares.size() / 10 + 1);
		new Thread() {
			public void run() {
				GetUserInfo user = GetUserInfo.getInstance(getActivity());
				// The result is posted as the message object even when it is null, and the handler
				// reads null as a failed request rather than an empty page.
				mHandler.sendMessage(mHandler.obtainMessage(0, load(new ShelfCityService(), user.getUId(), user.getSId(), page)));
			};
		}.start();
	}

	/** 取得第 page 页 */
	protected List<Share> load(ShelfCityService service, String uid, String sid, String page) {
		return service.getMyProductShare(uid, sid, page);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Share> result = (List<Share>) msg.obj;
			View panel = view.findViewById(R.id.progress_loading_layout);
			// The load-more spinner is stopped for every outcome, whether the page succeeded or
			// not.
			listView.stopLoadMore();
			// A page counts as data only when it is non-empty and its first item carries no error
			// text.
			if (result != null && !result.isEmpty() && TextUtils.isEmpty(result.get(0).getError())) {
				panel.setVisibility(View.GONE);
				shares.addAll(result);
				adapter.notifyDataSetChanged();
				// 不满一页即最后一页
				if (result.size() < 10) {
					listView.noMoreForShow();
				}
			} else if (!shares.isEmpty()) {
				// 下一页没有取到：空页即最后一页，失败时可再上拉
				if (result != null) {
					listView.noMoreForShow();
				}
			} else {
				// Nothing has loaded at all, so the spinner is swapped for the failure panel: a
				// network message when the result is null, and a no-records message for an empty
				// or error reply.
				panel.findViewById(R.id.progress_loading).setVisibility(View.GONE);
				panel.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
				((TextView) panel.findViewById(R.id.msg_get_fail_reason)).setText(result == null ? "无法加载数据，请检查网络" : "暂无记录");
			}
		};
	};
}
