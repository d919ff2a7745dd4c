/*
 * Shows the signed-in user's name and avatar, and opens the comment, question, settings or
 * password screen for the row tapped. The user is read from GetUserInfo once, when the view is
 * built, so changes to the user appear only after the view is recreated.
 */
package com.jg.zz.MainTabHost.activity_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.AlterPassWordActivity;
import com.jg.bmwyxx.activity.MyCommentActivity;
import com.jg.bmwyxx.activity.MyQuestionActivity;
import com.jg.bmwyxx.activity.SettingActivity;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心：用户的姓名和头像，以及我的评论、我的问题、设置、修改密码
 */
public class PersonMsgCenterFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_center, container, false);
		UserInfo userInfo = GetUserInfo.getInstance(getActivity()).getUserInfo();
		((TextView) view.findViewById(R.id.person_center_name)).setText(userInfo.getTrueName());
		// Without an avatar URL no image load starts, and the layout's own image stays.
		if (!TextUtils.isEmpty(userInfo.getUserUrl())) {
			ImageLoader.getInstance().displayImage(userInfo.getUserUrl(),
					(ImageView) view.findViewById(R.id.person_center_avatar), ImageLoderUtil.getImageOptions());
		}
		view.findViewById(R.id.person_center_comment).setOnClickListener(this);
		view.findViewById(R.id.person_center_question).setOnClickListener(this);
		view.findViewById(R.id.person_center_setting).setOnClickListener(this);
		view.findViewById(R.id.person_center_password).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.person_center_comment:
			target = MyCommentActivity.class;
			break;
		case R.id.person_center_question:
			target = MyQuestionActivity.class;
			break;
		case R.id.person_center_setting:
			target = SettingActivity.class;
			break;
		// Only four views register this listener, so the default branch covers the password row.
		default:
			target = AlterPassWordActivity.class;
			break;
		}
		// Each tap starts a new instance of the chosen activity, with no extras.
		startActivity(new Intent(getActivity(), target));
	}
}
