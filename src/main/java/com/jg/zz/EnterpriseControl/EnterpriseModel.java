/*
 * Enterprise settings as the server sends them, with field names matching the JSON keys, also
 * stored locally and keyed by enterprise id.
 */
package com.jg.zz.EnterpriseControl;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * 企业配置，字段名即服务器返回的 JSON 键；也保存在本地数据库中
 */
public class EnterpriseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key; EnterPriseManager looks the model up by the user's enterprise id.
	 */
	@Id
	private String EnterpriseId;
	/** 公司名称 */
	private String CompanyName;
	/** 企业名，用于网页地址 */
	private String EpsName;
	/** 分享栏目：-1 为校内/校外分享 */
	private int IsEducation;
	/** 功能模块 */
	private List<EnterpriseModelTab> Tabs;

	public String getEnterpriseId() {
		return EnterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		EnterpriseId = enterpriseId;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public String getEpsName() {
		return EpsName;
	}

	public int getIsEducation() {
		return IsEducation;
	}

	public List<EnterpriseModelTab> getTabs() {
		return Tabs;
	}

	/**
	 * Tabs are stored in their own table, and EnterPriseManager reattaches them here when it loads
	 * the model.
	 */
	public void setTabs(List<EnterpriseModelTab> tabs) {
		Tabs = tabs;
	}
}
