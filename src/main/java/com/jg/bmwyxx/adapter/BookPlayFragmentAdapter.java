/*
 * Supplies one BookPlayFragment for each page of a course player. Each fragment is built with its
 * page info, a pre-inflated page view, the course folder and the table of contents. The adapter
 * tracks whether ViewPager is inside its own update, so that a page requested from outside is
 * committed at once. getIndexById turns a page id into a position: first through the order map in
 * MapPass, then by scanning, and finally by falling back to the pager's current page.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.fragment.BookPlayFragment;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.MapPass;
import com.jg.bmwyxx.model.SavePageInfo;
import com.jg.bmwyxx.model.TreeSource;
import com.jg.zz.CourseLessonToolFactory.ChapterHelper;

import java.util.List;
import java.util.Map;

/**
 * 课件播放的各页，每页一个 BookPlayFragment，页序即 pages 的顺序（已按目录排好）。
 * <p>
 * 课件目录由章节算出：课件文件路径去掉最后 4 个字符（扩展名，如 ".jgc"），与 BookPlayActivity
 * 释放文件的目录相同。
 */
public class BookPlayFragmentAdapter extends FragmentStatePagerAdapter {

	private final Context context;
	private final List<SavePageInfo> pages;
	private final MapPass mapPass;
	private final List<TreeSource> treeSources;
	/** 课件目录，以 "/" 结尾 */
	private final String basePath;

	private ViewPager viewPager;
	/** 处在 ViewPager 的 startUpdate 与 finishUpdate 之间 */
	private boolean inPagerUpdate = false;

	public BookPlayFragmentAdapter(FragmentManager fm, Context context, List<SavePageInfo> pages,
			MapPass mapPass, Chapter chapter, List<TreeSource> treeSources) {
		super(fm);
		this.context = context;
		this.pages = pages;
		this.mapPass = mapPass;
		this.treeSources = treeSources;
		// For a lesson path such as "/x/course.jgc" the base path becomes "/x/course/"; a path
		// shorter than 4 characters makes substring throw.
		String lessonPath = ChapterHelper.getHelper().getCourseLessonTargetPath(chapter);
		this.basePath = lessonPath.substring(0, lessonPath.length() - 4) + "/";
	}

	/**
	 * 各页的视图以这个 ViewPager 为父视图来生成；getIndexById 找不到页时留在它的当前页
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		BookPlayFragment fragment = new BookPlayFragment();
		Bundle args = new Bundle();
		args.putSerializable("savePageInfo", pages.get(position));
		fragment.setArguments(args);
		// Inflating with the pager as parent and attachToRoot set to false gives proper layout
		// params without adding the view. viewPager is null here if setViewPager has not been
		// called yet.
		View pageView = LayoutInflater.from(context).inflate(R.layout.book_play_page, viewPager, false);
		fragment.setView(pageView);
		fragment.setBasePath(basePath);
		// 每页都带上目录，不论哪一页最后绑定目录按钮，弹出的目录都不为空
		fragment.setMenuData(treeSources);
		return fragment;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		inPagerUpdate = true;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		inPagerUpdate = false;
		super.finishUpdate(container);
	}

	/**
	 * 返回该位置的 BookPlayFragment。宿主在 ViewPager 自己的更新之外取页来放声音，
	 * 如果这一页还没建（例如 ViewPager 还没有第一次布局），新建的页立即提交，
	 * 返回时它已生成视图、读出了页上的声音；已建的页原样返回。
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// Outside a pager update, the fragment transaction started by the parent would stay
		// pending; calling the parent's finishUpdate commits it now. Inside an update, the pager's
		// own finishUpdate does that later.
		if (!inPagerUpdate) {
			super.finishUpdate(container);
		}
		return item;
	}

	/**
	 * 页 ID 在页序中的位置；没有这一页时为 ViewPager 的当前位置（不翻页）
	 */
	public int getIndexById(String pageId) {
		if (pageId == null || pages == null) {
			return currentItem();
		}
		// For example, if the map gives "p7" order 3 and pages[3] has id "p7", 3 is returned
		// without a scan; if pages[3] has another id, the loop finds "p7" wherever it is.
		Map<String, Integer> sortMap = mapPass == null ? null : mapPass.getMap();
		Integer order = sortMap == null ? null : sortMap.get(pageId);
		// 目录序号与页序一致时直接用（目录里每项都有对应页时总是如此）
		if (order != null && order >= 0 && order < pages.size()
				&& pageId.equals(pages.get(order).getPageId())) {
			return order;
		}
		for (int i = 0; i < pages.size(); i++) {
			if (pageId.equals(pages.get(i).getPageId())) {
				return i;
			}
		}
		// An unknown id keeps the pager where it is, or gives 0 before setViewPager has been
		// called.
		return currentItem();
	}

	private int currentItem() {
		return viewPager == null ? 0 : viewPager.getCurrentItem();
	}
}
