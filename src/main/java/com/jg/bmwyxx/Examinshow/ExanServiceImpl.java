/*
 * Fetches the current state of one exam: the user id, session id and result id go into an ordered
 * JSON map, which is sent to the AppGetExamByResultId SOAP call, and the reply is parsed into an
 * Examination.
 */
package com.jg.bmwyxx.Examinshow;

import com.jg.bmwyxx.model.Examination;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.util.GsonUtils;

import java.util.LinkedHashMap;

public class ExanServiceImpl implements ExanServiceIntf {

	@Override
	public Examination getExamByResultId(String userId, String sId, String resultId) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", userId);
		map.put("sid", sId);
		map.put("resultid", resultId);
		String result = HttpUtil.getSoap("AppGetExamByResultId", "examinfo", GsonUtils.toJson(map));
		// A null reply, or any reply whose text contains "Error", returns null instead of being
		// parsed.
		if (result == null || result.contains("Error")) {
			return null;
		}
		return GsonUtils.getFromGson(result, Examination.class);
	}
}
