/*
 * Shows a course's full description taken from the Serializable "book" extra. It hides the loading
 * panel and the share icon that come with the layout, fills in the name, author and summary text,
 * loads the cover only when a URL exists, and lights up to five stars from the score.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.utils.ImageLoderUtil;

/**
 * 在线课程的完整简介，来自传入的课程（extra book）
 */
public class BookCityContentActivity extends Activity {

	private static final int[] STARS = { R.id.activity_bookcity_content_imageView1, R.id.activity_bookcity_content_imageView2,
			R.id.activity_bookcity_content_imageView3, R.id.activity_bookcity_content_imageView4,
			R.id.activity_bookcity_content_imageView5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf_content);
		Book book = (Book) getIntent().getSerializableExtra("book");
		// The layout includes a loading panel and a share icon that this static screen does not
		// use, so both are hidden at once.
		findViewById(R.id.progress_loading_layout).setVisibility(View.GONE);
		findViewById(R.id.share_img_comment).setVisibility(View.GONE);
		findViewById(R.id.activity_bookcity_content_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.activity_bookcity_content_top_title)).setText(book.getProductName());
		((TextView) findViewById(R.id.activity_bookcity_content_bookname)).setText(book.getProductName());
		((TextView) findViewById(R.id.activity_bookcity_content_bookauthor)).setText(book.getAuthor());
		((TextView) findViewById(R.id.activity_bookcity_content_title)).setText("《" + book.getProductName() + "》内容介绍：");
		((TextView) findViewById(R.id.activity_bookcity_content_content)).setText(book.getProductShortContent());
		if (!TextUtils.isEmpty(book.getPictureUrl())) {
			MyApplication.getInstance().getImageLoader().displayImage(book.getPictureUrl(),
					(ImageView) findViewById(R.id.activity_bookcity_content_img), ImageLoderUtil.getImageOptions());
		}
		String text = book.getScore();
		// Only an all-digit score is parsed, so "3" gives 3, while "3.5", an empty string or null
		// give 0 and leave every star dim.
		int score = !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text) ? Integer.parseInt(text) : 0;
		// Star i is lit when i < score, so a score of 3 lights stars 0, 1 and 2 and dims 3 and 4;
		// any score of 5 or more lights all five.
		for (int i = 0; i < STARS.length; i++) {
			((ImageView) findViewById(STARS[i])).setImageResource(i < score ? R.drawable.bg_star_01 : R.drawable.bg_star_02);
		}
	}
}
