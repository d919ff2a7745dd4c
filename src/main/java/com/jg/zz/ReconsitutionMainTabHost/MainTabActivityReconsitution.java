/*
 * Hosts the app's main screen, where four bottom buttons switch between four fragments in one
 * container. Only the first fragment is added at start. The others are added on their first click,
 * and after that fragments are only hidden or shown. onCreate reads the enterprise settings and
 * the stored user, sets up the badge view, and starts a background version request whose result
 * comes back through a Handler. It may also offer a password change, then builds the fragments
 * before the buttons. Back presses go through a static flag and a timer, so a second press within
 * two seconds exits.
 */
package com.jg.zz.ReconsitutionMainTabHost;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.AlterPassWordActivity;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.fragment.ContentFragment;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookServiceImpl;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.EnterpriseControl.EnterpriseModelTab;
import com.jg.zz.MainTabHost.activity_fragment.PersonMsgCenterFragment;
import com.jg.zz.MainTabHost.activity_fragment.VocationnalAndMicroShareSwitchFragment;
import com.jg.zz.MicroShare.MicroShareFragment;
import com.jg.zz.VersionController.VersionCtrollerFactory;
import com.jg.zz.VersionController.VersionModel;
import com.jg.zz.information.activity.InformationFragment;
import com.jg.zz.util.GsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivityReconsitution extends FragmentActivity {

	private FragmentManager mFragmentManager;// Fragment管理者
	private Fragment mCurrentFragment;// 当前显示的fragment
	/**
	 * The button currently marked selected; initButtons seeds it with contentBtn, and onclick
	 * clears its selection before marking the new one.
	 */
	private View preSelectView;
	private MyApplication myApplication;
	private Calendar onbackPressTimePre = null;// 第一次返回按键时间戳
	private Calendar onbackPressTimeNow = null;// 当前返回按键时间戳

	/**
	 * Filled once in initFragments with one instance per tab under the four *FragmentStr keys, so
	 * switching tabs reuses the same fragment objects and their state.
	 */
	private Map<String, Fragment> fragmentMap;
	/**
	 * Tab descriptors from EnterPriseManager; when null or empty, the buttons keep their layout
	 * text and the content and info fragments get no arguments.
	 */
	private List<EnterpriseModelTab> enterpriseModelTabs;

	private LayoutInflater inflater;

	// 底部控件
	private Button contentBtn, infoBtn, shareBtn, personBtn;
	private LinearLayout info_jpush_red_point_layout;
	private TextView info_jpush_red_point_txt;
	private UserInfo mUserInfo;
	/**
	 * Created on the main thread in initHandler, so messages posted from the version thread run
	 * handleMessage on the main thread.
	 */
	private Handler mGetServerVersionHandler;
	private static final String ContentFragmentStr = "contentFragment";
	private static final String InfoFragmentStr = "infoFragment";
	private static final String ShareFragmentStr = "shareFragment";
	private static final String PersonFragmentStr = "personFragment";

	/**
	 * Holds enterprise isEducation: -1 picks the switch fragment for the share tab and any other
	 * value picks the micro-share fragment; it is 0 when no enterprise is stored.
	 */
	private int vocationnalpermissions = 0;

	@Override
	// 销毁
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时（旋转或进程恢复后）旧的碎片不恢复，界面与第一次进入一样重新搭建
		super.onCreate(null);

		setContentView(R.layout.maintabactivity_reconsitution);

		EnterPriseManager enterPriseManager = new EnterPriseManager(this);
		EnterpriseModel enterprise = enterPriseManager
				.getAppRuntimeEnterpriseModel();
		// Before the first login no enterprise settings are stored yet.
		vocationnalpermissions = enterprise != null ? enterprise.getIsEducation() : 0;
		// 获取Fragment管理者
		mFragmentManager = getSupportFragmentManager();
		inflater = LayoutInflater.from(this);

		myApplication = (MyApplication) getApplication();
		enterpriseModelTabs = enterPriseManager
				.getAppRuntimeEnterpriseModelTab();

		mUserInfo = GetUserInfo.getInstance(this).getUserInfo();

		info_jpush_red_point_layout = (LinearLayout) this
				.findViewById(R.id.info_jpush_red_point_layout);
		info_jpush_red_point_txt = (TextView) this
				.findViewById(R.id.info_jpush_red_point_txt);
		// 红点宽度与高度保持一致
		info_jpush_red_point_txt.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Runs before every draw, so the badge is re-squared whenever its measured
						// height changes; returning true lets the draw go ahead.
						info_jpush_red_point_txt
								.setWidth(info_jpush_red_point_txt
										.getMeasuredHeight());
						return true;
					}
				});

		// 创建通讯录服务
		AdressBookServiceImpl.createAdressBookService(getApplication(),
				mUserInfo);
		// 第一次返回按钮时间设为当前系统时间
		onbackPressTimePre = Calendar.getInstance();
		onbackPressTimePre.setTime(new Date());
		// initHandler must run before checkVersion, because the worker thread posts its result to
		// mGetServerVersionHandler.
		initHandler();
		checkVersion();
		// Tests the received parameter, not the null passed to super, so the password prompt shows
		// only on a fresh launch and not when the activity is recreated.
		if (savedInstanceState == null) {
			checkHasChangePassword();
		}
		// Binds onclick to the four buttons listed in its @OnClick annotation.
		ViewUtils.inject(this);
		initView();
	}

	private void checkHasChangePassword() {

		// Only a user state of "0" (compared case-insensitively) opens the prompt; any other
		// state, including null since the literal is the receiver, does not.
		if ("0".equalsIgnoreCase(mUserInfo.getUserState())) {
			showChangePwdDialog();
		}
	}

	private void showChangePwdDialog() {

		// Translucent full-window theme with no title, so only the OK/cancel layout is visible.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.r_okcanceldialogview);

		((TextView) dialog.findViewById(R.id.dialog_title)).setText("温馨提示");
		((TextView) dialog.findViewById(R.id.dialog_message))
				.setText("为保障账号安全，是否修改初始密码?");
		((Button) dialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK opens the password-change screen and dismisses the prompt, while
						// cancel only dismisses it.
						Intent intent = new Intent(
								MainTabActivityReconsitution.this,
								AlterPassWordActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		((Button) dialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/*******************************************************************
	 * title: initView() 初始化view和fragment
	 * 参数: 返回: 说明: void
	 *******************************************************************/
	private void initView() {
		// Fragments are built first so that fragmentMap and mCurrentFragment are set before the
		// buttons are wired.
		initFragments();
		initButtons();
	}

	private void initButtons() {
		contentBtn = (Button) findViewById(R.id.content_btn);
		// Tags 0–3 identify each button in onclick; the content tab starts selected to match the
		// fragment shown first.
		contentBtn.setTag(0);
		contentBtn.setSelected(true);
		preSelectView = contentBtn;
		infoBtn = (Button) findViewById(R.id.info_btn);
		infoBtn.setTag(1);
		shareBtn = (Button) findViewById(R.id.share_btn);
		shareBtn.setTag(2);
		personBtn = (Button) findViewById(R.id.person_btn);
		personBtn.setTag(3);
		// Each descriptor renames the button whose code matches, and codes other than the four
		// listed are ignored. When a code appears twice, the later name wins.
		if (null != enterpriseModelTabs && enterpriseModelTabs.size() > 0) {
			for (int i = 0; i < enterpriseModelTabs.size(); i++) {
				EnterpriseModelTab enterpriseModelTab = enterpriseModelTabs
						.get(i);
				String code = enterpriseModelTab.getCode();
				if (code.equals("M009")) {
					contentBtn.setText(enterpriseModelTabs.get(i).getName());
				} else if (code.equals("M002")) {
					infoBtn.setText(enterpriseModelTabs.get(i).getName());
				} else if (code.equals("M003")) {
					shareBtn.setText(enterpriseModelTabs.get(i).getName());
				} else if (code.equals("M010")) {
					personBtn.setText(enterpriseModelTabs.get(i).getName());
				}
			}
		}
	}

	/*******************************************************************
	 * 初始化fragment initFragments 参数: 返回: 说明:
	 * void
	 *******************************************************************/
	private void initFragments() {

		fragmentMap = new HashMap<String, Fragment>();

		ContentFragment contentFragment = new ContentFragment();
		InformationFragment infoFragment = new InformationFragment();
		PersonMsgCenterFragment personFragment = new PersonMsgCenterFragment();

		fragmentMap.put(ContentFragmentStr, contentFragment);
		fragmentMap.put(InfoFragmentStr, infoFragment);
		// The share tab's fragment depends on vocationnalpermissions, so onCreate sets that field
		// before initView runs.
		fragmentMap.put(ShareFragmentStr, getFragmentByVocationnalPermission());
		fragmentMap.put(PersonFragmentStr, personFragment);

		// Only the content fragment goes into the container now; the other three are added on
		// their first switch.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.add(R.id.fragementParentLayout, contentFragment);
		mCurrentFragment = contentFragment;
		transaction.commit();

		// The same Bundle is shared by both fragments. The share tab gets the tab list through
		// newInstance instead. When the list is null or empty, neither fragment gets arguments.
		if (null != enterpriseModelTabs && enterpriseModelTabs.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("enterpriseModelTabs",
					(Serializable) enterpriseModelTabs);
			contentFragment.setArguments(bundle);
			infoFragment.setArguments(bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded only to the fragment showing now, then handed to the default
		// handling.
		mCurrentFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Fragment getFragmentByVocationnalPermission() {
		Fragment fragment;
		// Example: isEducation -1 gives VocationnalAndMicroShareSwitchFragment, while 0 or 5 both
		// give MicroShareFragment.newInstance(true, tabs).
		switch (vocationnalpermissions) {
		case -1:
			fragment = new VocationnalAndMicroShareSwitchFragment();
			break;
		case 0:
			fragment = MicroShareFragment.newInstance(true, enterpriseModelTabs);
			break;

		default:
			fragment = MicroShareFragment.newInstance(true, enterpriseModelTabs);
			break;
		}
		return fragment;
	}

	private void initHandler() {
		this.mGetServerVersionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case VersionCtrollerFactory.GetVersionSucc:

					// 已在关闭的界面（如首次启动转去登录）不再提示升级
					if (isFinishing()) {
						break;
					}
					// The worker thread sends this message only with a non-null VersionModel, so
					// the object here is the parsed server info.
					VersionModel serverVersionInfo = (VersionModel) msg.obj;
					VersionCtrollerFactory.VerSionController versionController = VersionCtrollerFactory
							.createVersionControllerFromFactory(MainTabActivityReconsitution.this);
					// Compares the installed version from MyApplication with the server's and
					// leaves any update prompt to the controller.
					versionController.checkVersion(
							myApplication
									.getLocalVersion(), serverVersionInfo);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void checkVersion() {

		// The network call runs off the main thread; on failure or an error response no message is
		// sent, and no update check follows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				VersionModel serverVersionInfo = getServerVersion();
				if (serverVersionInfo != null) {
					Message msg = new Message();
					msg.what = VersionCtrollerFactory.GetVersionSucc;
					msg.obj = serverVersionInfo;
					mGetServerVersionHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private VersionModel getServerVersion() {
		VersionModel serverVersionInfo = null;

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The request carries client id "2" as JSON built from this one-entry map.
		params.put("clientid", "2");
		String json = GsonUtils.toJson(params);

		String response = HttpUtil.getSoap("AppGetClientInfoForDS",
				"clientinfo", json);
		// A null response, or one containing the text "Error" anywhere, counts as failure and
		// yields null.
		if (response != null && !response.contains("Error")) {
			serverVersionInfo = GsonUtils.getFromGson(response,
					VersionModel.class);
		}
		return serverVersionInfo;
	}

	/*******************************************************************
	 * 点击底部按钮切换fragment onclick(View view) 参数: 返回: 说明: void
	 *******************************************************************/
	@OnClick({ R.id.content_btn, R.id.info_btn, R.id.share_btn,
			R.id.person_btn })
	public void onclick(View view) {
		// Clicking the already selected button skips the deselection, and switchFragment then does
		// nothing because that fragment is already current.
		if (preSelectView != view) {
			preSelectView.setSelected(false);
			preSelectView = view;
		}
		String toFragmentName = "";
		// Tags 0–3 are set in initButtons and must match these cases and the fragmentMap keys.
		Integer tag = (Integer) view.getTag();
		switch (tag) {
		case 0:
			toFragmentName = ContentFragmentStr;
			contentBtn.setSelected(true);
			break;
		case 1:
			toFragmentName = InfoFragmentStr;
			infoBtn.setSelected(true);
			break;
		case 2:
			toFragmentName = ShareFragmentStr;
			shareBtn.setSelected(true);
			break;
		case 3:
			toFragmentName = PersonFragmentStr;
			personBtn.setSelected(true);
			break;

		default:
			break;
		}
		// Example: tapping infoBtn (tag 1) looks up InfoFragmentStr, then hides the current
		// fragment and shows or adds the info fragment.
		switchFragment(mCurrentFragment, fragmentMap.get(toFragmentName));

	}

	/*******************************************************************
	 * 碎片切换 switchFragment(Fragment from, Fragment to) title: switchFragment(从哪个
	 * Fragment切换,切换到哪个Fragment) 参数: @param from 参数: @param to 返回: 说明: void
	 *******************************************************************/
	public void switchFragment(Fragment from, Fragment to) {
		// Guarding on mCurrentFragment rather than on from means repeated clicks on one tab start
		// no transaction.
		if (mCurrentFragment != to) {
			mCurrentFragment = to;
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			if (to.isAdded()) {// 判断是否已经添加。if已经添加,直接显示即可
				transaction.hide(from).show(to).commit();
			} else {// else 反之
				// A first visit adds the fragment to the shared container; later visits only
				// toggle visibility, so each fragment keeps its view and state.
				transaction.hide(from).add(R.id.fragementParentLayout, to)
						.commit();
			}
		}
	}

	/**
	 * Static, so the pending-exit state is shared by every instance of this activity and lasts as
	 * long as the process.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDoubleClick();
		}
		return false;
	}

	private void exitDoubleClick() {
		// The first press sets the flag and schedules its reset after 2000 ms; a second press
		// inside that window finishes the activity and ends the process.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The timer task runs on the timer's own thread, not the main thread.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			finish();
			// System.exit(0) stops the whole process after finish, not only this screen.
			System.exit(0);
		}
	}

}
