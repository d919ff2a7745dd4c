/*
 * Shows a menu of course report entries, each opening its own report screen. Most entries pass a
 * title in the "name" extra plus a mode extra. The exam report row and its divider are hidden when
 * the stored user settings say exam reports are not shown. The back button and back key both leave
 * through onBackPressed.
 */
package com.jg.bmwyxx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;

public class ReportActivity extends BaseActivity {
	private RelativeLayout report;
	private RelativeLayout reportgood;
	private RelativeLayout reporthot;
	private RelativeLayout reporttest;
	private UserInfo userInfo;
	private TextView examDivider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initView();

	}

	private void initView() {
		report = (RelativeLayout) findViewById(R.id.rel_report);
		reporttest = (RelativeLayout) findViewById(R.id.rel_reporttest);
		reportgood = (RelativeLayout) findViewById(R.id.goodreport);
		reporthot = (RelativeLayout) findViewById(R.id.hotreport);
		examDivider = (TextView) findViewById(R.id.exam_xian);
		// TitleTxt replaces the header title only when it is non-null and non-empty.
		String titleTxt = getIntent().getStringExtra("TitleTxt");

		if (!TextUtils.isEmpty(titleTxt)) {
			((TextView) findViewById(R.id.fragment_homepage_tvtile))
					.setText(titleTxt);
		}
		
		// The row and its divider are hidden together so no stray divider is left behind.
		if(!GetUserInfo.getInstance(this).isShowExamReport()){
			reporttest.setVisibility(View.GONE);
			examDivider.setVisibility(View.GONE);
		}

		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ReportStudyActivity picks its URL from the "test" extra, and "study" selects its
				// study report URL.
				startActivity(new Intent(ReportActivity.this,
						ReportStudyActivity.class).putExtra("name",
						"热门课程统计报表").putExtra("test", "study"));

			}
		});
		reportgood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ReportGoodActivity shows the "name" extra as its title.
				startActivity(new Intent(ReportActivity.this,
						ReportGoodActivity.class).putExtra("name",
						"最佳评价课程统计报表").putExtra("good", "good"));
			}
		});
		reporthot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(ReportActivity.this,
						ReportHotActivity.class).putExtra("name",
						"最多评论课程统计报表").putExtra("hot", "hot"));
			}
		});
		reporttest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras are passed here, unlike the other three entries.
				startActivity(new Intent(ReportActivity.this,
						ReportTestActivity.class));

			}
		});

	}

	public void doClick(View v) {
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onBackPressed and the event still goes on to super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
