/*
 * Hides the progress bar and text view found by id inside the given XListView. The two views stay
 * in static fields after each call.
 */
package com.jg.zz.information.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.zz.information.view.XListView;

public class MyProgressBar {
	private static TextView textView;
	private static ProgressBar bar;
	public static void deleteBar(XListView xLv){
		textView=(TextView) xLv.findViewById(R.id.tx);
		bar=(ProgressBar) xLv.findViewById(R.id.progressBar1);
		bar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}
	
	
}
