/*
 * Fetches news, a single news item and its reviews, and posts a review, all through
 * HttpUtil.getSoap. Each method puts its arguments into an insertion-ordered map, turns it into a
 * JSON string, and sends it with a method name and a second fixed argument. Replies are parsed
 * with Gson. Failure handling differs by method: the news list turns an error object into a
 * one-element list, the single item and the reviews return null, and posting returns the raw
 * reply. Callers get the shared instance from getServiceInstance.
 */
package com.jg.zz.information.inter_and_impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.information.model.NewsFile;
import com.jg.zz.information.model.NewsInfo;
import com.jg.zz.information.model.NewsReview;
import com.jg.zz.util.GsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息服务接口实现类
 */
public class NewsInfoServiceImpl implements InformationServiceIntf {

	/**
	 * Created lazily on the first call to getServiceInstance and then reused.
	 */
	private static NewsInfoServiceImpl service;
	private static Context mContext;

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static NewsInfoServiceImpl getServiceInstance() {
		if (service == null) {
			service = new NewsInfoServiceImpl();
		}
		return service;
	}

	/**
	 * 获取所有的新闻信息
	 * 
	 * @param userId 
	 * @param sid 
	 * @param enterpriseId 
	 * @param page 目前加载了几页
	 * @return
	 */
	public List<NewsInfo> getAllNewsInfo(String userId, String sid,
			String enterpriseId, String page) {
		List<NewsInfo> newsInfos = null;
		String info = null;
		// LinkedHashMap keeps the keys in insertion order, so the JSON parameter lists them in the
		// order put.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userId);
		map.put("sid", sid);
		map.put("enterpriseid", enterpriseId);
		map.put("page", page);
		Gson gson = new Gson();
		String param = gson.toJson(map);
		info = HttpUtil.getSoap("AppGetNews", "newsinfo", param);
		// A null reply gives null, which callers can tell apart from an empty list.
		if (info == null) {
			return null;
		} else {
			newsInfos = new ArrayList<NewsInfo>();
			try {
				// Parsing as a JSONArray first checks that the reply is an array before Gson maps
				// it; a reply that is a JSON object throws and falls into the error branch.
				JSONArray array = new JSONArray(info);
				newsInfos = gson.fromJson(array.toString(),
						new TypeToken<List<NewsInfo>>() {
						}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
				if (info != null) {
					try {
						// For a reply such as {"Error":"x"}, the result is a one-element list
						// whose NewsInfo has only Error set. If this parse also fails, the empty
						// list made above is returned.
						JSONObject object = new JSONObject(info);
						NewsInfo newsInfo = new NewsInfo();
						newsInfo.setError(object.getString("Error"));
						newsInfos.add(newsInfo);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			return newsInfos;
		}
	}

	/**
	 * 获取单条新闻信息
	 * 
	 * @param userId
	 * @param sid
	 * @param newId
	 * @return
	 */
	public NewsInfo getOneNews(String userId, String sid, String newId) {
		NewsInfo newsInfo = null;
		String soap = null;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userId);
		map.put("sid", sid);
		map.put("newid", newId);
		String param = GsonUtils.toJson(map);
		soap = HttpUtil.getSoap("AppGetOneNewInfoTwo", "newinfo", param);
		// Both an empty reply and any reply that contains the text "Error" anywhere give null.
		if (TextUtils.isEmpty(soap) || soap.contains("Error")) {
			return null;
		} else {
			newsInfo = GsonUtils.getFromGson(soap, NewsInfo.class);
			return newsInfo;
		}
	}

	/**
	 * 获取新闻互动
	 * 
	 * @param userId
	 * @param sid
	 * @param newId
	 * @return
	 */
	public List<NewsReview> getNewsReviews(String userId, String sid,
			String newId, String page) {
		List<NewsReview> newsReviews = null;
		String soap = null;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userId);
		map.put("sid", sid);
		map.put("newid", newId);
		map.put("page", page);
		String param = GsonUtils.toJson(map);
		soap = HttpUtil.getSoap("AppGetNewReview", "newinfo", param);
		// Only null and a reply containing "Error" are rejected here; an empty string still goes
		// on to the Gson list parse.
		if (soap == null || soap.contains("Error")) {
			return null;
		} else {
			newsReviews = GsonUtils.getListFromGson(soap,
					new TypeToken<List<NewsReview>>() {
					}.getType());
			return newsReviews;
		}

	}

	@Override
	public void downloadNewsFiles(NewsFile file) {

	}

	@Override
	public String getDownloadNewsFileLocalPath(String fileName) {
		return null;
	}

	/**
	 * The reply string is returned as it is, so the caller must work out whether the post
	 * succeeded; the comment text is sent under the key reviewtxt.
	 */
	@Override
	public String addNewReview(NewsReview review, String sid) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String,String>();
		map.put("userid", review.getUserId());
		map.put("sid", sid);
		map.put("newid", review.getNewsId());
		map.put("reviewtxt", review.getCommentText());
		String param = GsonUtils.toJson(map);
		String soap = HttpUtil.getSoap("AppAddNewReiview", "newinfo",param);
		return soap;
	}

}
