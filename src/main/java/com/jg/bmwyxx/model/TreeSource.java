/*
 * One table-of-contents entry read from tree.json by key: a title and the ID of the page it opens.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;

/**
 * 课件目录（tree.json）的一项：标题和它指向的页
 */
public class TreeSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Title;
	private String PageId;

	public String getTitle() {
		return Title;
	}

	public String getPageId() {
		return PageId;
	}
}
