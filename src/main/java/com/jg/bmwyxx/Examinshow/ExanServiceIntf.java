/*
 * Declares the exam lookup and a static factory that returns a new ExanServiceImpl on every call.
 */
package com.jg.bmwyxx.Examinshow;

import com.jg.bmwyxx.model.Examination;

/**
 * 考试服务
 */
public interface ExanServiceIntf {

	/**
	 * 一场考试当前的状态（离开网页考试后查询），取不到时为 null
	 */
	Examination getExamByResultId(String userId, String sId, String resultId);

	static ExanServiceIntf getExanService() {
		return new ExanServiceImpl();
	}
}
