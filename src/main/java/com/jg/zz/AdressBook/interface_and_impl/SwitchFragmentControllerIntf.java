/*
 * Contract for moving between the contact list fragment and the contact search fragment.
 */
package com.jg.zz.AdressBook.interface_and_impl;

/**
 * 通讯录与搜索两个 fragment 之间的切换
 */
public interface SwitchFragmentControllerIntf {

	enum FragmentName {
		AdBookFragment, SearchAdBookFragment
	}

	void switchFragment(FragmentName fromName, FragmentName toName);
}
