/*
 * Settings screen with rows for about, feedback and an update check. Tapping update shows a
 * loading dialog, and updateVersion then calls getServerVersion on a new thread. That method sends
 * a SOAP request with the client id as JSON and parses the reply into a VersionModel. The result
 * reaches mGetServerVersionHandler as GetVersionSucc or GetVersionFail. On success the version
 * controller compares it with the application's local version, and a toast appears only when
 * checkVersion returns false.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.UserInfoService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.VersionController.VersionCtrollerFactory;
import com.jg.zz.VersionController.VersionModel;
import com.jg.zz.util.GsonUtils;

import java.util.LinkedHashMap;

public class SettingActivity extends Activity implements View.OnClickListener{

	private RelativeLayout mAboutRel,mFeedBack,mUpdateRel;
	private UserInfoService mService;
	private Handler mGetServerVersionHandler;
	private MyApplication myApplication;
	private UserInfo mUserInfo;
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_setting);
			mUserInfo=GetUserInfo.getInstance(this).getUserInfo();
			initView();
			// Supplies the local version that the handler compares with the server's.
			myApplication=(MyApplication)getApplication();
			// The handler is created in onCreate on the main thread, before any tap can start
			// updateVersion, so the worker always finds it set.
			initHandler();
		}

		
		private void initView(){

			mAboutRel=(RelativeLayout)findViewById(R.id.fragment_setting_about_rel);
			mFeedBack=(RelativeLayout)findViewById(R.id.fragment_setting_feedback_rel);
			mUpdateRel=(RelativeLayout)findViewById(R.id.fragment_setting_update_rel);
			mAboutRel.setOnClickListener(this);
			mFeedBack.setOnClickListener(this);
			mUpdateRel.setOnClickListener(this);
		}

		public void doClick(View v){
			finish();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_setting_update_rel:
				// The dialog is closed in handler case GetVersionSucc when a version was parsed, or
				// in case GetVersionFail when none was.
				UIUtils.showLoadingDialog(this, null, "检测中...", true);
				updateVersion();
				break;
			case R.id.fragment_setting_about_rel:
				startActivity(new Intent(this, AboutMeActivity.class));
				break;
			case R.id.fragment_setting_feedback_rel:
				startActivity(new Intent(this, FeedBackActivity.class));
				break;
			}
		}
		
		//获取服务器上的版本信息，并进行版本号比较
		private void initHandler(){
			mGetServerVersionHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case VersionCtrollerFactory.GetVersionSucc:
						UIUtils.closeLoadingDialog();
						VersionModel serverVersion = (VersionModel)msg.obj;
						VersionCtrollerFactory.VerSionController versionController = VersionCtrollerFactory.createVersionControllerFromFactory(SettingActivity.this);
						// Only a false result is handled here, with the up-to-date toast; the true
						// case is left entirely to checkVersion.
						if (!versionController.checkVersion(myApplication.getLocalVersion(), serverVersion)) {
							UIUtils.showToast(SettingActivity.this, "已是最新版本", 600);
						}
						break;
					case VersionCtrollerFactory.GetVersionFail:
						UIUtils.closeLoadingDialog();
						UIUtils.showToast(SettingActivity.this, "检测失败，请检查网络", 600);
						break;
					}
					// The base handleMessage is still called after each case.
					super.handleMessage(msg);
				}
			};
		}
		
		//获取服务器版本信息实体类
		private void updateVersion(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					VersionModel serverVersion = getServerVersion();
					// A non-null model is sent as the message object; any other outcome becomes an
					// empty failure message.
					if (serverVersion != null) {
						Message message = new Message();
						message.what = VersionCtrollerFactory.GetVersionSucc;
						message.obj = serverVersion;
						mGetServerVersionHandler.sendMessage(message);
					} else {
						mGetServerVersionHandler.sendEmptyMessage(VersionCtrollerFactory.GetVersionFail);
					}
				}
			}).start();
		}
		
		private VersionModel getServerVersion(){
			LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
			// Identifies this client to the server with a fixed id of "2", placed in a one-entry
			// map before it is turned into JSON.
			map.put("clientid","2");
			String json = GsonUtils.toJson(map);
			String result = HttpUtil.getSoap("AppGetClientInfoForDS","clientinfo",json);
			// A null reply, or any reply containing "Error", counts as no version.
			if(result == null || result.contains("Error"))
				return null;
			return GsonUtils.getFromGson(result, VersionModel.class);
		}
}
