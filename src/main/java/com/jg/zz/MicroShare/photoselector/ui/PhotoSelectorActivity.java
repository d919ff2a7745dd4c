/*
 * Lets the user pick gallery images up to a limit and returns them as an activity result. onCreate
 * reads the limit from the "max" extra, wires the grid and buttons, and calls loadPhotos, which
 * queries MediaStore on a worker thread and swaps the paths into allPaths on the UI thread.
 * Tapping a cell calls toggle, which edits checkedPaths and redraws both the grid and the Done
 * label; the adapter reads both lists to draw each cell's badge. Done wraps checkedPaths in
 * PhotoModel objects under "photos" with RESULT_OK, while Back returns RESULT_CANCELED with no
 * data.
 */
package com.jg.zz.MicroShare.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.MicroShare.photoselector.model.PhotoModel;
import com.jg.zz.MicroShare.photoselector.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本机图库多选图片，最多选 "max" 张，完成时返回 "photos"（ArrayList&lt;PhotoModel&gt;，按选中先后）
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener {

	/**
	 * Upper bound on the size of checkedPaths, enforced only in toggle; a value of 0 or less
	 * blocks every selection, because size >= maxCount is true at once.
	 */
	private int maxCount;
	private Button mDone;
	private GridView mGrid;
	private PhotoAdapter mAdapter;
	/** 本机所有图片路径，新的在前 */
	private final List<String> allPaths = new ArrayList<String>();
	/** 选中的路径，按选中先后 */
	private final ArrayList<String> checkedPaths = new ArrayList<String>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		// Falls back to 3 when the launching intent carries no "max" extra.
		maxCount = getIntent().getIntExtra("max", 3);
		// Must run before ImageLoader.getInstance() is used for display; the shared loader is
		// initialized only on the first call.
		ImageLoaderUtils.initImageLoader(this);
		imageLoader = ImageLoader.getInstance();
		// 本地文件不再存磁盘缓存
		options = new DisplayImageOptions.Builder().cloneFrom(ImageLoderUtil.getImageOptions())
				.cacheOnDisc(false).build();

		findViewById(R.id.photoselector_back).setOnClickListener(this);
		mDone = (Button) findViewById(R.id.photoselector_done);
		mDone.setOnClickListener(this);
		mGrid = (GridView) findViewById(R.id.photoselector_grid);
		mAdapter = new PhotoAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes allPaths directly because this grid has no header, and allPaths
				// only changes on the UI thread, the same thread as this click.
				toggle(allPaths.get(position));
			}
		});
		// Shows the count 0 before any photos arrive, so the button label is correct even while
		// the query is still running.
		updateDone();
		loadPhotos();
	}

	/**
	 * 后台查询本机图片
	 */
	private void loadPhotos() {
		// The content query can be slow, so it runs off the main thread; allPaths is only touched
		// inside runOnUiThread, so the adapter never sees a half-filled list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> paths = queryPhotos();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing first makes a repeat load replace the list instead of appending
						// duplicates.
						allPaths.clear();
						allPaths.addAll(paths);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Collects the DATA column ordered by DATE_ADDED, newest first, and skips null or empty paths.
	 * Any exception returns whatever was collected before it, possibly an empty list, and the
	 * cursor is closed in every case.
	 */
	private List<String> queryPhotos() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (!TextUtils.isEmpty(path)) {
						paths.add(path);
					}
				}
			}
		} catch (Exception e) {
			// 没有读取权限等，当作没有图片
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}

	/**
	 * 选中或取消一张图片
	 */
	private void toggle(String path) {
		// Removing a chosen path shifts the order numbers of later picks down by one; for example,
		// with [a, b, c] selected, removing a makes b show 1 and c show 2.
		if (checkedPaths.contains(path)) {
			checkedPaths.remove(path);
		} else if (checkedPaths.size() >= maxCount) {
			// At the limit only a toast is shown; the early return skips the redraw because
			// nothing changed.
			UIUtils.showToast(this, "最多只能选择" + maxCount + "张", 500);
			return;
		} else {
			checkedPaths.add(path);
		}
		// Every visible cell is redrawn, because a removal renumbers the other badges.
		mAdapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		mDone.setText("完成(" + checkedPaths.size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoselector_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.photoselector_done:
			// photos follows checkedPaths, so it is in selection order. An empty selection still
			// returns RESULT_OK with an empty list.
			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			for (String path : checkedPaths) {
				photos.add(new PhotoModel(path));
			}
			Intent data = new Intent();
			data.putExtra("photos", photos);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Stored as each cell's tag so a recycled cell reuses its found views instead of calling
	 * findViewById again.
	 */
	class ViewHolder {
		ImageView image;
		TextView check;
	}

	/**
	 * 图片格子：缩略图加选中标记（选中时蓝底显示第几张）
	 */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoSelectorActivity.this)
						.inflate(R.layout.photoselector_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.photoselector_item_image);
				holder.check = (TextView) convertView.findViewById(R.id.photoselector_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = allPaths.get(position);
			imageLoader.displayImage("file://" + path, holder.image, options);
			int order = checkedPaths.indexOf(path);
			if (order >= 0) {
				holder.check.setSelected(true);
				holder.check.setText(String.valueOf(order + 1));
				holder.check.setBackgroundColor(getResources().getColor(R.color.btn_normal));
			} else {
				holder.check.setSelected(false);
				holder.check.setText("");
				// Both branches set the selected flag, the text and the background, so a recycled
				// cell never keeps a badge from its previous path.
				holder.check.setBackgroundColor(Color.parseColor("#80FFFFFF"));
			}
			return convertView;
		}
	}
}
