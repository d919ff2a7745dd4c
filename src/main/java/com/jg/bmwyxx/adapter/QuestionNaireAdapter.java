/*
 * Binds questionnaires to rows showing a title, a start-to-end date range and a state label. The
 * caller sets the list with setExaminations and then notifies the view. getView fills each
 * recycled or newly inflated row, and takes the state text from the overridable state hook, so a
 * subclass can change that label and nothing else.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Examination;

import java.util.List;

/**
 * 待填写的调查问卷：标题、起止时间
 */
public class QuestionNaireAdapter extends BaseAdapter {

	private final Context mContext;
	private List<Examination> examinations;

	public QuestionNaireAdapter(Context context) {
		this.mContext = context;
	}

	public void setExaminations(List<Examination> examinations) {
		this.examinations = examinations;
	}

	@Override
	public int getCount() {
		return examinations == null ? 0 : examinations.size();
	}

	@Override
	public Object getItem(int position) {
		return examinations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_questionnaire, parent, false);
		}
		Examination questionnaire = examinations.get(position);
		((TextView) convertView.findViewById(R.id.item_questionnaire_title)).setText(questionnaire.getTitle());
		((TextView) convertView.findViewById(R.id.item_questionnaire_time)).setText(
				questionnaire.getStartDate() + " 至 " + questionnaire.getEndDate());
		((TextView) convertView.findViewById(R.id.item_questionnaire_state)).setText(state(questionnaire));
		return convertView;
	}

	/**
	 * This base version returns a fixed "go fill in" prompt for every questionnaire. Subclasses
	 * override it to label questionnaires that have already been answered.
	 */
	protected String state(Examination questionnaire) {
		return "去填写";
	}
}
