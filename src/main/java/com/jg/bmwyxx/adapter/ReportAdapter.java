/*
 * Lists exam reports as rows showing a title and a date range. The owner passes the list through
 * setExaminations and then notifies the view. A null list reads as zero rows. Each row is filled
 * from the Examination at its position, reusing the recycled view when the list view offers one.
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
 * 考试情况报表列表
 */
public class ReportAdapter extends BaseAdapter {

	private final Context mContext;
	private List<Examination> examinations;

	public ReportAdapter(Context context) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report, parent, false);
		}
		Examination report = examinations.get(position);
		((TextView) convertView.findViewById(R.id.item_report_title)).setText(report.getTitle());
		((TextView) convertView.findViewById(R.id.item_report_time)).setText(
				report.getStartDate() + " 至 " + report.getEndDate());
		return convertView;
	}
}
