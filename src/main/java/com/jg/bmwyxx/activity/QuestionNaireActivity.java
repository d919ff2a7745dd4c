/*
 * Shows two survey pages in a swipeable pager under a two-tab header, reusing the home page layout
 * with its own icons, labels and title. onCreate finds the views, registers the page-change
 * listener and then fills the pager. The listener and the two tab clicks share currentIndex, which
 * holds the last selected page. Page 0 holds the look fragment, page 1 holds the questionnaire
 * fragment, and the pager opens on page 1. A selection shows one of two underline views and hides
 * the other.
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
import com.jg.bmwyxx.fragment.QuestionNaireFragment;
import com.jg.bmwyxx.fragment.QuestionNaireLookFragment;
import com.jg.bmwyxx.fragment.SearchFragment;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class QuestionNaireActivity extends FragmentActivity  implements View.OnClickListener{
	private ImageView mImgLeft;
	private ImageView mImgRight;
	private TextView mNameLeft;
	private TextView mNameRight;
	private TextView mLineLeft;
	private TextView mLineRight;
	private RelativeLayout mLocal;
	private RelativeLayout mOnLine;
	private ViewPager mPager;	
	/**
	 * Stays -1 until a page is selected, so a first tab click always moves the pager.
	 */
	private int currentIndex = -1;
	private ImageView mBtnSearch;
	private TextView mTitle;
	private ArrayList<Fragment> fs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_homepage);	
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		mBtnSearch = (ImageView) findViewById(R.id.fragment_homepage_btnsearch);
		mBtnSearch.setVisibility(View.GONE);
		mImgLeft = (ImageView) findViewById(R.id.fragment_homeimgleft);
		mImgRight = (ImageView) findViewById(R.id.fragment_homeimgright);
		// The left tab starts with its underline shown and the right one hidden, which matches
		// page 1 being opened first.
		mImgLeft.setImageResource(R.drawable.baoma_main_survey_search);
		mImgRight.setImageResource(R.drawable.baoma_main_survey_look);
		mNameLeft = (TextView) findViewById(R.id.fragment_hometvleft);
		mNameRight = (TextView) findViewById(R.id.fragment_hometvright);
		mNameLeft.setText("调查问卷");
		mNameRight.setText("查看问卷");
		mLineLeft = (TextView) findViewById(R.id.fragment_homelineleft);
		mLineRight = (TextView) findViewById(R.id.fragment_homelineright);
		mLineLeft.setVisibility(View.VISIBLE);
		mLineRight.setVisibility(View.GONE);
		mLocal = (RelativeLayout) findViewById(R.id.btn_catelogue_bookshelf);
		mOnLine = (RelativeLayout) findViewById(R.id.btn_catelogue_bookcity);
		mPager = (ViewPager) findViewById(R.id.pager);

		mTitle = (TextView) findViewById(R.id.fragment_homepage_tvtile);
		mTitle.setText("微调查");
		// TextUtils.isEmpty is true for both null and "", so a missing or blank TitleTxt extra
		// keeps the default title.
		String titleTxt = getIntent().getStringExtra("TitleTxt");
		if (!TextUtils.isEmpty(titleTxt)) {
			mTitle.setText(titleTxt);
		}
		
		mLocal.setOnClickListener(this);
		mOnLine.setOnClickListener(this);
		 mBtnSearch.setOnClickListener(this);
	}

	private void initData(){
		// The adapter reads fs by index, so fs must be filled before setAdapter. The list order
		// sets the page order: look fragment at 0, questionnaire at 1.
		fs=new ArrayList<Fragment>();
		fs.add(new QuestionNaireLookFragment());
		fs.add(new QuestionNaireFragment());
		mPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		// Opens on page 1 with no scroll animation. The listener is registered before this call
		// because initListener runs before initData.
		mPager.setCurrentItem(1, false);
	}
	
	private void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 counts as page 1, since the adapter has exactly two
				// pages.
				currentIndex = position;
				if (position == 0) {
					isLocal();
				} else {
					isOnLine();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_homepage_btnsearch:
			startActivity(new Intent(QuestionNaireActivity.this, SearchFragment.class));
			break;
		case R.id.btn_catelogue_bookcity:
			// Skips the move when page 1 is already recorded as selected. At start currentIndex is
			// -1, so the move always happens.
			if (currentIndex != 1) {
				mPager.setCurrentItem(1, false);
			}
			break;
		case R.id.btn_catelogue_bookshelf:
			if (currentIndex != 0) {
				mPager.setCurrentItem(0, false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called for page 0. It hides the left underline and shows the right one.
	 */
	private void isLocal() {
		mLineLeft.setVisibility(View.GONE);
		mLineRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Called for every page other than 0. It shows the left underline and hides the right one.
	 */
	private void isOnLine() {
		mLineLeft.setVisibility(View.VISIBLE);
		mLineRight.setVisibility(View.GONE);
	}
	
	/**
	 * Serves the pages straight from fs, so getItem(position) and getCount() stay in step with the
	 * list, here two pages.
	 */
	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fs.get(position);
		}

		@Override
		public int getCount() {
			return fs.size();
		}

	}
	/**
	 * Same effect as the back key; it takes a View so it can serve as a click handler.
	 */
	public void doClick(View v){
		onBackPressed();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onBackPressed and then still passes the event to super.onKeyDown, which
		// returns the final result.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;		
		}
		return super.onKeyDown(keyCode, event);
	}

}
