/*
 * Takes a search term, stores it in a local xUtils history table, and opens a results screen.
 * Despite its name, it is an activity. The "Share" intent extra picks one of two modes. "Share"
 * uses history rows of type "SearchShareFragment" and opens BookShareFragmentActivity; any other
 * value uses type "SearchFragment" and opens BookSearchResultActivity. History is read on a worker
 * thread into mHistory, which backs the adapter. The search button and the keyboard search action
 * save the term and then search; tapping a history row searches without saving. Every search ends
 * in searchContent, which finishes this activity.
 */
package com.jg.bmwyxx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BaseActivity;
import com.jg.bmwyxx.activity.BookSearchResultActivity;
import com.jg.bmwyxx.activity.BookShareFragmentActivity;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.adapter.HistoryRecordAdapter;
import com.jg.bmwyxx.model.History;
import com.jg.bmwyxx.utils.StringUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.NoScrollListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTopRel;
	private Button mCancel;
	private ImageButton mSearch;
	private EditText mEdit;
	private List<History> mHistory;
	private NoScrollListView mHistoryListView;
	private HistoryRecordAdapter mHistoryAdapter;
	private Button mCleanHistory;
	private TextView mNoHistory_tv;
	private ScrollView mHistoryYes;
	/**
	 * Value of the "Share" extra; every branch calls share.equals on it, so the starting intent
	 * must carry that extra.
	 */
	private String share;
	/**
	 * Taken from MyApplication; each database method fetches it again if it is null, so any of
	 * them can run first.
	 */
	private DbUtils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		utils = MyApplication.getInstance().getDbUtils();
		share = getIntent().getStringExtra("Share");
		initView();
	}

	private void initView() {
		mTopRel = (RelativeLayout) findViewById(R.id.fragment_search_top_rel);
		mSearch = (ImageButton) findViewById(R.id.fragment_search_btn_search);
		mCancel = (Button) findViewById(R.id.fragment_search_btn_cancel);
		mEdit = (EditText) findViewById(R.id.fragment_search_edit_search);
		// The mode sets the hint text and the button icon here, and the same test picks the
		// history type and target screen everywhere else.
		if (share.equals("Share")) {
			mEdit.setHint("知识问答:输入搜索内容");
			mSearch.setImageResource(R.drawable.knownimg);
		} else {
			mEdit.setHint("课程名称:输入搜索内容");
			mSearch.setImageResource(R.drawable.bookimg);
		}
		mHistoryListView = (NoScrollListView) findViewById(R.id.fragment_search_listview);
		mCleanHistory = (Button) findViewById(R.id.fragment_search_btn_cleanhistory);
		mNoHistory_tv = (TextView) findViewById(R.id.fragment_search_tv_nohistory);
		mHistoryYes = (ScrollView) findViewById(R.id.fragment_serarch_result_yes);
		mHistory = new ArrayList<History>();

		mCancel.setOnClickListener(this);
		mCleanHistory.setOnClickListener(this);
		mSearch.setOnClickListener(this);

		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String text = mHistory.get(position).getText();
				searchContent(text);
			}
		});

		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled and consumed; any other action
				// returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content = mEdit.getText().toString().trim();
					if (StringUtil.isEmpty(content)) {
						UIUtils.showToast(SearchFragment.this, "搜索内容不能为空", 600);
					} else {
						if (share.equals("Share")) {
							saveShareHistory(content);// 存到本地数据库
							searchContent(content);
						} else {
							saveHistory(content);
							searchContent(content);
						}
					}
					return true;
				}
				return false;
			}
		});
		// This is the list the adapter holds, so later adds and clears through mHistory appear
		// after notifyDataSetChanged.
		mHistory = new ArrayList<History>();
		mHistoryAdapter = new HistoryRecordAdapter(this);
		mHistoryAdapter.setData(mHistory);
		mHistoryListView.setAdapter(mHistoryAdapter);

		if (share.equals("Share")) {
			loadShareHistory();
		} else {
			loadHistory();
		}
	}

	protected void saveShareHistory(String content) {
		try {
			if (utils == null) {
				utils = MyApplication.getInstance().getDbUtils();
			}
			// Deletes any stored row with the same type and text before saving, so searching
			// "java" twice leaves one stored "java" row.
			WhereBuilder b = WhereBuilder.b("type", "=", "SearchShareFragment")
					.and("text", "=", content);
			utils.delete(History.class, b);
			History history = new History();
			history.setText(content);
			history.setType("SearchShareFragment");
			mHistory.add(0, history);
			utils.save(history);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the stored question-and-answer search terms on a worker thread and fills the history
	 * list on the UI thread.
	 */
	private void loadShareHistory() {
		// The database query runs on a new thread rather than the UI thread; the views are
		// updated back on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (utils == null) {
					utils = MyApplication.getInstance().getDbUtils();
				}
				final List<History> histories;
				try {
					// Ordered by id ascending, so the oldest stored term comes first.
					histories = utils
							.findAll(Selector.from(History.class).where("type",
									"=", "SearchShareFragment").orderBy("id"));
					// The views are only changed on the UI thread; histories is final so this
					// Runnable can capture it.
					runOnUiThread(new Runnable() {
						public void run() {
							// With results, they are appended and the no-history text is hidden;
							// with none, the whole history scroll view is hidden instead.
							if (histories != null && histories.size() > 0) {
								mHistory.addAll(histories);
								mHistoryAdapter.setData(mHistory);
								mHistoryAdapter.notifyDataSetChanged();
								mNoHistory_tv.setVisibility(View.GONE);
							} else {
								mHistoryYes.setVisibility(View.GONE);
							}
						}
					});
				} catch (DbException e) {
					// A database error is only printed, so the screen keeps its initial state.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same as loadShareHistory, but loads the course-search terms.
	 */
	private void loadHistory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (utils == null) {
					utils = MyApplication.getInstance().getDbUtils();
				}
				final List<History> histories;
				try {
					histories = utils
							.findAll(Selector.from(History.class).where("type",
									"=", "SearchFragment").orderBy("id"));
					runOnUiThread(new Runnable() {
						public void run() {
							if (histories != null && histories.size() > 0) {
								mHistory.addAll(histories);
								mHistoryAdapter.setData(mHistory);
								mHistoryAdapter.notifyDataSetChanged();
								mNoHistory_tv.setVisibility(View.GONE);
							} else {
								mHistoryYes.setVisibility(View.GONE);
							}
						}
					});
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows the cancel button, then either the history panel or the no-history text, depending on
	 * whether mHistory holds any terms.
	 */
	protected void letCancelButtonVis() {
		mCancel.setVisibility(View.VISIBLE);
		// 控制显示历史纪录栏还是暂无记录
		if (mHistory.size() > 0) {
			mNoHistory_tv.setVisibility(View.GONE);
			mHistoryYes.setVisibility(View.VISIBLE);
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			mNoHistory_tv.setVisibility(View.VISIBLE);
			mHistoryYes.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 开始搜索按钮
		case R.id.fragment_search_btn_search:
			String content = mEdit.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				UIUtils.showToast(this, "搜索内容不能为空", 600);
			} else {
				if (share.equals("Share")) {
					saveShareHistory(content);// 存到本地数据库
					searchContent(content);
				} else {
					saveHistory(content);
					searchContent(content);
				}
			}
			break;
		// 搜索界面取消按钮
		case R.id.fragment_search_btn_cancel:
			// Hides the history views and closes the screen, then hides the keyboard for mEdit.
			mCancel.setVisibility(View.GONE);
			mTopRel.requestFocus();
			mNoHistory_tv.setVisibility(View.GONE);
			mHistoryYes.setVisibility(View.GONE);
			finish();
			UIUtils.hideSystemKeyBoard(this, mEdit);
			break;
		// 清除历史纪录
		case R.id.fragment_search_btn_cleanhistory:
			if (share.equals("Share")) {
				cleanShareHistory();// 清除本地数据库
				// Returning here has the same effect as break, since nothing follows the switch.
				return;
			}
			cleanHistory();// 清除本地数据库
			break;
		}
	}

	private void cleanShareHistory() {
		if (utils == null) {
			utils = MyApplication.getInstance().getDbUtils();
		}
		try {
			// The in-memory list is cleared before the delete, so it is empty even if the delete
			// throws; the panel is then hidden rather than the adapter notified.
			mHistory.clear();
			WhereBuilder b = WhereBuilder.b("type", "=", "SearchShareFragment");
			utils.delete(History.class, b);
		} catch (DbException e) {
			e.printStackTrace();
		}
		mHistoryYes.setVisibility(View.GONE);
		mNoHistory_tv.setVisibility(View.VISIBLE);
	}

	private void searchContent(String text) {
		// Moves focus off the edit box, empties it and hides the keyboard before leaving.
		mTopRel.requestFocus();
		mEdit.setText(null);
		UIUtils.hideSystemKeyBoard(this, mEdit);
		if (share.equals("Share")) {// 知识问答搜索
			// The "searchKey" and "Share" extras pass the term and the mode on; finish() keeps
			// this screen out of the back stack.
			startActivity(new Intent(this, BookShareFragmentActivity.class)
					.putExtra("searchKey", text).putExtra("Share", "Share"));

			finish();
		} else {
			// Course mode passes an empty "Share" value to the results screen.
			startActivity(new Intent(this, BookSearchResultActivity.class)
					.putExtra("searchKey", text).putExtra("Share", ""));
			finish();
		}
	}

	/**
	 * Same as cleanShareHistory, but for course-search rows.
	 */
	private void cleanHistory() {
		if (utils == null) {
			utils = MyApplication.getInstance().getDbUtils();
		}
		try {
			mHistory.clear();
			WhereBuilder b = WhereBuilder.b("type", "=", "SearchFragment");
			utils.delete(History.class, b);
		} catch (DbException e) {
			e.printStackTrace();
		}
		mHistoryYes.setVisibility(View.GONE);
		mNoHistory_tv.setVisibility(View.VISIBLE);
	}

	private void saveHistory(String content) {
		try {
			if (utils == null) {
				utils = MyApplication.getInstance().getDbUtils();
			}
			// Same rule as saveShareHistory, applied to course-search rows: one row per term,
			// newest with the highest id.
			WhereBuilder b = WhereBuilder.b("type", "=", "SearchFragment").and(
					"text", "=", content);
			utils.delete(History.class, b);
			History history = new History();
			history.setText(content);
			history.setType("SearchFragment");
			mHistory.add(0, history);
			utils.save(history);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
