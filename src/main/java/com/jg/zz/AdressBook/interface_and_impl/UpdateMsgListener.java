/*
 * Callback that hands newly fetched contact data to the hosting screen.
 */
package com.jg.zz.AdressBook.interface_and_impl;

import java.util.List;

/**
 * 取到更新的通讯录时通知宿主界面
 */
public interface UpdateMsgListener {

	void updateList(List data);
}
