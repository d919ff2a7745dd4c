package com.jg.bmwyxx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度条
 */
public class RoundProgressBar extends View {

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
