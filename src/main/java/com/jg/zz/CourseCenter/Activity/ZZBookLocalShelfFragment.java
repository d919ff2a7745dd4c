/*
 * Lists the chapters of one course that are marked downloaded in the local Chapter table, and
 * opens the play screen for a tapped chapter. The course arrives as the "book" argument. Chapters
 * are read again from the database on every resume, and again whenever a download-progress local
 * broadcast reports a finished chapter. The adapter reads the same chapters list that loadChapters
 * clears and refills in place, so that list keeps its identity and is never replaced.
 */
package com.jg.zz.CourseCenter.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BookPlayActivity;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;
import com.jg.zz.Download.DownloadManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线课程详情（BookShelfDetailActivity）的第一个标签：这门课已下载的章节。
 * 参数 "book"：课程 Book（本地 Book 表里的行）。
 * 章节取自 Chapter 表里 bookId = 课程 ProductId 且 Status = 已下载 的行，显示名称和大小；
 * 点一章打开 BookPlayActivity（chapterId、bookId、bookName）。
 */
public class ZZBookLocalShelfFragment extends Fragment {

	private Book book;
	/**
	 * Final and filled in place, because the adapter holds no copy and reads this list directly.
	 */
	private final List<Chapter> chapters = new ArrayList<Chapter>();
	private ChapterAdapter mAdapter;

	public ZZBookLocalShelfFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments or no "book" entry the course stays null, and the list stays empty.
		book = getArguments() != null ? (Book) getArguments().getSerializable("book") : null;
		// Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
		// fragment, including while its view is gone.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver,
				new IntentFilter(DownloadManager.ACTION_PROGRESS));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_shelf, container, false);
		ListView listView = (ListView) view.findViewById(R.id.fragment_local_shelf_listview);
		// The empty view shows while loadChapters finds no rows, for example when the course has
		// no downloaded chapter.
		listView.setEmptyView(view.findViewById(R.id.fragment_local_shelf_empty));
		mAdapter = new ChapterAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped row indexes the same list the adapter shows, so row and chapter
				// always match.
				play(chapters.get(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到这一页都重读本地表：期间可能下完了新的章节，或课程已从书架删除
		loadChapters();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * 读这门课已下载的章节
	 */
	private void loadChapters() {
		// Cleared first, so a null course or a failed query leaves an empty list instead of stale
		// rows.
		chapters.clear();
		if (book != null) {
			try {
				// Matches the course ProductId, which is stored as each chapter's bookId, and the
				// downloaded status, so chapters that are waiting or in progress are left out.
				List<Chapter> rows = MyApplication.getInstance().getDbUtils().findAll(Selector.from(Chapter.class)
						.where(WhereBuilder.b("bookId", "=", book.getProductId())
								.and("Status", "=", Chapter.STATUS_DOWNLOADED)));
				if (rows != null) {
					chapters.addAll(rows);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// mAdapter is null until onCreateView runs; the rows are still loaded, so the view shows
		// them once it exists.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开章节的播放页
	 */
	private void play(Chapter chapter) {
		Intent intent = new Intent(getActivity(), BookPlayActivity.class);
		intent.putExtra("chapterId", chapter.getChapterId());
		intent.putExtra("bookId", book.getProductId());
		intent.putExtra("bookName", book.getProductName());
		startActivity(intent);
	}

	// 有章节下载完成时刷新列表
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress and waiting broadcasts are skipped, and a missing status counts as none;
			// only a chapter reaching downloaded status triggers a new read.
			if (intent.getIntExtra("status", Chapter.STATUS_NONE) == Chapter.STATUS_DOWNLOADED) {
				loadChapters();
			}
		}
	};

	/**
	 * 章节行：名称、大小
	 */
	private class ChapterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Object getItem(int position) {
			return chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_local_shelf_chapter, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_local_shelf_chapter_name);
				holder.size = (TextView) convertView.findViewById(R.id.item_local_shelf_chapter_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Chapter chapter = chapters.get(position);
			// A chapter with no name shows its one-based row number, e.g. position 0 becomes 第1章.
			holder.name.setText(TextUtils.isEmpty(chapter.getChapterName()) ? "第" + (position + 1) + "章" : chapter.getChapterName());
			// The size label appears only when the chapter has a recorded size, which
			// DownloadManager sets after a successful download.
			holder.size.setText(TextUtils.isEmpty(chapter.getFileSize()) ? "" : "大小：" + chapter.getFileSize());
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView size;
	}
}
