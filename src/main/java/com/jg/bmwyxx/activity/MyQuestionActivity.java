/*
 * Hosts two question fragments in a ViewPager with two tab buttons above it. A button tap moves
 * the pager without animation. Every page change, by tap or swipe, runs isLocal or isOnLine, which
 * marks the matching button selected and black and turns the other gray. The search button starts
 * SearchFragment as an activity with a Share extra.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.fragment.MyQuestionDFragment;
import com.jg.bmwyxx.fragment.MyQuestionTFragment;
import com.jg.bmwyxx.fragment.SearchFragment;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MyQuestionActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager mPager;
	private Button btnT,btnD;
	/**
	 * Stays -1 until onPageSelected first fires, so until then a tap on either button always calls
	 * setCurrentItem.
	 */
	private int currentIndex=-1;
	private ArrayList<Fragment> fs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_questionpage);
		
		// initView must run first because initListener and initData use mPager; initData comes
		// last so fs is filled before the adapter reads it.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		btnT=(Button)findViewById(R.id.fragment_questionpage_btnt);
		btnD=(Button)findViewById(R.id.fragment_questionpage_btnd);
		mPager=(ViewPager)findViewById(R.id.pager);
		btnT.setOnClickListener(this);
		btnD.setOnClickListener(this);
		findViewById(R.id.fragment_questionpage_btnsearch).setOnClickListener(this);
		
		// Starts in the same button state that isLocal sets, matching page 0, which initData
		// shows.
		btnT.setSelected(true);
		btnD.setSelected(false);
		btnT.setTextColor(getResources().getColor(R.color.black));
		btnD.setTextColor(getResources().getColor(R.color.gray_txt));
		
	}
	private void initData(){
		fs=new ArrayList<Fragment>();
		fs.add(new MyQuestionTFragment());
		fs.add(new MyQuestionDFragment());
		
		mPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		mPager.setCurrentItem(0,false);
	}
	private void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_questionpage_btnt:
			if (currentIndex != 0)
				mPager.setCurrentItem(0,false);
			break;
		case R.id.fragment_questionpage_btnd:
			if (currentIndex != 1)
				mPager.setCurrentItem(1,false);
			break;
		case R.id.fragment_questionpage_btnsearch:
			startActivity(new Intent(this, SearchFragment.class).putExtra("Share", "Share"));
			break;
		default:
			break;
		}
	}

	private void isLocal() {
		btnT.setSelected(true);
		btnD.setSelected(false);
		btnT.setTextColor(getResources().getColor(R.color.black));
		btnD.setTextColor(getResources().getColor(R.color.gray_txt));
	}

	private void isOnLine() {
		btnT.setSelected(false);
		btnD.setSelected(true);
		btnT.setTextColor(getResources().getColor(R.color.gray_txt));
		btnD.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * Returns the instances stored in fs rather than creating new ones, so getCount is 2 and
	 * positions 0 and 1 map to the two fragments added in initData.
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
	 * Takes a View so it matches the signature used by android:onClick in layouts; it only closes
	 * the activity.
	 */
	public void doClick(View v) {
		finish();
	}
}
