/*
 * Base fragment that gives subclasses the current time formatted as year-month-day hour:minute,
 * for labels such as a list's last refresh time.
 */
package com.jg.bmwyxx.fragment;

import android.support.v4.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment 的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 当前时间，用于列表的刷新时间
	 */
	public String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
