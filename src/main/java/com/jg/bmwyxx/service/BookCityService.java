/*
 * Fetches paged lists of exams and questionnaires from the server. Every public method passes its
 * server method name to getList, which builds an ordered JSON request, sends it as the examinfo
 * SOAP parameter and decides the result shape from the first character of the reply. Callers must
 * handle three outcomes: null when there is no reply, a parsed list, or a single Examination that
 * carries only an error.
 */
package com.jg.bmwyxx.service;

import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.model.Examination;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 考试、问卷与考试报表
 */
public class BookCityService {

	/** 可参加的考试 */
	public List<Examination> getExamination(String userid, String sid, String title, String pageindex, String pagesize) {
		// pageindex and pagesize are passed on as given, as strings.
		return getList("AppGetExamination", userid, sid, title, pageindex, pagesize);
	}

	/** 已参加的考试 */
	public List<Examination> getLookExamination(String userid, String sid, String title, String pageindex, String pagesize) {
		return getList("AppGetLookExamination", userid, sid, title, pageindex, pagesize);
	}

	/** 待填写的问卷 */
	public List<Examination> getQuestionNaire(String userid, String sid, String title, String pageindex, String pagesize) {
		return getList("AppGetQuestionNaire", userid, sid, title, pageindex, pagesize);
	}

	/** 已填写的问卷 */
	public List<Examination> getLookQuestionNaire(String userid, String sid, String title, String pageindex, String pagesize) {
		return getList("AppGetLookQuestionNaire", userid, sid, title, pageindex, pagesize);
	}

	/** 考试报表 */
	public List<Examination> getAllReportTest(String userid, String sid, String pageindex, String pagesize) {
		// The report call has no title filter and sends an empty title instead.
		return getList("AppGetReportTest", userid, sid, "", pageindex, pagesize);
	}

	/**
	 * 分页（pageindex 从 0 开始）取得列表；无法连接时为 null，服务器返回错误时为只含该错误的一项
	 */
	private List<Examination> getList(String method, String userid, String sid, String title, String pageindex,
			String pagesize) {
		// LinkedHashMap keeps insertion order, so the JSON keys come out as userid, sid, title,
		// pageindex, pagesize.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userid);
		map.put("sid", sid);
		map.put("title", title);
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		String result = HttpUtil.getSoap(method, "examinfo", GsonUtils.toJson(map));
		if (result == null) {
			return null;
		}
		// A reply that begins with "[" after leading whitespace is treated as the list; anything
		// else counts as an error.
		if (result.trim().startsWith("[")) {
			return GsonUtils.getListFromGson(result, new TypeToken<List<Examination>>() {
			}.getType());
		}
		List<Examination> error = new ArrayList<Examination>();
		Examination examination = new Examination();
		try {
			// For the reply {"Error":"x"}, the single item's error is x. For plain text, or JSON
			// without an Error key, getString throws and the whole reply becomes the error.
			examination.setError(new JSONObject(result).getString("Error"));
		} catch (JSONException e) {
			examination.setError(result);
		}
		error.add(examination);
		return error;
	}
}
