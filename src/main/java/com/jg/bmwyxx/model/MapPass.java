/*
 * Serializable wrapper that lets the page-ID-to-position map be put into an intent or bundle as a
 * single extra.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 传递目录顺序表：页 ID → 它在目录中的序号（从 0 起）
 */
public class MapPass implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Integer> map;

	public Map<String, Integer> getMap() {
		return map;
	}

	public void setMap(Map<String, Integer> map) {
		this.map = map;
	}
}
