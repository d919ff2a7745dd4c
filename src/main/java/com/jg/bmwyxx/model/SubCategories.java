package com.jg.bmwyxx.model;

/**
 * 子分类（Category 的 "SubCategories" 数组元素），字段名即 JSON 键
 */
public class SubCategories {

	/** 子分类ID */
	private String ID;
	private String Name;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}
}
