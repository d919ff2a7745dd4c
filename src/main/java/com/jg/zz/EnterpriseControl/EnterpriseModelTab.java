/*
 * One module of the enterprise configuration, keyed by its code and saved in its own table.
 */
package com.jg.zz.EnterpriseControl;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 企业的一个功能模块（首页图标或底部栏目）
 */
public class EnterpriseModelTab implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 模块编号，如 M001 */
	@Id
	private String Code;
	private String Name;
	/** 排列序号 */
	private String SerialNo;
	/** 0 为显示 */
	private int Show;

	public String getCode() {
		return Code;
	}

	public String getName() {
		return Name;
	}

	/**
	 * The order number is held as text, not as a number.
	 */
	public String getSerialNo() {
		return SerialNo;
	}

	public int getShow() {
		return Show;
	}
}
