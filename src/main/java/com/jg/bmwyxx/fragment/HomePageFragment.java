/*
 * Hosts a two-page ViewPager, with a local page at index 0 and an online page at index 1, and
 * opens on the online page. The header title and both tab labels come from the TitleTxt intent
 * extra, and fixed labels are used when the extra equals 微课程. A tab click moves the pager only
 * when currentIndex differs from that tab's index, and onPageSelected records the new index and
 * toggles which underline TextView is visible. The search button starts SearchFragment with an
 * empty Share extra.
 */
package com.jg.bmwyxx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;

import java.util.ArrayList;

public class HomePageFragment extends FragmentActivity implements
		View.OnClickListener {

	private ImageView mBtnSearch;
	// 本地和在线切换
	private RelativeLayout mOnLine, mLocal;
	private TextView mLineLeft, mLineRight;
	// 名称
	private TextView mNameLeft, mNameRight;
	private ImageView mImgLeft, mImgRight;
	private ArrayList<Fragment> fs;
	private ViewPager mPager;
	/**
	 * Stays -1 until a page selection is reported, so no tab index matches it before then.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_homepage);
		// initListener runs before initData, so the page-change listener is registered before
		// initData sets the starting page.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		mBtnSearch = (ImageView) findViewById(R.id.fragment_homepage_btnsearch);

		mImgLeft = (ImageView) findViewById(R.id.fragment_homeimgleft);
		mImgRight = (ImageView) findViewById(R.id.fragment_homeimgright);
		mImgLeft.setImageResource(R.drawable.wk);
		mImgRight.setImageResource(R.drawable.my_study);

		mNameLeft = (TextView) findViewById(R.id.fragment_hometvleft);
		mNameRight = (TextView) findViewById(R.id.fragment_hometvright);
		// 获取切换的标题
		String titleTxt = getIntent().getStringExtra("TitleTxt");
		// When the extra is empty or missing, the labels and title keep the text they already
		// have.
		if (!TextUtils.isEmpty(titleTxt)) {
			mNameLeft.setText("在线" + titleTxt);
			mNameRight.setText("本地" + titleTxt);
			((TextView) findViewById(R.id.fragment_homepage_tvtile))
					.setText(titleTxt);
		}
		// This check runs after the generic labels are set, so it overrides them for this one
		// title.
		if (!TextUtils.isEmpty(titleTxt) && titleTxt.equals("微课程")) {
			mNameLeft.setText("在线课程");
			mNameRight.setText("我的课程");

		}

		mLineLeft = (TextView) findViewById(R.id.fragment_homelineleft);
		mLineRight = (TextView) findViewById(R.id.fragment_homelineright);
		// The starting underline state, with only the left line shown, matches what isOnLine sets.
		mLineLeft.setVisibility(View.VISIBLE);
		mLineRight.setVisibility(View.GONE);
		mLocal = (RelativeLayout) findViewById(R.id.btn_catelogue_bookshelf);
		mOnLine = (RelativeLayout) findViewById(R.id.btn_catelogue_bookcity);

		mPager = (ViewPager) findViewById(R.id.pager);

		mLocal.setOnClickListener(this);
		mOnLine.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		// The selected flags are set only here; page changes in this class never update them.
		mLocal.setSelected(true);
		mOnLine.setSelected(false);
	}

	private void initData() {
		fs = new ArrayList<Fragment>();
		Fragment f1 = new BookLocalFragment();
		fs.add(f1);
		Fragment f2 = new BookOnLineFragment();
		fs.add(f2);
		// fs must be filled before the adapter is attached, because getItem and getCount both read
		// it.
		mPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		mPager.setCurrentItem(1, false);
	}

	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
			// and this returns the instances created in initData.
			return fs.get(position);
		}

		@Override
		public int getCount() {
			return fs.size();
		}

	}

	private void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				// Index 0 is the local page, and any other index is treated as the online page.
				if (position == 0) {
					isLocal();
				} else {
					isOnLine();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_homepage_btnsearch:
			// 搜索
			startActivity(new Intent(this,SearchFragment.class).putExtra("Share", ""));
			break;
		case R.id.btn_catelogue_bookcity:
			// 在线
			if (currentIndex != 1) {
				mPager.setCurrentItem(1, false);
			}
			break;
		case R.id.btn_catelogue_bookshelf:
			// 本地
			if (currentIndex != 0) {
				mPager.setCurrentItem(0, false);
			}
			break;

		default:
			break;
		}
	}

	// 本地
	private void isLocal() {
		// The local page shows only the right underline, and the online page shows only the left
		// one.
		mLineLeft.setVisibility(View.GONE);
		mLineRight.setVisibility(View.VISIBLE);
	}

	// 在线
	private void isOnLine() {
		mLineLeft.setVisibility(View.VISIBLE);
		mLineRight.setVisibility(View.GONE);
	}

	public void doClick(View v) {
		// Any view wired to this method simply triggers back navigation.
		onBackPressed();
	}

	/**
	 * key 事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs onBackPressed and then still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

}
