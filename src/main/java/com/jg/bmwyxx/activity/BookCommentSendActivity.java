/*
 * Posts a rating and a comment for the course in the "book" extra. send() checks the text, turns
 * the RatingBar value into a score of at least 1, and calls the comment service on a worker
 * thread. mHandler receives the reply string on the UI thread. On "success" it broadcasts so that
 * other screens can refresh, returns result code 222 with isComment set to true, and finishes.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;

/**
 * 为课程打分并写评论（extra book）。成功后广播 com.stg.book_phone.commen，并返回 222 与 isComment
 */
public class BookCommentSendActivity extends Activity {

	/**
	 * The result code the opener receives on success; it is not RESULT_OK, so the opener has to
	 * match this exact value.
	 */
	private static final int RESULT = 222;
	private Book book;
	private EditText mContent;
	private RatingBar mRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_send);
		book = (Book) getIntent().getSerializableExtra("book");
		mContent = (EditText) findViewById(R.id.activity_comment_send_content);
		mRating = (RatingBar) findViewById(R.id.activity_comment_send_rating);
		findViewById(R.id.activity_comment_send_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	public void doClick(View v) {
		finish();
	}

	private void send() {
		final String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			UIUtils.showToast(this, "请输入评论内容", 1500);
			return;
		}
		// Math.round on the float rating gives an int, and max raises anything below 1 to 1: a 3.5
		// rating becomes "4", and 0 or 0.4 becomes "1".
		final String score = String.valueOf(Math.max(1, Math.round(mRating.getRating())));
		UIUtils.showLoadingDialog(this, null, "提交中...", false);
		new Thread() {
			public void run() {
				GetUserInfo user = GetUserInfo.getInstance(BookCommentSendActivity.this);
				String result = new ShelfCityService().sendComment(user.getUId(), user.getSId(), book.getProductId(),
						content, score);
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UIUtils.closeLoadingDialog();
			if ("success".equals(msg.obj)) {
				UIUtils.showToast(BookCommentSendActivity.this, "评论成功", 1500);
				sendBroadcast(new Intent("com.stg.book_phone.commen"));
				setResult(RESULT, new Intent().putExtra("isComment", true));
				finish();
			} else {
				// Null means no reply reached the app; any other text is appended to the failure
				// message.
				UIUtils.showToast(BookCommentSendActivity.this, msg.obj == null ? "评论失败，请检查网络" : "评论失败：" + msg.obj, 1500);
			}
		};
	};
}
