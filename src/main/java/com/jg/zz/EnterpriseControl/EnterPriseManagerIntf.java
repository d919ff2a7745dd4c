/*
 * Contract for reading, fetching, caching and storing the enterprise configuration.
 */
package com.jg.zz.EnterpriseControl;

import java.util.List;

/**
 * 企业配置：运行时保存在内存中，并存入本地数据库
 */
public interface EnterPriseManagerIntf {

	/**
	 * 运行时的企业配置，内存中没有时从本地数据库读取，都没有时为 null
	 */
	EnterpriseModel getAppRuntimeEnterpriseModel();

	/**
	 * The tab list of the runtime model, or null when there is no model.
	 */
	List<EnterpriseModelTab> getAppRuntimeEnterpriseModelTab();

	/**
	 * 从服务器取企业配置（网络请求，须在后台线程调用），失败返回 null
	 */
	EnterpriseModel getEnterPriseModelFromServer();

	void setAppRuntimeEnterpriseModel(EnterpriseModel enterpriseModel);

	void saveEnterPriseModelToSqlite(EnterpriseModel enterpriseModel);
}
