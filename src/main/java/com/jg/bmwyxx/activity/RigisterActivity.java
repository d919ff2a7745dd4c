/*
 * Registers a new account from user name, email, password and confirmation, then logs in
 * automatically with the same name and password. startRegister shows a loading dialog and runs
 * register on a new thread, posting the reply string as message 0. The handler maps "0", "1", "2"
 * and "3" to failure toasts and treats any other string as success, which starts a login thread
 * that posts message 1 with a UserInfo. Case 1 stores the user's fields through GetUserInfo and
 * closes the screen, or shows a failure toast when login returned null.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.UserInfoService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RigisterActivity extends Activity implements View.OnClickListener{

	private ImageView btCancel;
	private Button btConfirm;
	private EditText mName,mEmail,mPwd,mRePwd;
	private Button mLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rigister);
		initView();
	}
	private void initView() {
		btCancel = (ImageView) findViewById(R.id.activity_rigister_cancel);
		btConfirm = (Button) findViewById(R.id.activity_rigister_confirm);
		mName = (EditText) findViewById(R.id.activity_rigister_name);
		mEmail = (EditText) findViewById(R.id.activity_rigister_e_mail);
		mPwd = (EditText) findViewById(R.id.activity_rigister_psw);
		mRePwd = (EditText) findViewById(R.id.activity_rigister_repas);
		mLogin = (Button) findViewById(R.id.activity_user_login);
		btCancel.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
		mLogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Handles the three buttons: cancel, confirm and switch to login.
		switch (v.getId()) {
		case R.id.activity_rigister_cancel:
			finish();
			break;
		case R.id.activity_rigister_confirm:
			// The checks run in order and return at the first failure, so an empty name together
			// with a bad email shows only the name toast.
			if (TextUtils.isEmpty(mName.getText().toString())) {
				UIUtils.showToast(this, "用户名不能为空", 1500);
				return;
			}
			if (TextUtils.isEmpty(mEmail.getText().toString())) {
				UIUtils.showToast(this, "邮箱不能为空", 1500);
				return;
			}
			if (!isEmailFormat(mEmail.getText().toString())) {
				UIUtils.showToast(this, "不是邮箱格式", 1500);
				return;
			}
			if(TextUtils.isEmpty(mPwd.getText().toString())){
				UIUtils.showToast(this, "密码不能为空", 1500);
				return;
			}
			// Length is counted after trim, so "  abc  " fails with 3 characters, but the match
			// check below compares the untrimmed texts.
			if(mPwd.getText().toString().trim().length()<6){
				UIUtils.showToast(this, "密码不能少于6位", 1500);
				return;
			}
			if(!mPwd.getText().toString().equals(mRePwd.getText().toString())){
				UIUtils.showToast(this, "两次密码不一致", 1500);
				return;
			}
			UIUtils.hideSystemKeyBoard(this, mRePwd);
			startRegister();
			break;
		// Opens the login screen and finishes this one, so back does not return here.
		case R.id.activity_user_login:
			startActivity(new Intent(this,LoginActivity.class));
			finish();
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Carries the string that register returned; "2" means the name is taken and "3"
				// the email, while "0" and "1" show a generic failure.
				String userId = (String) msg.obj;
				Log.i("userId", userId);
				if (userId.equals("1")) {
					UIUtils.closeLoadingDialog();
					UIUtils.showToast(RigisterActivity.this, "注册失败!", 2000);
				} else if (userId.equals("0")) {
					UIUtils.closeLoadingDialog();
					UIUtils.showToast(RigisterActivity.this, "注册失败!", 2000);
				} else if (userId.equals("2")) {
					UIUtils.closeLoadingDialog();
					UIUtils.showToast(RigisterActivity.this, "用户名已被注册!", 2000);
				} else if (userId.equals("3")) {
					UIUtils.closeLoadingDialog();
					UIUtils.showToast(RigisterActivity.this, "邮箱已被注册!", 2000);
				} else {
					// 程序执行到此，一般说明注册是成功了，接下来要做自动登陆

					new Thread() {
						public void run() {
							UserInfo userInfo = login(mName.getText().toString(), mPwd.getText().toString());//传递用户名密码
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = userInfo;
							mHandler.sendMessage(msg);
						};
					}.start();
					UIUtils.closeLoadingDialog();
				}
				break;
			case 1:
				UIUtils.closeLoadingDialog();
				UserInfo userInfo = (UserInfo) msg.obj;
				// A null UserInfo means the automatic login failed, and the user sees the
				// registration failure toast even though the account may exist.
				if (userInfo != null) {
					UIUtils.showToast(RigisterActivity.this, "注册已成功", 1500);
					
					String state = userInfo.getUserState();// 用户当前状态
					String uId = userInfo.getUserId();// 用户ID
					String name = userInfo.getUserName();// 用户名
					String email = userInfo.getEmail();// 邮箱
					String integral = userInfo.getIntegral();// 积分
					String balance = userInfo.getBalance();//余额
					
					//用户登陆成功，那肯定就把用户信息给存起来
					GetUserInfo.getInstance(RigisterActivity.this).setUserState(state);
					GetUserInfo.getInstance(RigisterActivity.this).setUId(uId);
					GetUserInfo.getInstance(RigisterActivity.this).setUserName(name);
					GetUserInfo.getInstance(RigisterActivity.this).setEmail(email);
					GetUserInfo.getInstance(RigisterActivity.this).setIntegral(integral);
					GetUserInfo.getInstance(RigisterActivity.this).setBalance(balance);
					// The screen closes only after the user data is stored; on failure it stays
					// open so the user can try again.
					finish();
				}else {
					UIUtils.showToast(RigisterActivity.this, "注册失败!", 2000);
				}
				
				break;

			}
		};
	};

	private boolean isEmailFormat(String email) {
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(mEmail.getText().toString());
		return mc.matches();
	}

	private void startRegister() {
		UIUtils.showLoadingDialog(this, "", "正在为您注册，请稍后...", false);
		
		new Thread() {
			public void run() {
				// Arguments follow register's order: password, name, email.
				String userId = register(mPwd.getText().toString(), mName
						.getText().toString(), mEmail.getText().toString());
				
				// The message is taken from the handler so that sendMessage delivers it to
				// handleMessage on the main thread.
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = userId;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 注册接口
	 */
	private String register(String customerpwd, String customername,
			String customeremail) {
		// A new service object is created for each call, and no state is kept between register and
		// login.
		UserInfoService service = new UserInfoService();
		return service.register(customerpwd, customername, customeremail);
	}
	/**
	 * 登陆接口用于执行登陆操作
	 * @param customername 用户名
	 * @param customerpwd   密码
	 */
	private UserInfo login(String customername,String customerpwd) {
		UserInfoService service = new UserInfoService();
		return service.login(customername,customerpwd);
	}

}
