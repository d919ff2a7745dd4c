/*
 * Hosts two child fragments behind a two-tab TabHost and a ViewPager that pages between them,
 * keeping the tab index and the page index equal. onCreateView builds the tabs and the fragment
 * list in the same order, hands the list to the pager adapter, then wires the listeners. Tab
 * clicks move both widgets, and page swipes move the tab. An image button opens
 * ShareCommentActivity for a result, which is passed on to the fragment of the current tab.
 */
package com.jg.zz.MainTabHost.activity_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.zz.MicroShare.MicroShareFragment;
import com.jg.zz.MicroShare.ShareCommentActivity;
import com.jg.zz.VocationalFragment.VocationFragment;
import com.jg.zz.util.view.viewpager.ZZFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VocationnalAndMicroShareSwitchFragment extends Fragment{
	private ViewPager mViewPager;
	private ZZFragmentStatePagerAdapter mViewpagerAdapter;
	private TabHost mTabhost;
	private List<Fragment>fragments;
	/**
	 * Maps each tab's tag text to its position: the R.string.inschool text maps to 0 and the
	 * R.string.outschool text to 1.
	 */
	private Map<String,Integer>tabNameWithIndexes;
	private Context mContext;
	private ImageView mNewShareBtn;
	/**
	 * Pairs a tab's tag text with its position; it is used only while building the tabs in
	 * initFragments.
	 */
	private class TabNameWithIndex{
		public String tagId;
		public int index;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the hosting activity for inflation and resources; initViewPagerAdapter later casts
		// it to FragmentActivity.
		mContext=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView= LayoutInflater.from(mContext).inflate(R.layout.vocationnal_microshare_switch_fragment,null);
		mTabhost=(TabHost)contentView.findViewById(R.id.tabhost);
		mViewPager=(ViewPager)contentView.findViewById(R.id.fragment_viewparent);
		mNewShareBtn=(ImageView)contentView.findViewById(R.id.new_microshare);
		// initFragments must run before initViewPagerAdapter, which needs the filled fragment
		// list, and before initTabhostAndViewpagerListener, which attaches to the tab views that
		// initFragments adds.
		initFragments();
		initViewPagerAdapter();
		initTabhostAndViewpagerListener();
		initNewShareBtn();
		return contentView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the fragment whose list index equals the current tab, which works
		// because tabs and fragments are added in the same order; requests started from the
		// new-share button arrive here with request code 0.
		fragments.get(mTabhost.getCurrentTab()).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Ends on tab 0 and page 0; going through index 1 first makes the final calls real changes
		// from another index rather than repeats of the current one.
		mTabhost.setCurrentTab(1);
		mViewPager.setCurrentItem(1);
		mTabhost.setCurrentTab(0);
		mViewPager.setCurrentItem(0);
	}
	/**
	 * 初始化Fragments以及TabIndex
	 */
	private void initFragments() {
		// TabHost.setup must come before addTab when the host is found by id rather than supplied
		// by a TabActivity.
		mTabhost.setup();
		LayoutInflater inflater=LayoutInflater.from(mContext);
		fragments=new ArrayList<Fragment>();
		tabNameWithIndexes=new HashMap<String, Integer>();
		//校内微分享初始化
		MicroShareFragment microShareFragment=MicroShareFragment.newInstance(false, null);
		TabNameWithIndex microShareTabIndex=new TabNameWithIndex();
		microShareTabIndex.index=0;
		microShareTabIndex.tagId=mContext.getResources().getString(R.string.inschool);
		LinearLayout microItem=(LinearLayout)inflater.inflate(R.layout.tabhost_item,null);
		TextView microText=(TextView) microItem.findViewById(R.id.tabitem_name);
		microText.setText(microShareTabIndex.tagId);
		mTabhost.addTab(mTabhost.newTabSpec(microShareTabIndex.tagId)
				.setIndicator(microItem)
				.setContent(R.id.fragment_viewparent));//未使用其中的布局界面
		tabNameWithIndexes.put(microShareTabIndex.tagId, microShareTabIndex.index);
		// The list position must equal the tab's index, since the pager page, the tab and
		// onActivityResult all use the same index.
		fragments.add(0, microShareFragment);
		
		//校外微分享初始化
		VocationFragment vocationFragment=new VocationFragment();
		TabNameWithIndex vocationTabIndex=new TabNameWithIndex();
		vocationTabIndex.index=1;
		vocationTabIndex.tagId=mContext.getResources().getString(R.string.outschool);
		LinearLayout vocationLayout=(LinearLayout) inflater.inflate(R.layout.tabhost_item, null);
		TextView vocationText=(TextView) vocationLayout.findViewById(R.id.tabitem_name);
		vocationText.setText(vocationTabIndex.tagId);
		mTabhost.addTab(mTabhost.newTabSpec(vocationTabIndex.tagId)
				.setIndicator(vocationLayout)
				.setContent(R.id.fragment_viewparent));
		tabNameWithIndexes.put(vocationTabIndex.tagId, vocationTabIndex.index);
		fragments.add(1, vocationFragment);
		
	}
	private void initTabhost() {
	}
	/**
	 * 初始化ViewpagerAdapter
	 */
	private void initViewPagerAdapter() {
		// The adapter is built from the activity's support fragment manager, so the host must be a
		// FragmentActivity or the cast fails.
		mViewpagerAdapter=new ZZFragmentStatePagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager()).setFragmentList(fragments);
		mViewPager.setAdapter(mViewpagerAdapter);
	}
	/**
	 * 给tabhost和viewpager添加监听
	 */
	private void initTabhostAndViewpagerListener() {
		TabWidget tabWidget=mTabhost.getTabWidget();
		int count=tabWidget.getChildCount();
		for(int i=0;i!=count;i++){
			final int index=i;
			// Replacing each tab view's click handler lets one tap set both the tab and the pager
			// page to the same index.
			tabWidget.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTabhost.setCurrentTab(index);
					mViewPager.setCurrentItem(index);
				}
			});
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Swiping the pager selects the matching tab, so the two stay in step.
				mTabhost.setCurrentTab(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * 初始化添加新的微分享按钮的点击事件
	 */
	private void initNewShareBtn() {
		mNewShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String productId="";
				// The current tab picks the productId extra: tab 0 sends "0", tab 1 sends "-1",
				// and any other index leaves the initial value.
				switch (mTabhost.getCurrentTab()) {
				case 0:
					productId="0";
					break;
				case 1:
					productId="-1";
					break;
				default:break;
				}
				Intent intent=new Intent(mContext, ShareCommentActivity.class);
				intent.putExtra("productId", productId);
				// Started from this fragment rather than the activity, so the result comes back to
				// onActivityResult above.
				startActivityForResult(intent, 0);
			}
		});
	}
}
