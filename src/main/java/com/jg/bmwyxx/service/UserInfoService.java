/*
 * Sends registration, login and password-change requests as ordered JSON inside the customerinfo
 * SOAP parameter. Each method returns null when the call fails. Otherwise it passes the server's
 * answer back as a code string, a parsed UserInfo or a message.
 */
package com.jg.bmwyxx.service;

import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * 登录与注册
 */
public class UserInfoService {

	/**
	 * 注册。返回 "0"/"1" 失败，"2" 用户名已被注册，"3" 邮箱已被注册，否则为新用户的ID；无法连接时为 null
	 */
	public String register(String customerpwd, String customername, String customeremail) {
		// The parameter order (password first) differs from the key order sent, which is name,
		// password, email.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("customername", customername);
		map.put("customerpwd", customerpwd);
		map.put("customeremail", customeremail);
		return HttpUtil.getSoap("AppCustomerRegister", "customerinfo", GsonUtils.toJson(map));
	}

	/**
	 * 登录。失败时 getError() 为服务器的提示；无法连接时为 null
	 */
	public UserInfo login(String customername, String customerpwd) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("customername", customername);
		map.put("customerpwd", customerpwd);
		// The same UserInfo type carries both success and failure, so callers test getError()
		// before using other fields.
		String result = HttpUtil.getSoap("AppCustomerLogin", "customerinfo", GsonUtils.toJson(map));
		if (result == null) {
			return null;
		}
		return GsonUtils.getFromGson(result, UserInfo.class);
	}

	/**
	 * 修改密码。成功返回 "success"，否则为服务器的提示；无法连接时为 null
	 */
	public String changePassword(String userid, String sid, String oldpwd, String newpwd) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userid);
		map.put("sid", sid);
		map.put("oldpwd", oldpwd);
		map.put("newpwd", newpwd);
		String result = HttpUtil.getSoap("AppChangePassword", "customerinfo", GsonUtils.toJson(map));
		// null and the exact text "success" pass through unchanged.
		if (result == null || result.equals("success")) {
			return result;
		}
		try {
			// For {"Error":"x"} this returns x. JSON without Error, and text that is not JSON at
			// all, both come back as the raw reply.
			return new JSONObject(result).optString("Error", result);
		} catch (JSONException e) {
			return result;
		}
	}
}
