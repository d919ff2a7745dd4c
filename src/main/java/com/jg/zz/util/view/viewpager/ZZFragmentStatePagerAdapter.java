package com.jg.zz.util.view.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以给定的 Fragment 列表为页面的 ViewPager 适配器
 */
public class ZZFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragmentList;

	public ZZFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ZZFragmentStatePagerAdapter setFragmentList(List<Fragment> fragmentList) {
		this.fragmentList = fragmentList;
		return this;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	/**
	 * The pages' transaction is committed here and then run at once. When the pager is updated
	 * while the host's own fragment transaction is running (the share tab sets its page in
	 * onActivityCreated), the support library refuses to run it at once; it then runs right after
	 * the current one.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			// 已提交，随当前的事务之后执行
		}
	}
}
