/*
 * Shows one contact's profile, chosen by the CustomerId intent extra, and lets the user call, text
 * or view a large photo of them. With no id it only hides the spinner and shows a toast. Otherwise
 * getPersonInfo fetches the record on a background thread, stores it in personInfo, and posts
 * Success or Failure to handler. The handler runs on the main thread, hides the spinner, and
 * either fills the views through setDisplayData or shows a toast. The click listeners all check
 * personInfo, so taps before the record arrives do nothing.
 */
package com.jg.zz.AdressBook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.Roundedimageview.CircleImageView;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/***
 * 个人信息页面
 * 
 */
public class AddressBookDetailActivity extends Activity {
	/**
	 * Message codes sent from the fetch thread to handler; any other code only hides the spinner.
	 */
	private static final int Success = 1;
	private static final int Failure = 2;
	private ImageView imbut;
	private CircleImageView ivUser;
	private ImageView ivBig;
	private TextView tvJob;
	private TextView tvdepartment;
	private TextView tvtellNumber;
	private TextView tvName;
	private TextView tvEmail;
	private TextView tvWorkPhone;
	private ImageView iv_tel;
	private ImageView iv_mess;
	private ShelfCityService shelfCityService;
	private UserInfo personInfo;
	private DisplayImageOptions mOptions;
	private ImageLoader imageLoader;
	private String customerId="";
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemdetial_uesr);
		TextView tv_title = (TextView) findViewById(R.id.person_info_txt);
		tv_title.setText("个人信息");
		Intent i = getIntent();
		customerId=i.getStringExtra("CustomerId");

		imbut = (ImageView) findViewById(R.id.activity_back);
		imbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();

		// Without an id no fetch starts and the detail views are never looked up, so no click
		// listeners are set on them.
		if (TextUtils.isEmpty(customerId)) {
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();
			Toast.makeText(this,
					"对不起，无法查询相关数据", Toast.LENGTH_SHORT).show();
		} else {
			Log.e("---customerId--", "---" + customerId);
			imageLoader = ImageLoader.getInstance();
			mOptions = ImageLoderUtil.getImageOptions();
			shelfCityService = new ShelfCityService();
			ivBig = (ImageView) findViewById(R.id.big_user_url_imageview);
			iv_tel = (ImageView) findViewById(R.id.imb_tel);// 电话
			iv_mess = (ImageView) findViewById(R.id.imb_mess);// 短信
			tvJob = (TextView) findViewById(R.id.tv_local);// 职位
			tvdepartment = (TextView) findViewById(R.id.tv_department);// 部门
			tvtellNumber = (TextView) findViewById(R.id.tv_tel);// 电话号码
			tvName = (TextView) findViewById(R.id.tv_name);// 姓名
			tvEmail = (TextView) findViewById(R.id.email);// 邮箱
			tvWorkPhone = (TextView) findViewById(R.id.workphone);// 工作电话
			ivUser = (CircleImageView) findViewById(R.id.iv_uesr);// 头像
			getPersonInfo();// 获取人员数据
			ivUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (personInfo != null) {
						// An empty big-photo address falls back to the bundled default icon. In
						// both cases the overlay ImageView is made visible, and tapping it hides
						// it again.
						if (!TextUtils.isEmpty(personInfo.getBigUserUrl())) {
							imageLoader.displayImage(
									personInfo.getBigUserUrl(), ivBig, mOptions);
						} else {
							ivBig.setImageResource(R.drawable.default_icon);
						}
						ivBig.setVisibility(View.VISIBLE);
					}
				}
			});
			ivBig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivBig.setVisibility(View.GONE);
				}
			});

			iv_tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (personInfo != null) {
						String number =personInfo.getPhone();
						Intent intent = new Intent();
						// ACTION_CALL dials the stored phone number at once instead of opening the
						// dialer.
						intent.setAction(Intent.ACTION_CALL);
					    intent.setData(Uri.parse("tel:" + number));  
						startActivity(intent);
					}

				}
			});

			iv_mess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (personInfo != null) {
						String tell = personInfo.getPhone();
						// The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to
						// the same phone number.
						Uri smsToUri = Uri.parse("smsto:" + tell);
					    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						startActivity(intent);
					}

				}
			});

		}

	}

	/**
	 * 查询个人信息数据
	 */
	public void getPersonInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request combines the signed-in user's id and SId with the viewed contact's
				// id. It runs off the main thread, and its result reaches the UI only through a
				// message.
				personInfo = shelfCityService.getPersonInfo(GetUserInfo
						.getInstance(AddressBookDetailActivity.this)
						.getUserInfo().getUserId(), GetUserInfo.getInstance(
						AddressBookDetailActivity.this).getUserInfo().getSId(),
						customerId);
				if (personInfo != null) {
					// A returned record with a non-empty error string counts as a failure, the
					// same as a null result.
					if (!TextUtils.isEmpty(personInfo.getError())) {
						Message message = new Message();
						message.what = Failure;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = Success;
						handler.sendMessage(message);
					}

				} else {
					Message message = new Message();
					message.what = Failure;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Whatever the outcome, the spinner is removed before the result is handled.
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();

			switch (msg.what) {
			case Success:
				setDisplayData();
				break;

			case Failure:
				Toast.makeText(AddressBookDetailActivity.this,
						"对不起，无法查询相关数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置数据
	 */
	private void setDisplayData() {
		// Each field is overwritten only when the record has a non-empty value, so the layout's
		// own text or image stays in place for missing data.
		if (!TextUtils.isEmpty(personInfo.getJobName())) {
			tvJob.setText(personInfo.getJobName());
		}
		if (!TextUtils.isEmpty(personInfo.getDepartmentName())) {
			tvdepartment.setText(personInfo.getDepartmentName());
		}
		if (!TextUtils.isEmpty(personInfo.getPhone())) {
			tvtellNumber.setText(personInfo.getPhone());
		}
		if (!TextUtils.isEmpty(personInfo.getTrueName())) {
			tvName.setText(personInfo.getTrueName());
		}
		if (!TextUtils.isEmpty(personInfo.getEmail())) {
			tvEmail.setText(personInfo.getEmail());
		}
		if (!TextUtils.isEmpty(personInfo.getWorkPhone())) {
			tvWorkPhone.setText(personInfo.getWorkPhone());
		}
		if (!TextUtils.isEmpty(personInfo.getDefaultUserUrl())) {
			imageLoader.displayImage(personInfo.getDefaultUserUrl(),
					ivUser, mOptions);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the spinner whenever the page leaves the foreground, including while the fetch is
		// still running.
		progress_view.stopSpinning();
	}

}
