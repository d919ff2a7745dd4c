/*
 * One exam, questionnaire or exam report parsed from the server; the same class backs all three
 * list adapters, and each reads only the fields it shows. Only the error text has a setter, and
 * the class is serializable so it can travel in intents.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;

/**
 * 考试、问卷或考试报表，字段名即服务器返回的 JSON 键
 */
public class Examination implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器返回的错误 */
	private String Error;
	private String ReportId;
	private String ResultId;
	private String Title;
	private String StartDate;
	private String EndDate;
	/** 考试时长 */
	private String Timelong;
	/** 是否已开始 */
	private boolean Begining;
	/** 交卷时间 */
	private String SubmitDate;
	/** "true" 通过，"false" 未通过 */
	private String Pass;
	/** 含 "0" 为缺考 */
	private String Status;
	/** 含 "true" 为满分 */
	private String FullScore;
	private String Score;

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public String getReportId() {
		return ReportId;
	}

	public String getResultId() {
		return ResultId;
	}

	public String getTitle() {
		return Title;
	}

	public String getStartDate() {
		return StartDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public String getTimelong() {
		return Timelong;
	}

	/**
	 * Returns a primitive boolean, so a reply without this key reads as false.
	 */
	public boolean getBegining() {
		return Begining;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public String getPass() {
		return Pass;
	}

	public String getStatus() {
		return Status;
	}

	public String getFullScore() {
		return FullScore;
	}

	public String getScore() {
		return Score;
	}
}
