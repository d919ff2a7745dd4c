/*
 * Shows one contact's details from the UserInfo passed in the "userInfo" intent extra, or closes
 * with a toast when that extra is missing. Text fields are filled from the record and the small
 * avatar is loaded with Picasso. Tapping the avatar shows a large image overlay, loaded with
 * Universal Image Loader, and tapping the overlay hides it again. The phone and message icons dial
 * the shown phone number or open an SMS to it.
 */
package com.jg.zz.AdressBook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Roundedimageview.CircleImageView;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class ItemDetialActivity extends Activity {
	private CircleImageView ivUser;
	private TextView perPhone;
	private TextView perEmail;
	private TextView perJob;
	private TextView perDepart;
	private TextView perWorkphone;

	private TextView tvJob;
	private ImageView iv_tel;
	private ImageView iv_mess;
	private TextView tvdepartment;
	private TextView tvtellNumber;

	private TextView tvName;
	private ImageView ivBig;
	private TextView tvEmail;
	private TextView tvWorkPhone;
	private ImageLoader mLoader;
	private UserInfo mUserInfo;
	private ImageView imbut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemdetial_uesr);
		LinearLayout progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);

		// Everything shown comes from the intent, so the loading overlay in the layout is hidden
		// at once.
		progress_layout.setVisibility(View.GONE);
		mLoader = ImageLoader.getInstance();
		mUserInfo = (UserInfo) this.getIntent().getSerializableExtra("userInfo");
		if (mUserInfo == null) {
			Toast.makeText(this, "无该通讯录人员信息", Toast.LENGTH_LONG).show();
			// The return ends setup here, so nothing below runs with a null mUserInfo.
			onBackPressed();
			return;
		}
		perJob = (TextView) this.findViewById(R.id.perJob);
		perJob.setTextColor(Color.BLACK);
		perDepart = (TextView) this.findViewById(R.id.perDep);
		perDepart.setTextColor(Color.BLACK);
		perPhone = (TextView) this.findViewById(R.id.perPhone);
		perPhone.setTextColor(Color.BLACK);
		perEmail = (TextView) this.findViewById(R.id.person_email);
		perEmail.setTextColor(Color.BLACK);
		perWorkphone = (TextView) this.findViewById(R.id.perWorkphone);
		perWorkphone.setTextColor(Color.BLACK);

		ivBig = (ImageView) this.findViewById(R.id.big_user_url_imageview);
		imbut = (ImageView) findViewById(R.id.activity_back);
		iv_tel = (ImageView) this.findViewById(R.id.imb_tel);
		iv_mess = (ImageView) this.findViewById(R.id.imb_mess);
		tvJob = (TextView) this.findViewById(R.id.tv_local);
		tvJob.setText(mUserInfo.getJobName());
		tvdepartment = (TextView) this.findViewById(R.id.tv_department);
		tvdepartment.setText(mUserInfo.getDepartmentName());
		tvtellNumber = (TextView) this.findViewById(R.id.tv_tel);
		tvtellNumber.setText(mUserInfo.getPhone());
		tvName = (TextView) this.findViewById(R.id.tv_name);
		tvName.setText(mUserInfo.getTrueName());
		tvEmail = (TextView) this.findViewById(R.id.email);
		tvEmail.setText(mUserInfo.getEmail());
		tvWorkPhone = (TextView) this.findViewById(R.id.workphone);
		tvWorkPhone.setText(mUserInfo.getWorkPhone());
		ivUser = (CircleImageView) this.findViewById(R.id.iv_uesr);
		// Picasso is called only when there is an avatar URL; otherwise the layout's own image
		// stays.
		if (!TextUtils.isEmpty(mUserInfo.getDefaultUserUrl()))
			Picasso.with(this).
			load(mUserInfo.getDefaultUserUrl())
			.placeholder(R.drawable.default_icon)
			.into(ivUser);

		ivUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The large image is loaded again on each tap. The default icon is used when there
				// is no large-image URL.
				if (!TextUtils.isEmpty(mUserInfo.getBigUserUrl()))
					mLoader.displayImage(mUserInfo.getBigUserUrl(), ivBig);
				else
					ivBig.setImageResource(R.drawable.default_icon);
				ivBig.setVisibility(View.VISIBLE);
			}
		});
		// Tapping the overlay hides it and shows the details again.
		ivBig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivBig.setVisibility(View.GONE);
			}
		});
		imbut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initClick();
	}

	private void initClick() {

		iv_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The number comes from the text view, which holds getPhone(); an empty phone
				// gives just "tel:".
				String number = tvtellNumber.getText().toString();
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
			}
		});
		iv_mess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tell = tvtellNumber.getText().toString();
				// An smsto URI opens a messaging app with this number already filled in as the
				// recipient.
				Uri smsToUri = Uri.parse("smsto:" + tell);
				// 创建Intent意图
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
			}
		});
	}

}
