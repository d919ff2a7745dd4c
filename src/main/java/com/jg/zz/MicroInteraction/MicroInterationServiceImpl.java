/*
 * Fetches one page of MicroInterationModel items from the remote GetGameList SOAP method and
 * parses the JSON reply with Gson. getMicroInteraService hands out a single static instance.
 */
package com.jg.zz.MicroInteraction;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.utils.HttpUtilss;
import com.jg.zz.util.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class MicroInterationServiceImpl implements MicroInterationServiceIntf {

	private static MicroInterationServiceImpl service;
	private static Context mContext;

	public MicroInterationServiceImpl(Context context) {
		this.mContext = context;
	}

	public static MicroInterationServiceImpl getMicroInteraService() {

		if (service == null) {
			service = new MicroInterationServiceImpl(mContext);

		}
		return service;

	}

	@Override
	public List<MicroInterationModel> getMicroInterationList(
			String enterpriseId, String customerId, String pageindex,
			String pagesize, String sId) {
		String methodName = "GetGameList";
		// A LinkedHashMap keeps insertion order, so the JSON fields come out as enterpriseid,
		// customerid, pageindex, sid, pagesize.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("enterpriseid", enterpriseId);
		map.put("customerid",customerId);
		map.put("pageindex",pageindex);
		map.put("sid", sId);
		map.put("pagesize", pagesize);
		String param = GsonUtils.toJson(map);
		String results = HttpUtilss.getSoap(methodName, "param", param);
		// A null reply, or one containing "Error" anywhere, yields null, which the caller turns
		// into its failure message.
		if (results != null && !results.contains("Error")) {
			java.lang.reflect.Type type = new TypeToken<List<MicroInterationModel>>() {}.getType();
			List<MicroInterationModel> microInterationModelList = (List<MicroInterationModel>) GsonUtils
					.getListFromGson(results, type);
			return microInterationModelList;
		}
		return null;
	}

}
