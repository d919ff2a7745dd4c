/*
 * Keeps the logged-in user as one JSON string under the key "user" in private SharedPreferences.
 * Every getter parses that string again. Every setter reads the whole record, changes one field
 * and writes everything back. getInstance returns a new wrapper on each call, and each wrapper
 * opens the same preferences file.
 */
package com.jg.bmwyxx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jg.bmwyxx.model.UserInfo;
import com.jg.zz.util.GsonUtils;

/**
 * 已登录的用户，保存在 SharedPreferences 中
 */
public class GetUserInfo {

	/**
	 * Changing either name makes earlier saved logins unreachable.
	 */
	private static final String PREFS = "userinfo";
	private static final String KEY_USER = "user";
	private final SharedPreferences sp;

	private GetUserInfo(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static GetUserInfo getInstance(Context context) {
		return new GetUserInfo(context);
	}

	/**
	 * 当前用户，未登录时各项为空
	 */
	public UserInfo getUserInfo() {
		// When nothing is saved, "{}" gives a UserInfo whose fields are all null. If parsing
		// yields null, an empty object is still returned.
		UserInfo userInfo = GsonUtils.getFromGson(sp.getString(KEY_USER, "{}"), UserInfo.class);
		return userInfo != null ? userInfo : new UserInfo();
	}

	public void setUserInfo(UserInfo userInfo) {
		// commit writes synchronously before returning, so this blocks the calling thread.
		sp.edit().putString(KEY_USER, GsonUtils.toJson(userInfo)).commit();
	}

	/**
	 * Parses the stored JSON on every call. Read getUserInfo() once when several fields are
	 * needed.
	 */
	public String getUId() {
		return getUserInfo().getUserId();
	}

	public String getSId() {
		return getUserInfo().getSId();
	}

	public String getUserName() {
		return getUserInfo().getUserName();
	}

	public String getEnterpriseid() {
		return getUserInfo().getEnterpriseid();
	}

	public boolean isShowExamReport() {
		return getUserInfo().isShowExamReport();
	}

	/**
	 * For example, setUId("7") loads the record, sets UserId to "7" and rewrites the whole JSON,
	 * keeping the other fields.
	 */
	public void setUId(String uId) {
		UserInfo userInfo = getUserInfo();
		userInfo.setUserId(uId);
		setUserInfo(userInfo);
	}

	public void setUserName(String userName) {
		UserInfo userInfo = getUserInfo();
		userInfo.setUserName(userName);
		setUserInfo(userInfo);
	}

	public void setEmail(String email) {
		UserInfo userInfo = getUserInfo();
		userInfo.setEmail(email);
		setUserInfo(userInfo);
	}

	public void setUserState(String userState) {
		UserInfo userInfo = getUserInfo();
		userInfo.setUserState(userState);
		setUserInfo(userInfo);
	}

	public void setIntegral(String integral) {
		UserInfo userInfo = getUserInfo();
		userInfo.setIntegral(integral);
		setUserInfo(userInfo);
	}

	public void setBalance(String balance) {
		UserInfo userInfo = getUserInfo();
		userInfo.setBalance(balance);
		setUserInfo(userInfo);
	}

	/**
	 * 是否第一次进入首页
	 */
	public void setFirstEntry(boolean firstEntry) {
		// Stored as its own key outside the user JSON, so setUserInfo never overwrites it.
		sp.edit().putBoolean("firstEntry", firstEntry).commit();
	}
}
