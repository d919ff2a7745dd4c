/*
 * Hosts two address-book fragments in one container and swaps between them by hiding and showing.
 * onCreate sets up the address-book service, makes itself the list-update listener of the main
 * fragment and the switch controller of the search fragment, and then adds only the main fragment.
 * switchFragment adds the search fragment the first time it is shown. updateList passes data from
 * the main fragment on to the search fragment.
 */
package com.jg.zz.AdressBook.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookServiceImpl;
import com.jg.zz.AdressBook.interface_and_impl.SwitchFragmentControllerIntf;
import com.jg.zz.AdressBook.interface_and_impl.UpdateMsgListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookActivity extends FragmentActivity implements
		SwitchFragmentControllerIntf, UpdateMsgListener {
	// 用于fragment切换的管理类
	private Map<SwitchFragmentControllerIntf.FragmentName, Fragment> fragmentMap;
	// 当前的fragment
	private Fragment mContentFragment;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时（旋转或进程恢复后）旧的碎片不恢复，与第一次进入一样重新建立碎片和各字段
		super.onCreate(null);
		setContentView(R.layout.ad_book_activity);
		AdressBookServiceImpl.createAdressBookService(this.getApplication(),
				GetUserInfo.getInstance(this).getUserInfo());
		// The main fragment reports new data back through updateList, and the search fragment
		// calls switchFragment on this activity.
		AdressBookFragment adFragment = new AdressBookFragment();
		adFragment.setUpdateMsgListener(this);
		SearchAdbookFragment searchAdFragment = new SearchAdbookFragment();
		searchAdFragment.setSwitchFragmentController(this);// 调用本类的方法
		fragmentMap = new HashMap<SwitchFragmentControllerIntf.FragmentName, Fragment>();
		fragmentMap.put(SwitchFragmentControllerIntf.FragmentName.AdBookFragment,
				adFragment);
		fragmentMap.put(
				SwitchFragmentControllerIntf.FragmentName.SearchAdBookFragment,
				searchAdFragment);
		mFragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.add(R.id.fragementParentLayout, adFragment);
		mContentFragment = adFragment;
		transaction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	/**
	 * @param fromName 原切换前的fragment
	 * @param toName   要切到的fragment
	 */
	public void switchFragment(FragmentName fromName, FragmentName toName) {
		Fragment from = fragmentMap.get(fromName);
		Fragment to = fragmentMap.get(toName);
		// Switching to the fragment already shown does nothing, so repeated requests do not stack
		// transactions.
		if (mContentFragment != to) {
			mContentFragment = to;

			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			// A fragment is added only the first time it is shown; after that it is just unhidden,
			// so its views and state survive each switch.
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.fragementParentLayout, to)
						.commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

	@SuppressWarnings("unchecked")
	/**
	 * 取到更新信息的时候调用如下方法为当前的SearchFragment提供数据源
	 */
	@Override
	public void updateList(List data) {
		// Null data is ignored; otherwise the list goes straight to the search fragment, whether
		// or not that fragment has been added yet.
		if (data != null) {
			Fragment srfg = fragmentMap.get(FragmentName.SearchAdBookFragment);
			if (srfg != null) {
				SearchAdbookFragment searchFragment = (SearchAdbookFragment) srfg;
				searchFragment.updateList(data);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
