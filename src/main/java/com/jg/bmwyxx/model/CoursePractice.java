/*
 * One after-class exercise from the exercise list reply, exposing its ID, title, creation time and
 * any error text; only the error text can be set.
 */
package com.jg.bmwyxx.model;

/**
 * 课后练习（GetTestList 返回的数组元素），字段名即 JSON 键
 */
public class CoursePractice {

	/** 服务器返回的错误 */
	private String Error;
	/** 练习ID */
	private String Id;
	/** 练习标题 */
	private String Title;
	private String CreateTime;

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getCreateTime() {
		return CreateTime;
	}
}
