/*
 * Course category parsed from the category list reply, exposing its ID, name and subcategories
 * through getters only.
 */
package com.jg.bmwyxx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类（AppGetCategory 返回的数组元素），字段名即 JSON 键
 */
public class Category {

	/** 分类ID */
	private String ID;
	private String Name;
	/** 子分类；列表适配器对每个分类取 size()，所以默认是空列表 */
	private List<SubCategories> SubCategories = new ArrayList<SubCategories>();

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public List<SubCategories> getSubCategories() {
		return SubCategories;
	}
}
