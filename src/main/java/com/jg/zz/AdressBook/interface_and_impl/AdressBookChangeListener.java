/*
 * Callback that receives the whole new contact list after each change.
 */
package com.jg.zz.AdressBook.interface_and_impl;

import com.jg.bmwyxx.model.UserInfo;

import java.util.List;

/**
 * 通讯录变动的监听
 */
public interface AdressBookChangeListener {

	void updateAdressBook(List<UserInfo> userInfos);
}
