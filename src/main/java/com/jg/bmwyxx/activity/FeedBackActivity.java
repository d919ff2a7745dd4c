/*
 * Sends free-text feedback. send() trims and checks the text, reads the stored user's id and
 * session id, and on a worker thread posts them with the content to the AppAddFeedBack SOAP call.
 * mHandler closes the loading dialog on the UI thread and decides whether the reply counts as
 * accepted.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.util.GsonUtils;

import java.util.LinkedHashMap;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity {

	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContent = (EditText) findViewById(R.id.activity_feedback_content);
		findViewById(R.id.activity_feedback_confirm).setOnClickListener(new View.OnClickListener() {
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
			UIUtils.showToast(this, "请输入反馈内容", 1500);
			return;
		}
		// UserInfo is read on the UI thread before the worker starts, so the request uses the
		// values stored at the moment of the click.
		final UserInfo userInfo = GetUserInfo.getInstance(this).getUserInfo();
		UIUtils.showLoadingDialog(this, "", "正在提交...", false);
		new Thread() {
			public void run() {
				// LinkedHashMap keeps insertion order, so the JSON keys always appear as userid,
				// sid, content.
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("userid", userInfo.getUserId());
				map.put("sid", userInfo.getSId());
				map.put("content", content);
				String result = HttpUtil.getSoap("AppAddFeedBack", "feedbackinfo", GsonUtils.toJson(map));
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UIUtils.closeLoadingDialog();
			String result = (String) msg.obj;
			// The match ignores case and works on substrings, so "Success", or a longer text that
			// contains it, counts as accepted. Null (no reply) and every other text show the same
			// generic failure.
			if (result != null && result.toLowerCase().contains("success")) {
				UIUtils.showToast(FeedBackActivity.this, "提交成功，感谢您的反馈", 1500);
				finish();
			} else {
				UIUtils.showToast(FeedBackActivity.this, "提交失败", 1500);
			}
		};
	};
}
