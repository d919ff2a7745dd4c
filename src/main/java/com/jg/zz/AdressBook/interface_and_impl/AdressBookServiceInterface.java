package com.jg.zz.AdressBook.interface_and_impl;

import com.jg.bmwyxx.model.UserInfo;

import java.util.List;

/**
 * 通讯录服务
 */
public interface AdressBookServiceInterface {

	/**
	 * 取得某日期（yyyy-MM-dd）以来有变动的联系人，失败返回 null
	 */
	List<UserInfo> getUpdatedUserInfo(String uid, String sid, String lastRequestDate, String enterpriseId);
}
