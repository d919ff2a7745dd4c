/*
 * Reuses the questionnaire rows unchanged, except that the state column reads "submitted" followed
 * by the questionnaire's submit time.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;

import com.jg.bmwyxx.model.Examination;

/**
 * 已填写的调查问卷：标题、起止时间与提交时间
 */
public class QuestionNaireLookAdapter extends QuestionNaireAdapter {

	public QuestionNaireLookAdapter(Context context) {
		super(context);
	}

	@Override
	protected String state(Examination questionnaire) {
		return "已提交 " + questionnaire.getSubmitDate();
	}
}
