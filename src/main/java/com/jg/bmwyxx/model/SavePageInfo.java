/*
 * One courseware page parsed from content.json, exposing its ID, its design width and height, a
 * background colour string and the videos and sounds placed on it. All fields are read-only, and
 * item coordinates are measured against the page's design size.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课件的一页（content.json 数组的一项），字段名即 JSON 键。
 * 宽高是课件设计时的尺寸，播放时按屏幕缩放。
 */
public class SavePageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String PageId;
	private double Width;
	private double Height;
	/** 背景色 "#RRGGBB" */
	private String Background;
	/** 页面上的视频、声音 */
	private List<SaveItemList> SaveItemList;

	public String getPageId() {
		return PageId;
	}

	public double getWidth() {
		return Width;
	}

	public double getHeight() {
		return Height;
	}

	public String getBackground() {
		return Background;
	}

	public List<SaveItemList> getSaveItemList() {
		return SaveItemList;
	}
}
