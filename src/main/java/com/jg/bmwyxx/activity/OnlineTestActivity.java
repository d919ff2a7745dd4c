/*
 * Hosts a two-page exam screen: a ViewPager holds an exam-viewing fragment at index 0 and an
 * exam-taking fragment at index 1, and it opens on index 1. onCreate runs initView, initListener
 * and initData in that order, so the views and the page listener exist before the adapter is
 * attached and the first page is chosen. Taps on the two header layouts move the pager. The
 * pager's selection callback records the index in currentIndex and switches which of two underline
 * views is shown. An optional TitleTxt intent extra replaces the default title and the right tab
 * label.
 */
package com.jg.bmwyxx.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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
import com.jg.bmwyxx.fragment.ExaminationFragment;
import com.jg.bmwyxx.fragment.ExaminationLookFragment;
import com.jg.bmwyxx.fragment.SearchFragment;

import java.util.ArrayList;

public class OnlineTestActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * RelativeLayout
	 */
	private RelativeLayout mLocal,mOnLine;
	
	/**
	 * 标题名称
	 */
	private TextView mTitle;
	
	/**
	 * ViewPager
	 */
	private ViewPager mPager;
	
	private ImageView mBtnSearch,mImgLeft,mImgRight;
	
	private TextView mNameLeft,mNameRight,mLineLeft,mLineRight;
	
	/**
	 * Last page reported by the pager listener; it stays -1 until the first selection, so before
	 * that any tab tap calls setCurrentItem.
	 */
	private int currentIndex = -1;
	
	/**
	 * fragment
	 */
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_online);

		initView();
		initListener();
		initData();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView() {
		
		mBtnSearch = (ImageView) findViewById(R.id.fragment_homepage_btnsearch);
		mBtnSearch.setVisibility(View.GONE);
		
		mImgLeft = (ImageView) findViewById(R.id.fragment_homeimgleft);
		mImgRight = (ImageView) findViewById(R.id.fragment_homeimgright);
		mImgLeft.setImageResource(R.drawable.exmain);
		mImgRight.setImageResource(R.drawable.myexmain);
		
		mNameLeft = (TextView) findViewById(R.id.fragment_hometvleft);
		mNameRight = (TextView) findViewById(R.id.fragment_hometvright);
		mNameLeft.setText("参加考试");
		mNameRight.setText("查看考试");
		
		mLineLeft = (TextView) findViewById(R.id.fragment_homelineleft);
		mLineRight = (TextView) findViewById(R.id.fragment_homelineright);
		// The left underline starts visible, the same state onPageSelected gives any page other
		// than 0, which matches the initial page 1 set in initData.
		mLineLeft.setVisibility(View.VISIBLE);
		mLineRight.setVisibility(View.GONE);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mLocal = (RelativeLayout) findViewById(R.id.btn_catelogue_bookshelf);
		mOnLine = (RelativeLayout) findViewById(R.id.btn_catelogue_bookcity);
		mTitle = (TextView) findViewById(R.id.fragment_homepage_tvtile);
		mTitle.setText("微考试");
		
		// A non-empty TitleTxt extra overrides the fixed title and renames the right tab; a
		// missing or empty extra keeps the defaults, because TextUtils.isEmpty treats null as
		// empty.
		String titleTxt = getIntent().getStringExtra("TitleTxt");     
		if(!(TextUtils.isEmpty(titleTxt))){
			mTitle.setText(titleTxt);
			mNameRight.setText("查看试卷");
		}
		
		mLocal.setOnClickListener(this);
		mOnLine.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		
		mLocal.setSelected(true);
		mOnLine.setSelected(false);
	}

	private void initData() {
		// The list must be filled before the adapter is set, because PageAdapter reads its size
		// and items straight from it; list order defines the page indexes.
		fragments = new ArrayList<Fragment>();
		fragments.add(new ExaminationLookFragment());
		fragments.add(new ExaminationFragment());
		
		mPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		// Opens on the exam-taking fragment at index 1, and false skips the scroll animation.
		mPager.setCurrentItem(1,false);
	}

	private void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {      

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				// Index 0 hides the left underline and shows the right one; every other index,
				// here only 1, does the reverse.
				if (position == 0) {
					isLocal();
				} else {
					isOnLine();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_catelogue_bookshelf:
			// Skips setCurrentItem when the pager has already reported this page as selected.
			if (currentIndex != 0) {
				mPager.setCurrentItem(0,false);
			}
			break;
		case R.id.btn_catelogue_bookcity:
			if (currentIndex != 1) {
				mPager.setCurrentItem(1,false);
			}
			break;
		case R.id.fragment_homepage_btnsearch:
			startActivity(new Intent(this,SearchFragment.class));
			break;

		default:
			break;
		}
	}
	
	private void isLocal(){
		mLineLeft.setVisibility(View.GONE);
		mLineRight.setVisibility(View.VISIBLE);
	}

	private void isOnLine(){
		mLineLeft.setVisibility(View.VISIBLE);
		mLineRight.setVisibility(View.GONE);
	}

	/*
	 * 返回事件监听
	 * */
	public void doClick(View view) {
		// Public with a single View parameter, a signature that a layout onClick attribute can
		// bind to; it only delegates to onBackPressed.
		onBackPressed();
	}
	
	private class PageAdapter extends FragmentPagerAdapter {
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the instance prebuilt in initData instead of creating a new one, so index
			// must be 0 or 1.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onBackPressed, and then the event still reaches the superclass handler, whose
		// result is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
