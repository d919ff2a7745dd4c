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
	private List<Examination> books;

	public ReportAdapter(Context context) {
		this.mContext = context;
	}

	public void setBooks(List<Examination> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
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
		Examination report = books.get(position);
		((TextView) convertView.findViewById(R.id.item_report_title)).setText(report.getTitle());
		((TextView) convertView.findViewById(R.id.item_report_time)).setText(
				report.getStartDate() + " 至 " + report.getEndDate());
		return convertView;
	}
}
