/*
 * Shows one local image, whose path arrives in the "path" extra, with a spinner while the shared
 * image loader reads it, and lets the user confirm its deletion. Back closes the screen without
 * setting a result. Confirming in the delete dialog returns RESULT_OK carrying the same "index"
 * the caller passed in, so the caller knows which image to drop. Leaving the screen clears the
 * loader's memory cache.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.DialogUtil;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 【】发布分享页面  编辑图片  加载图片  删除图片
 * 
 */
public class ShareSendImgActivity extends Activity implements View.OnClickListener {

	private String path;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView mDelete;
	/**
	 * Position of this image in the caller's list (0 if the extra is missing), echoed back
	 * unchanged on delete.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_send_share_img);
		path = getIntent().getStringExtra("path");
		index = getIntent().getIntExtra("index", 0);
		imageLoader = MyApplication.getInstance().getImageLoader();
		options = ImageLoderUtil.getImageOptions();
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(this);
		mDelete = (ImageView) findViewById(R.id.activity_share_img_delete);
		mDelete.setOnClickListener(this);
		ImageView mImg = (ImageView) findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		// The spinner is shown on start and hidden on both failure and completion, so a failed
		// load does not leave it spinning.
		imageLoader.displayImage("file://" + path, mImg, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// No setResult here, so the caller sees Activity's default result, RESULT_CANCELED,
			// and keeps the image.
			finish();
			break;
		case R.id.activity_share_img_delete:
			// The dialog layout must hold dialog_prompt_content, btn0 and btn1; btn0 only
			// dismisses, btn1 confirms the delete.
			final Dialog dialog = DialogUtil.getDeleteDialog(this);
			TextView tvPrompt = (TextView) dialog
					.findViewById(R.id.dialog_prompt_content);
			tvPrompt.setText("确定删除当前图片吗?");
			Button btn0 = (Button) dialog.findViewById(R.id.btn0);
			btn0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button btn1 = (Button) dialog.findViewById(R.id.btn1);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// 返回被删除图片的位置
					setResult(RESULT_OK);
					Intent intent = new Intent();
					intent.putExtra("index", index);
					// This second call replaces the result set just above, so the caller gets
					// RESULT_OK together with the "index" extra.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			dialog.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The loader comes from MyApplication, so this clears one memory cache shared by every
		// screen that uses it, not just this image.
		MyApplication.getInstance().getImageLoader().clearMemoryCache();
		super.onDestroy();
	}
}
