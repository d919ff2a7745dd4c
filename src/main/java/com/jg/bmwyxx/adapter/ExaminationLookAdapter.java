/*
 * Builds display rows for finished Examination records. Each row shows the title, the start, end
 * and submit times, a pass, absent or failed label with a matching icon, a full-score badge, and
 * the score drawn as up to three digit images. Each getView call inflates a fresh row and a
 * throwaway ViewHolder, so nothing from a previous item carries over. Score digits are resolved by
 * name at run time through Resources.getIdentifier.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Examination;

import java.util.List;

public class ExaminationLookAdapter extends BaseAdapter {

	private List<Examination> examinations;
	private LayoutInflater mInflater;
	private Context ctx;

	public ExaminationLookAdapter(Context ctx) {
		this.ctx = ctx;
		this.mInflater = LayoutInflater.from(ctx);
	}

	public ExaminationLookAdapter(Context ctx, List<Examination> examinations) {
		this.ctx = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.examinations = examinations;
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
		// The holder is never stored in a tag; it only groups this call's findViewById results.
		ViewHolder viewHolder = new ViewHolder();
		View view = mInflater.inflate(R.layout.item_looktest3, null);
		viewHolder.mTitle = (TextView) view
				.findViewById(R.id.item_testlook_title1);
		viewHolder.mExamtime = (TextView) view
				.findViewById(R.id.item_testlook_examtime1);
		viewHolder.mExamEndtime = (TextView) view
				.findViewById(R.id.item_testlook_endtime1);
		viewHolder.passanwser = (TextView) view.findViewById(R.id.passanwser);
		viewHolder.img = (ImageView) view.findViewById(R.id.item_testlook_img);
		viewHolder.mbegintime = (TextView) view
				.findViewById(R.id.item_testlook_examtime2);
		viewHolder.mScore = (ImageView) view
				.findViewById(R.id.item_testlook_score);
		viewHolder.mScore02 = (ImageView) view
				.findViewById(R.id.item_testlook_score02);
		viewHolder.mScore03 = (ImageView) view
				.findViewById(R.id.item_testlook_score03);
		viewHolder.fullscore = (ImageView) view.findViewById(R.id.fullscore);
		if ((examinations != null) && (examinations.size() > 0)) {
			Examination examination = examinations.get(position);
			if (examination != null) {
				viewHolder.mTitle.setText(examination.getTitle());
				viewHolder.mExamtime.setText("考试时间："
						+ examination.getStartDate());
				viewHolder.mbegintime.setText("结束时间："
						+ examination.getEndDate());
				// The submit date is shown only when getTimelong() is non-empty; otherwise that
				// TextView keeps its layout text.
				if (!TextUtils.isEmpty(examination.getTimelong())) {
					viewHolder.mExamEndtime.setText("交卷时间："
							+ examination.getSubmitDate());
				}
				// Pass is compared as the strings "false" and "true" with the literal first, so a
				// null or any other value skips both branches and leaves the label and icon as
				// inflated.
				if ("false".equals(examination.getPass())) {
					// contains is a substring test, so a status of "0" and also "10" both give the
					// absent label; any other status gives the not-passed label.
					if (examination.getStatus().contains("0")) {
						viewHolder.passanwser.setText("缺考");
						viewHolder.passanwser.setTextColor(Color
								.parseColor("#FF7801"));
						viewHolder.img
								.setImageResource(R.drawable.seacherque);
					} else {
						viewHolder.passanwser.setText("未通过");
						viewHolder.passanwser.setTextColor(Color
								.parseColor("#FF7801"));
						viewHolder.img
								.setImageResource(R.drawable.seacherwei);
					}

				} else if ("true".equals(examination.getPass())) {
					// getFullScore must be non-null for a passed exam; containing "true" shows the
					// full-score badge and icon, otherwise the badge is hidden.
					if(examination.getFullScore().contains("true")){//是否满分  true ： 满分
						viewHolder.passanwser.setText("通过");
						viewHolder.passanwser.setTextColor(Color
								.parseColor("#30a5ff"));
						viewHolder.img
								.setImageResource(R.drawable.seacherman);
						viewHolder.fullscore.setVisibility(View.VISIBLE);
					}else{
						viewHolder.passanwser.setText("通过");
						viewHolder.passanwser.setTextColor(Color
								.parseColor("#30a5ff"));
						viewHolder.img
								.setImageResource(R.drawable.seacherguo);
						viewHolder.fullscore.setVisibility(View.GONE);
					}
					
				}
				// Each character of the score picks the drawable named "a" plus that character in
				// package com.jg.bmwyxx; for example, "85" puts "a8" on mScore and "a5" on
				// mScore02 and leaves mScore03 untouched. getIdentifier returns 0 when no drawable
				// has that name.
				if (!TextUtils.isEmpty(examination.getScore())) {
					if (examination.getScore().length() == 1) {
						int scoreid = ctx.getResources()
								.getIdentifier(
										"a" + examination.getScore(),
										"drawable",
										"com.jg.bmwyxx");
						viewHolder.mScore.setImageResource(scoreid);
					} else if (examination.getScore().length() == 2) {
						int scoreid01 = ctx
								.getResources()
								.getIdentifier(
										"a"
												+ examination.getScore().substring(
														0, 1), "drawable",
										"com.jg.bmwyxx");
						int scoreid02 = ctx
								.getResources()
								.getIdentifier(
										"a"
												+ examination.getScore().substring(
														1, 2), "drawable",
										"com.jg.bmwyxx");
						viewHolder.mScore.setImageResource(scoreid01);
						viewHolder.mScore02.setImageResource(scoreid02);
					} else if (examination.getScore().length() == 3) {
						int scoreid01 = ctx
								.getResources()
								.getIdentifier(
										"a"
												+ examination.getScore().substring(
														0, 1), "drawable",
										"com.jg.bmwyxx");
						int scoreid02 = ctx
								.getResources()
								.getIdentifier(
										"a"
												+ examination.getScore().substring(
														1, 2), "drawable",
										"com.jg.bmwyxx");
						int scoreid03 = ctx
								.getResources()
								.getIdentifier(
										"a"
												+ examination.getScore().substring(
														2, 3), "drawable",
										"com.jg.bmwyxx");
						viewHolder.mScore.setImageResource(scoreid01);
						viewHolder.mScore02.setImageResource(scoreid02);
						viewHolder.mScore03.setImageResource(scoreid03);
					}
				}
			}
		}
		return view;
	}

	class ViewHolder {
		TextView mTitle;
		TextView mExamtime;
		TextView mExamEndtime;
		TextView passscore;
		TextView passanwser;
		ImageView img;
		TextView mbegintime;
		ImageView mScore;
		ImageView mScore02;
		ImageView mScore03;
		ImageView fullscore;
	}
}
