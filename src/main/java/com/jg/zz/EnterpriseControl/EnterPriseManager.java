/*
 * Keeps the enterprise configuration in one static field shared by every instance. The field is
 * filled lazily from the local database, and fresh copies are fetched from the server with a SOAP
 * call. Saving writes the model and replaces the whole tab table, but it does not change the
 * in-memory copy; callers set that with setAppRuntimeEnterpriseModel.
 */
package com.jg.zz.EnterpriseControl;

import android.content.Context;

import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.util.GsonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedHashMap;
import java.util.List;

public class EnterPriseManager implements EnterPriseManagerIntf {

	/**
	 * Static, so all managers see the same model for the life of the process.
	 */
	private static EnterpriseModel runtimeEnterpriseModel;
	private final Context context;

	public EnterPriseManager(Context context) {
		this.context = context;
	}

	private DbUtils getDbUtils() {
		return MyApplication.getInstance().getDbUtils();
	}

	@Override
	public EnterpriseModel getAppRuntimeEnterpriseModel() {
		// A model missing from the database leaves the field null, and the lookup is tried again
		// on the next call.
		if (runtimeEnterpriseModel == null) {
			try {
				EnterpriseModel model = getDbUtils().findById(EnterpriseModel.class,
						GetUserInfo.getInstance(context).getEnterpriseid());
				if (model != null) {
					// Attaches every row of the tab table, which holds only the tabs of the last
					// model saved.
					List<EnterpriseModelTab> tabs = getDbUtils().findAll(Selector.from(EnterpriseModelTab.class));
					model.setTabs(tabs);
					runtimeEnterpriseModel = model;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return runtimeEnterpriseModel;
	}

	@Override
	public List<EnterpriseModelTab> getAppRuntimeEnterpriseModelTab() {
		EnterpriseModel model = getAppRuntimeEnterpriseModel();
		return model == null ? null : model.getTabs();
	}

	@Override
	public EnterpriseModel getEnterPriseModelFromServer() {
		UserInfo userInfo = GetUserInfo.getInstance(context).getUserInfo();
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("enterpriseid", userInfo.getEnterpriseid());
		map.put("userid", userInfo.getUserId());
		map.put("sid", userInfo.getSId());
		String result = HttpUtil.getSoap("AppGetEnterpriseSetting", "enterpriseinfo", GsonUtils.toJson(map));
		// A null reply, or one containing "Error", counts as failure.
		if (result == null || result.contains("Error")) {
			return null;
		}
		return GsonUtils.getFromGson(result, EnterpriseModel.class);
	}

	@Override
	public void setAppRuntimeEnterpriseModel(EnterpriseModel enterpriseModel) {
		runtimeEnterpriseModel = enterpriseModel;
	}

	@Override
	public void saveEnterPriseModelToSqlite(EnterpriseModel enterpriseModel) {
		try {
			getDbUtils().saveOrUpdate(enterpriseModel);
			// Old tabs are deleted before the new ones are written, so tabs the server dropped
			// disappear locally, and a model without tabs leaves the table empty.
			getDbUtils().deleteAll(EnterpriseModelTab.class);
			if (enterpriseModel.getTabs() != null) {
				getDbUtils().saveOrUpdateAll(enterpriseModel.getTabs());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
