/*
 * Lists a course's chapters with a download button for each and keeps every row in step with the
 * download service. onCreate reads the Book argument, gets a DownloadManager and registers a local
 * broadcast receiver for progress. Each onResume reloads every chapter's status and progress from
 * the manager into two maps keyed by chapter ID. Tapping download saves the course and chapter to
 * the local database as waiting and starts DownloadService; progress broadcasts then update the
 * maps and redraw the list. The receiver is unregistered in onDestroy, pairing the registration in
 * onCreate.
 */
package com.jg.bmwyxx.fragment;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.Download.DownloadManager;
import com.jg.zz.Download.DownloadManagerFactory;
import com.jg.zz.Download.DownloadService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线课程详情的第一个标签：课程的章节列表，每章可下载，显示等待、下载进度和已下载。
 * 参数 "book"：课程详情 Book（带 Chapters）
 */
public class BookCityFragment extends Fragment {

	private Book book;
	/**
	 * Never null: it falls back to an empty list when the book or its chapters are missing, so the
	 * adapter can always call size().
	 */
	private List<Chapter> chapters;
	private ChapterAdapter mAdapter;
	private DownloadManager downloadManager;
	/** 各章节的下载状态（Chapter.STATUS_*），按 chapterId */
	private Map<String, Integer> statuses = new HashMap<String, Integer>();
	/** 下载中章节的进度，按 chapterId */
	private Map<String, Integer> progresses = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		book = getArguments() != null ? (Book) getArguments().getSerializable("book") : null;
		chapters = book != null && book.getChapters() != null ? book.getChapters() : new ArrayList<Chapter>();
		downloadManager = DownloadManagerFactory.createDownloadManager(getActivity());
		// Registering in onCreate rather than onCreateView keeps broadcasts arriving while the
		// view is torn down and rebuilt; onDestroy undoes it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver,
				new IntentFilter(DownloadManager.ACTION_PROGRESS));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_city, container, false);
		ListView listView = (ListView) view.findViewById(R.id.fragment_book_city_listview);
		listView.setEmptyView(view.findViewById(R.id.fragment_book_city_empty));
		mAdapter = new ChapterAdapter();
		listView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次显示时按下载队列和本地表重新取状态
		for (Chapter chapter : chapters) {
			// Seeding every chapter here also records which chapter IDs belong to this course, and
			// the receiver checks exactly that with containsKey.
			statuses.put(chapter.getChapterId(), downloadManager.getStatus(chapter.getChapterId()));
			progresses.put(chapter.getChapterId(), downloadManager.getProgress(chapter.getChapterId()));
		}
		// mAdapter is already set at this point because onCreateView runs before onResume.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Must pair the registration in onCreate; otherwise the manager keeps delivering
		// broadcasts to a receiver whose fragment is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
		super.onDestroy();
	}

	/**
	 * 下载一个章节：课程记到当前用户的书架，章节记为等待，再交给下载服务
	 */
	private void download(Chapter chapter) {
		DbUtils dbUtils = MyApplication.getInstance().getDbUtils();
		// Tags the course with the current user ID so the shelf, which queries by downloadUserId,
		// lists it for this user.
		book.setDownloadUserId(GetUserInfo.getInstance(getActivity()).getUId());
		// Links the chapter row to its course, so chapters can later be found and deleted by
		// bookId.
		chapter.setBookId(book.getProductId());
		chapter.setChapterType("jgc");
		// Waiting is written both to the saved chapter and to the map, so the row shows waiting at
		// once, before any broadcast arrives.
		chapter.setStatus(Chapter.STATUS_WAITING);
		statuses.put(chapter.getChapterId(), Chapter.STATUS_WAITING);
		try {
			// saveOrUpdate inserts or replaces by primary key, so downloading a second chapter of
			// the same course rewrites the same Book row.
			dbUtils.saveOrUpdate(book);
			dbUtils.saveOrUpdate(chapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), DownloadService.class);
		intent.setAction(DownloadService.ACTION_DOWNLOAD);
		// The chapter travels to the service as a Serializable extra, which Chapter implements.
		intent.putExtra("chapter", chapter);
		getActivity().startService(intent);
		mAdapter.notifyDataSetChanged();
	}

	// 下载进度和结束
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String chapterId = intent.getStringExtra("chapterId");
			// Only IDs seeded by onResume or download are keys in this map, so broadcasts about
			// any other chapter are ignored.
			if (!statuses.containsKey(chapterId)) {
				// 别的课程的章节
				return;
			}
			int status = intent.getIntExtra("status", Chapter.STATUS_NONE);
			// 等待或下载中的章节回到未下载，就是下载失败
			if (status == Chapter.STATUS_NONE && statuses.get(chapterId) != Chapter.STATUS_NONE && getActivity() != null) {
				UIUtils.showToast(getActivity(), "下载失败", 2000);
			}
			statuses.put(chapterId, status);
			// A broadcast without a progress extra resets the stored progress to 0.
			progresses.put(chapterId, intent.getIntExtra("progress", 0));
			// The adapter is still null if a broadcast arrives before onCreateView has run.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 章节行：名称、状态、按钮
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
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.book_city_chapter_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.book_city_chapter_name);
				holder.status = (TextView) convertView.findViewById(R.id.book_city_chapter_status);
				holder.button = (Button) convertView.findViewById(R.id.book_city_chapter_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Chapter chapter = chapters.get(position);
			// Rows are numbered by position, not by chapter data: position 0 reads 第1章, and a
			// non-empty chapter name is appended after two spaces.
			String name = "第" + (position + 1) + "章";
			if (!TextUtils.isEmpty(chapter.getChapterName())) {
				name += "  " + chapter.getChapterName();
			}
			holder.name.setText(name);
			Integer status = statuses.get(chapter.getChapterId());
			// A chapter with no map entry is drawn as not downloaded.
			switch (status != null ? status : Chapter.STATUS_NONE) {
			case Chapter.STATUS_WAITING:
				holder.status.setText("等待下载");
				holder.button.setText("等待中");
				break;
			case Chapter.STATUS_DOWNLOADING:
				Integer progress = progresses.get(chapter.getChapterId());
				holder.status.setText("正在下载");
				// Progress is shown as a percentage; for example, a stored 42 reads 下载中 42%, and a
				// missing value reads 0%.
				holder.button.setText("下载中 " + (progress != null ? progress : 0) + "%");
				break;
			case Chapter.STATUS_DOWNLOADED:
				holder.status.setText("已下载");
				holder.button.setText("已下载");
				break;
			default:
				holder.status.setText("未下载");
				holder.button.setText("下载");
				break;
			}
			// 只有未下载的章节能点
			holder.button.setEnabled(status == null || status == Chapter.STATUS_NONE);
			// A new listener is set on every bind, so a recycled button always downloads the
			// chapter its row now shows, not the one it showed before.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(chapter);
				}
			});
			return convertView;
		}
	}

	/**
	 * Kept in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView name;
		TextView status;
		Button button;
	}
}
