/*
 * Builds the table-of-contents popup for the course player. It inflates the list layout at a fixed
 * width and fills it with each TreeSource title. On a tap it tells the owning BookPlayActivity to
 * jump to that entry's page id, then dismisses itself.
 */
package com.jg.bmwyxx.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.TreeSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件播放页的目录弹窗：列出目录各项的标题，点一项翻到它指向的页并关闭弹窗
 */
public class MenuPopWindow extends PopupWindow {

	private static final int WIDTH_DP = 220;

	public MenuPopWindow(final BookPlayActivity activity, List<TreeSource> treeSources) {
		// The width is 220 dp converted to pixels by screen density, for example 220 × 2.0 = 440
		// px on a density-2 screen; the final true makes the popup focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.menu_pop_window, null),
				(int) (WIDTH_DP * activity.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点弹窗外面才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);

		// A null list becomes an empty one and gives an empty menu. The same list backs both the
		// titles and the click lookup, so list positions always line up.
		final List<TreeSource> items = treeSources == null ? new ArrayList<TreeSource>() : treeSources;
		List<String> titles = new ArrayList<String>();
		for (TreeSource item : items) {
			titles.add(item.getTitle());
		}
		ListView list = (ListView) getContentView().findViewById(R.id.menu_pop_list);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.menu_pop_item,
				R.id.menu_pop_item_title, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activity.setCurrentPageId(items.get(position).getPageId());
				dismiss();
			}
		});
	}
}
