/*
 * Holds one shared contact list and pushes each replacement to every registered listener, in
 * registration order, on the caller's thread.
 */
package com.jg.zz.AdressBook.interface_and_impl;

import com.jg.bmwyxx.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存中排好序的通讯录，变动时通知各监听者
 */
public class AdressBookManager {

	private static final AdressBookManager manager = new AdressBookManager();
	/**
	 * Replaced whole by updateAdressBook; the getter returns this live list itself.
	 */
	private List<UserInfo> adressBooks = new ArrayList<UserInfo>();
	private final List<AdressBookChangeListener> listeners = new ArrayList<AdressBookChangeListener>();

	public static AdressBookManager getManager() {
		return manager;
	}

	public List<UserInfo> getAdressBooks() {
		return adressBooks;
	}

	public void updateAdressBook(List<UserInfo> userInfos) {
		// Null becomes an empty list, so neither listeners nor getAdressBooks ever see null.
		adressBooks = userInfos != null ? userInfos : new ArrayList<UserInfo>();
		for (AdressBookChangeListener listener : listeners) {
			listener.updateAdressBook(adressBooks);
		}
	}

	public void addAdressBookChangeListener(AdressBookChangeListener listener) {
		// Skipping duplicates keeps one listener from being notified twice per update.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAdressBookChangeListener(AdressBookChangeListener listener) {
		listeners.remove(listener);
	}
}
