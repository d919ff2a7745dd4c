package com.jg.zz.util.view.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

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
}
