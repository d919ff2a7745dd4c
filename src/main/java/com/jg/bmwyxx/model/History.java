/*
 * Search-history entry whose text the history adapter shows; type is written here but has no
 * getter.
 */
package com.jg.bmwyxx.model;

/**
 * 一条搜索记录（本地表 com_jg_bmwyxx_model_History）；type 区分课程搜索与知识问答搜索
 */
public class History {

	private int id;
	private String type;
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}
}
