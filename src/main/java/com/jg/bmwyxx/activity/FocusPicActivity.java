/*
 * Shows one carousel picture full size from the "pic" extra through the application's shared image
 * loader; doClick closes the screen.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.utils.ImageLoderUtil;

/**
 * 轮播图片的大图（extra pic）
 */
public class FocusPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_pic);
		Pictrue pic = (Pictrue) getIntent().getSerializableExtra("pic");
		// The default picture is used when it is non-empty; otherwise the plain picture URL is
		// used, even if that is empty as well.
		String url = TextUtils.isEmpty(pic.getDefaultPicture()) ? pic.getPictureUrl() : pic.getDefaultPicture();
		MyApplication.getInstance().getImageLoader().displayImage(url,
				(ImageView) findViewById(R.id.activity_focus_pic_image), ImageLoderUtil.getImageOptions());
	}

	public void doClick(View v) {
		finish();
	}
}
