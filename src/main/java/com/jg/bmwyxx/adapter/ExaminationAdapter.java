/*
 * Lists Examination records as rows that show the title, start time, end time and duration, and
 * styles each row by whether the exam has begun. Rows are recycled through a ViewHolder kept in
 * the tag. The begun flag decides the button text, the colours, the icon and which touch listener
 * the row carries. The examination field holds only the item bound by the current getView call.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Examination;

import java.util.List;

/**
 * examinations stays null until setExaminations() is called, and getCount() needs it set first.
 */
public class ExaminationAdapter extends BaseAdapter {

	private List<Examination> examinations;
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Overwritten on every getView call; it keeps nothing between calls.
	 */
	private Examination examination;
	public ExaminationAdapter(Context ctx){
		this.ctx = ctx;
		this.mInflater = LayoutInflater.from(ctx);
	}
	public List<Examination> getExaminations() {
		return examinations;
	}

	public void setExaminations(List<Examination> examinations) {
		this.examinations = examinations;
	}
	@Override
	public int getCount() {
		return examinations.size();
	}

	@Override
	public Examination getItem(int position) {
		return examinations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The first use of a row view inflates it and caches every child view in the holder; later
		// reuse reads the holder back from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_test, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_test_img);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.item_test_title);
			viewHolder.mTbegintime = (TextView) convertView.findViewById(R.id.item_test_begintime);
			viewHolder.mTendtime = (TextView) convertView.findViewById(R.id.item_test_endtime);
			viewHolder.mTtime = (TextView) convertView.findViewById(R.id.item_test_time);
			viewHolder.btnexam = (Button) convertView.findViewById(R.id.item_test_btnbegin);
			viewHolder.test_new_tag = (ImageView) convertView.findViewById(R.id.test_new_tag);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With a null or empty list, or a null entry, the row is returned as inflated or as last
		// bound, without new text.
		if((examinations!=null)&&(examinations.size()>0)){
			examination = examinations.get(position);
			if(examination != null){
				viewHolder.mTitle.setText(examination.getTitle());
				viewHolder.mTbegintime.setText("开始时间:"+examination.getStartDate());
				viewHolder.mTendtime.setText("结束时间:"+examination.getEndDate());
				viewHolder.mTtime.setText("考试时长:"+examination.getTimelong());
				if(examination.getBegining()){
					viewHolder.btnexam.setText("开始考试");
					// convertView may be recycled from a not-started row that carries a
					// touch-consuming listener. Installing this pass-through listener, which
					// returns false, replaces it so that normal item clicks reach this row again.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
						
							return false;
						}
					});
					// Begun rows get the blue text, the begin-button background and the examover
					// icon.
					viewHolder.btnexam.setTextColor(Color.parseColor("#30a5FF"));
					viewHolder.btnexam.setBackgroundResource(R.drawable.begintest_btn_06);
					viewHolder.img.setImageResource(R.drawable.examover);
				}else if(!examination.getBegining()){
					viewHolder.btnexam.setText("未开始");
					viewHolder.btnexam.setTextColor(Color.parseColor("#FF6000"));
					viewHolder.btnexam.setBackgroundResource(R.drawable.nobegin_btn);
					viewHolder.img.setImageResource(R.drawable.examnobegin);
					// Returning true consumes the touch, so an exam that has not begun gets a
					// toast instead of an item click.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Toast.makeText(ctx, "该考试还未开始", Toast.LENGTH_SHORT).show();
							return true;
						}
					});
				}
			}
		}
		return convertView;
	}
	class ViewHolder {
		ImageView img;
		TextView mTitle;
		TextView mTbegintime;
		TextView mTendtime;
		TextView mTtime;
		Button btnexam;
		ImageView test_new_tag;
	}

}
