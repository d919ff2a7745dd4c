/*
 * Signs a user in. onClick checks both fields, hides the keyboard, shows a loading dialog and runs
 * the login service on a worker thread; the register button opens RigisterActivity instead.
 * mHandler gets a UserInfo back on the UI thread and separates three outcomes: null for no reply,
 * a non-null error text for a refused login, and otherwise success. On success it stores the user,
 * opens the main tab screen when needed and finishes with RESULT_OK.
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

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.UserInfoService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.ReconsitutionMainTabHost.MainTabActivityReconsitution;

/**
 * 登录，成功后保存用户并返回 RESULT_OK
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText mName, mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mName = (EditText) findViewById(R.id.activity_login_name);
		mPwd = (EditText) findViewById(R.id.activity_login_psw);
		findViewById(R.id.activity_login_confirm).setOnClickListener(this);
		findViewById(R.id.activity_login_rigister).setOnClickListener(this);
	}

	public void doClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_confirm:
			// Neither field is trimmed, so input made only of spaces passes the empty checks and
			// is sent as it is.
			final String name = mName.getText().toString();
			final String pwd = mPwd.getText().toString();
			if (TextUtils.isEmpty(name)) {
				UIUtils.showToast(this, "用户名不能为空", 1500);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				UIUtils.showToast(this, "密码不能为空", 1500);
				return;
			}
			UIUtils.hideSystemKeyBoard(this, mPwd);
			UIUtils.showLoadingDialog(this, "", "正在登录，请稍后...", false);
			new Thread() {
				public void run() {
					Message msg = mHandler.obtainMessage();
					// The service result, a UserInfo or null, is carried to the UI thread in
					// msg.obj.
					msg.obj = new UserInfoService().login(name, pwd);
					mHandler.sendMessage(msg);
				};
			}.start();
			break;
		case R.id.activity_login_rigister:
			startActivity(new Intent(this, RigisterActivity.class));
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UIUtils.closeLoadingDialog();
			UserInfo userInfo = (UserInfo) msg.obj;
			if (userInfo == null) {
				UIUtils.showToast(LoginActivity.this, "登录失败，请检查网络", 2000);
			} else if (userInfo.getError() != null) {
				UIUtils.showToast(LoginActivity.this, userInfo.getError(), 2000);
			} else {
				GetUserInfo.getInstance(LoginActivity.this).setUserInfo(userInfo);
				UIUtils.showToast(LoginActivity.this, "登录成功", 1500);
				// 不是为结果打开的（主界面或注册页转来），登录后进入主界面
				if (getCallingActivity() == null) {
					startActivity(new Intent(LoginActivity.this, MainTabActivityReconsitution.class));
				}
				// The result is set in both cases: an opener that asked for a result receives
				// RESULT_OK, while a plain start ignores it.
				setResult(RESULT_OK);
				finish();
			}
		};
	};
}
