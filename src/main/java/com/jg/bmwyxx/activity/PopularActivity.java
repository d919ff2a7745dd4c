/*
 * Lists either popular or new courses, chosen by the "isFire" extra (true when it is missing),
 * under the title from the "title" extra. onCreate binds the adapter to the books list and starts
 * a worker that fetches page "1" from the shelf service. mHandler then either shows a failure text
 * in the loading panel, or hides the panel and appends the results. Tapping a row opens the course
 * detail with its id, review count and serialization flag.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.PopularBookAdapter;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.service.ShelfCityService;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门（extra isFire 为 true）或新品课程列表，标题为 extra title；点击一行打开课程详情
 */
public class PopularActivity extends Activity {

	/**
	 * Shared with the adapter, so it is filled in place and never replaced; the adapter picks up
	 * changes only after notifyDataSetChanged.
	 */
	private final List<Book> books = new ArrayList<Book>();
	private PopularBookAdapter mAdapter;
	private boolean isFire;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular);
		isFire = getIntent().getBooleanExtra("isFire", true);
		((TextView) findViewById(R.id.activity_popular_title)).setText(getIntent().getStringExtra("title"));
		ListView listView = (ListView) findViewById(R.id.activity_popular_listview);
		mAdapter = new PopularBookAdapter(this, books);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Book book = books.get(position);
				Intent intent = new Intent(PopularActivity.this, BookCityDetailActivity.class);
				intent.putExtra("id", book.getProductId());
				intent.putExtra("ReviewCount", book.getReviewCount());
				intent.putExtra("isSerialize", book.getIsSerialize());
				startActivity(intent);
			}
		});
		new Thread() {
			public void run() {
				ShelfCityService service = new ShelfCityService();
				// Only the first page is requested; nothing here loads further pages.
				List<Book> result = isFire ? service.getPopularBook("1") : service.getNewBook("1");
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			};
		}.start();
	}

	public void doClick(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Book> result = (List<Book>) msg.obj;
			View panel = findViewById(R.id.progress_loading_layout);
			// Null means the request failed and is shown as a network problem, while an empty list
			// is a valid answer with no courses. In both cases the spinner is hidden, the failure
			// row is shown and the list is left unchanged.
			if (result == null || result.isEmpty()) {
				panel.findViewById(R.id.progress_loading).setVisibility(View.GONE);
				panel.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
				((TextView) panel.findViewById(R.id.msg_get_fail_reason)).setText(result == null ? "无法加载数据，请检查网络" : "暂无课程");
				return;
			}
			panel.setVisibility(View.GONE);
			books.addAll(result);
			mAdapter.notifyDataSetChanged();
		};
	};
}
