/*
 * Per-user local record of the last time the contact book was requested.
 */
package com.jg.zz.AdressBook.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 每个用户一条的本地配置：上次请求通讯录的日期
 */
public class SystemConfig {

	/**
	 * The user id is the primary key, so each user has one row.
	 */
	@Id
	private String userId;
	private String lastRequestAdressBookTime;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLastRequestAdressBookTime() {
		return lastRequestAdressBookTime;
	}

	public void setLastRequestAdressBookTime(String lastRequestAdressBookTime) {
		this.lastRequestAdressBookTime = lastRequestAdressBookTime;
	}
}
