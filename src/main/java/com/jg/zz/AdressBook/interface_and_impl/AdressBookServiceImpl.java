/*
 * Asks the server for the contacts changed since a given date and builds a lowercase search text
 * for each one. One shared instance is created by createAdressBookService and handed out by
 * getAdressBookServiceInstance, which returns null until that creation has run.
 */
package com.jg.zz.AdressBook.interface_and_impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.AdressBook.handle.PinyinComparator;
import com.jg.zz.util.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从服务器取通讯录的变动
 */
public class AdressBookServiceImpl implements AdressBookServiceInterface {

	private static AdressBookServiceImpl service;

	/**
	 * 创建通讯录服务
	 */
	public static void createAdressBookService(Context context, UserInfo userInfo) {
		if (service == null) {
			service = new AdressBookServiceImpl();
		}
	}

	public static AdressBookServiceInterface getAdressBookServiceInstance() {
		return service;
	}

	@Override
	public List<UserInfo> getUpdatedUserInfo(String uid, String sid, String lastRequestDate, String enterpriseId) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", uid);
		map.put("sid", sid);
		map.put("updatetime", lastRequestDate);
		map.put("enterpriseid", enterpriseId);
		String result = HttpUtil.getSoap("AppGetCustomerByUpdateTime", "customerinfo", GsonUtils.toJson(map));
		// A null reply, or one containing "Error" anywhere, counts as failure and gives null
		// rather than an empty list.
		if (result == null || result.contains("Error")) {
			return null;
		}
		List<UserInfo> userInfos = GsonUtils.getListFromGson(result, new TypeToken<List<UserInfo>>() {
		}.getType());
		if (userInfos != null) {
			for (UserInfo user : userInfos) {
				// 搜索用：姓名、全拼、首字母、用户名，均为小写
				String name = user.getTrueName() == null ? "" : user.getTrueName();
				// The search text joins the name, full pinyin, initials and user name with single
				// spaces and lowercases it, so one substring match covers all four; a null true
				// name becomes empty, and the text then starts with spaces.
				user.setSearchCondition((name + " " + PinyinComparator.getPinyin(name) + " "
						+ PinyinComparator.getInitials(name) + " " + user.getUserName()).toLowerCase());
			}
		}
		return userInfos;
	}
}
