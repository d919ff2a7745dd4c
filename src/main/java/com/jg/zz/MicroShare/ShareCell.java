/*
 * Base row view for share lists; it only passes construction on to RelativeLayout.
 */
package com.jg.zz.MicroShare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 分享列表中的一行
 */
public class ShareCell extends RelativeLayout {

	public ShareCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
