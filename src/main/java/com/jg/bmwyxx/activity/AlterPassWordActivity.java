/*
 * Lets the signed-in user change their password. The confirm button runs change(), which checks
 * the three fields on the UI thread, shows a loading dialog that cannot be cancelled, and calls
 * the password service on a worker thread. The result string comes back through mHandler, which
 * closes the dialog and then either records the new user state and finishes, or shows the failure.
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
import com.jg.bmwyxx.service.UserInfoService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;

/**
 * 修改密码：原密码与两次新密码
 */
public class AlterPassWordActivity extends Activity {

	private EditText mOldPwd, mNewPwd, mRePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_password);
		mOldPwd = (EditText) findViewById(R.id.activity_alter_password_old);
		mNewPwd = (EditText) findViewById(R.id.activity_alter_password_new);
		mRePwd = (EditText) findViewById(R.id.activity_alter_password_repeat);
		findViewById(R.id.activity_alter_password_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change();
			}
		});
	}

	public void doClick(View v) {
		finish();
	}

	private void change() {
		final String oldPwd = mOldPwd.getText().toString();
		final String newPwd = mNewPwd.getText().toString();
		// Only the old and new fields are checked for emptiness; an empty repeat field is caught
		// by the match check further down.
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			UIUtils.showToast(this, "密码不能为空", 1500);
			return;
		}
		// Length is measured after trimming, so " abc12 " (five real characters) is refused, but
		// the untrimmed text is what gets sent.
		if (newPwd.trim().length() < 6) {
			UIUtils.showToast(this, "密码不能少于6位", 1500);
			return;
		}
		if (!newPwd.equals(mRePwd.getText().toString())) {
			UIUtils.showToast(this, "两次密码不一致", 1500);
			return;
		}
		UIUtils.showLoadingDialog(this, null, "提交中...", false);
		// The user singleton is read on the UI thread, so the worker only uses its ids.
		final GetUserInfo user = GetUserInfo.getInstance(this);
		new Thread() {
			public void run() {
				String result = new UserInfoService().changePassword(user.getUId(), user.getSId(), oldPwd, newPwd);
				// The worker touches no views; it hands the raw result, which may be null, to
				// mHandler. mHandler was created as a field while the activity was being built, so
				// it runs on the UI thread.
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UIUtils.closeLoadingDialog();
			// Only the exact string "success" counts as success. Any other non-null text is shown
			// as the failure reason, and null means no reply arrived.
			if ("success".equals(msg.obj)) {
				// 不再是初始密码
				GetUserInfo.getInstance(AlterPassWordActivity.this).setUserState("1");
				UIUtils.showToast(AlterPassWordActivity.this, "密码修改成功", 1500);
				finish();
			} else {
				UIUtils.showToast(AlterPassWordActivity.this, msg.obj == null ? "修改失败，请检查网络" : (String) msg.obj, 1500);
			}
		};
	};
}
