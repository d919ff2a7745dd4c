/*
 * Adapter that shows each after-class exercise as a row with its title and creation time, reusing
 * recycled row views. setCoursePractices swaps in a new list and refreshes the view.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.CoursePractice;

import java.util.List;

/**
 * 课后练习列表：标题与时间
 */
public class CoursePracticeAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Must not be null: getCount calls size() on it directly, from the first layout onwards.
	 */
	private List<CoursePractice> coursePractices;

	public CoursePracticeAdapter(Context context, List<CoursePractice> coursePractices) {
		this.mContext = context;
		this.coursePractices = coursePractices;
	}

	public void setCoursePractices(List<CoursePractice> coursePractices) {
		this.coursePractices = coursePractices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coursePractices.size();
	}

	@Override
	public Object getItem(int position) {
		return coursePractices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; a recycled row simply has its
		// two texts overwritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_practice, parent, false);
		}
		CoursePractice practice = coursePractices.get(position);
		((TextView) convertView.findViewById(R.id.item_course_practice_title)).setText(practice.getTitle());
		((TextView) convertView.findViewById(R.id.item_course_practice_time)).setText(practice.getCreateTime());
		return convertView;
	}
}
