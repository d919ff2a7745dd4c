/*
 * Shows the about screen and fills the version label from the application's local version record;
 * a view bound to doClick closes the screen.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jg.bmwyxx.R;

/**
 * 关于：应用名与版本
 */
public class AboutMeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		TextView version = (TextView) findViewById(R.id.activity_about_version);
		// The cast requires that the running Application object is a MyApplication.
		version.setText("版本号：" + ((MyApplication) getApplication()).getLocalVersion().Version);
	}

	public void doClick(View v) {
		finish();
	}
}
