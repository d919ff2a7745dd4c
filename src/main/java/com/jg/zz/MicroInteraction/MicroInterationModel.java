/*
 * One micro-interaction item as the server sends it; the field names match the JSON keys, and the
 * class is serializable so it can travel in an intent.
 */
package com.jg.zz.MicroInteraction;

import java.io.Serializable;

/**
 * 微互动项目，字段名即服务器返回的 JSON 键
 */
public class MicroInterationModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Title;
	private String IconPath;
	/**
	 * 互动介绍
	 */
	private String Introduce;

	public String getTitle() {
		return Title;
	}

	public String getIconPath() {
		return IconPath;
	}

	public String getIntroduce() {
		return Introduce;
	}
}
