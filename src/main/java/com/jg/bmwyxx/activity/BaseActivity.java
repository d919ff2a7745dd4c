/*
 * Base activity that stores itself in the protected context field from onCreate onwards and
 * formats the current time as "yyyy-MM-dd HH:mm" for refresh labels.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 界面的基类
 */
public class BaseActivity extends Activity {

	protected Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * 当前时间，用于列表的刷新时间
	 */
	public String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
