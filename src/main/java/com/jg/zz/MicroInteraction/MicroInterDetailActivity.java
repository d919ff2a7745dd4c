/*
 * Shows the title, introduction and icon of one micro-interaction that the caller passes in the
 * intent.
 */
package com.jg.zz.MicroInteraction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 微互动详情：显示所选项目
 */
public class MicroInterDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microinter_detail);
		// Callers must put the model in the extras under this exact key.
		MicroInterationModel model = (MicroInterationModel) getIntent().getExtras()
				.getSerializable("MicroInterationModel");
		((TextView) findViewById(R.id.microinter_detail_title)).setText(model.getTitle());
		((TextView) findViewById(R.id.microinter_detail_introduce)).setText(model.getIntroduce());
		// The icon loads only when a path is given.
		if (!TextUtils.isEmpty(model.getIconPath())) {
			ImageLoader.getInstance().displayImage(model.getIconPath(),
					(ImageView) findViewById(R.id.microinter_detail_icon), ImageLoderUtil.getImageOptions());
		}
	}

	/**
	 * Closes the screen for whichever view calls it.
	 */
	public void doClick(View v) {
		finish();
	}
}
