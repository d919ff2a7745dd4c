/*
 * Builds the home screen fragment: a title, six feature tiles, a QR scan button with a red dot
 * that stays until the first pause, and an auto-rolling picture carousel. onCreate reads the user
 * and an optional tab list from the arguments. onCreateView fills the tiles from that list or from
 * a fixed default set, then, if a user name is stored, starts two background loads: carousel
 * pictures, and enterprise config unless it is cached. Both loads report to mHandler, which counts
 * results in dialogState to close the shared loading dialog and sets the title. onPause and
 * onResume stop and restart the carousel roll.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QRCode.CaptureActivity;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.FocusPicActivity;
import com.jg.bmwyxx.activity.LoginActivity;
import com.jg.bmwyxx.activity.OnlineTestActivity;
import com.jg.bmwyxx.activity.QuestionNaireActivity;
import com.jg.bmwyxx.activity.ReportActivity;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.viewpager.AutoScrollViewPager;
import com.jg.zz.AdressBook.activity.AddressBookActivity;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterPriseManagerIntf;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.EnterpriseControl.EnterpriseModelTab;
import com.jg.zz.MicroInteraction.MicroInterationActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ValidFragment", "HandlerLeak", "NewApi", "InlinedApi" })
public class ContentFragment extends Fragment {
	private Context mContext;
	private ViewGroup mViewPager;
	private AutoScrollViewPager autoViewPager;
	// Written by the picture thread and read on mHandler's thread after message 0; null until
	// then.
	protected List<Pictrue> pictrues;
	// One indicator view per carousel picture, in picture order; handed to AutoScrollViewPager
	// with the highlighted and plain drawables so it can mark the current page.
	private ArrayList<View> dots;
	private ImageView imageView;
	private ViewGroup mDotsLin;
	private ShelfCityService service;
	private ImageView main_qr_code_img;
	private ImageView lin01_img ;
	private TextView lin01_txt ;

	private ImageView lin02_img ;
	private TextView lin02_txt ;

	private ImageView lin03_img ;
	private TextView lin03_txt ;

	private ImageView lin04_img ;
	private TextView lin04_txt ;

	private ImageView lin05_img ;
	private TextView lin05_txt ;

	private ImageView lin06_img ;
	private TextView lin06_txt ;
	private View scan_red_point,activity_mainnew_books_red_point,activity_mainnew_test_red_point
	,activity_mainnew_address_red_point,activity_mainnew_look_red_point,activity_mainnew_excel_red_point,activity_mainnew_interact_red_point;
	private TextView titleTextView;
	private UserInfo mUserInfo;
	// Null when the fragment has no arguments, which selects the default tile set in onCreateView.
	private List<EnterpriseModelTab> enterpriseModelTabs;
	private EnterpriseModel enterpriseModel;
	private EnterPriseManagerIntf enterPriseManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext	=	getActivity();
		mUserInfo	=	GetUserInfo.getInstance(mContext).getUserInfo();
		// An unchecked cast; a missing key leaves the list null, the same as having no arguments.
		if(getArguments() != null)
		enterpriseModelTabs = (List<EnterpriseModelTab>) getArguments().getSerializable("enterpriseModelTabs");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mainnew, null);
		titleTextView	= (TextView) view.findViewById(R.id.title);
		activity_mainnew_books_red_point	= view.findViewById(R.id.activity_mainnew_books_red_point);
		activity_mainnew_test_red_point = view.findViewById(R.id.activity_mainnew_test_red_point);
		activity_mainnew_address_red_point = view.findViewById(R.id.activity_mainnew_address_red_point);
		activity_mainnew_look_red_point = view.findViewById(R.id.activity_mainnew_look_red_point);
		activity_mainnew_excel_red_point = view.findViewById(R.id.activity_mainnew_excel_red_point);
		activity_mainnew_interact_red_point = view.findViewById(R.id.activity_mainnew_interact_red_point);

		scan_red_point=view.findViewById(R.id.scan_red_point);
		// The prefs file and its key share one name. A stored false, which is also the default,
		// means the scan red dot is shown.
		sharedPreferences = getActivity().getSharedPreferences("isFristScan",Activity.MODE_PRIVATE);
		boolean isFrist=sharedPreferences.getBoolean("isFristScan", false);
		if(isFrist){
			scan_red_point.setVisibility(View.GONE);
		}else{
			scan_red_point.setVisibility(View.VISIBLE);
		}
		main_qr_code_img = (ImageView) view.findViewById(R.id.main_qr_code_img);
		main_qr_code_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the dot for this view only; the flag that keeps it hidden later is written
				// in onPause.
				scan_red_point.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(), CaptureActivity.class));
			}
		});

		LinearLayout lin01 = (LinearLayout)view.findViewById(R.id.fragment_content_lin01);
		LinearLayout lin02 = (LinearLayout)view.findViewById(R.id.fragment_content_lin02);
		LinearLayout lin03 = (LinearLayout)view.findViewById(R.id.fragment_content_lin03);
		LinearLayout lin04 = (LinearLayout)view.findViewById(R.id.fragment_content_lin04);
		LinearLayout lin05 = (LinearLayout)view.findViewById(R.id.fragment_content_lin05);
		LinearLayout lin06 = (LinearLayout)view.findViewById(R.id.fragment_content_lin06);

		lin01_txt = (TextView) view.findViewById(R.id.fragment_content_lin01_txt);
		lin01_img = (ImageView) view.findViewById(R.id.activity_mainnew_books);

		lin02_txt = (TextView) view.findViewById(R.id.fragment_content_lin02_txt);
		lin02_img = (ImageView) view.findViewById(R.id.activity_mainnew_test);

		lin03_txt = (TextView) view.findViewById(R.id.fragment_content_lin03_txt);
		lin03_img = (ImageView) view.findViewById(R.id.activity_mainnew_address);

		lin04_txt = (TextView) view.findViewById(R.id.fragment_content_lin04_txt);
		lin04_img = (ImageView) view.findViewById(R.id.activity_mainnew_look);

		lin05_txt = (TextView) view.findViewById(R.id.fragment_content_lin05_txt);
		lin05_img = (ImageView) view.findViewById(R.id.activity_mainnew_excel);

		lin06_txt = (TextView) view.findViewById(R.id.fragment_content_lin06_txt);
		lin06_img = (ImageView) view.findViewById(R.id.activity_mainnew_interact);


		// Keeps tabs with serialNo at most 6 and show equal to 0, in list order rather than serial
		// order. Example: tabs (serial 1, show 0), (2, 1), (7, 0), (3, 0) keep serials 1 and 3,
		// which fill slots 1 and 2.
		if(enterpriseModelTabs	!=	null	&&	enterpriseModelTabs.size()>0){
			List<EnterpriseModelTab> showEnterpriseModelTabList	=	new ArrayList<EnterpriseModelTab>();
			for(int i=0;i<enterpriseModelTabs.size();i++){
				EnterpriseModelTab  enterpriseModelTab	=	enterpriseModelTabs.get(i);
				int show	=	enterpriseModelTab.getShow();
				// A non-numeric serial number throws NumberFormatException here and aborts view
				// creation.
				int serialNo	=	Integer.parseInt(enterpriseModelTab.getSerialNo());
				if(serialNo<=6 && show == 0)
					showEnterpriseModelTabList.add(enterpriseModelTab);
			}
			// The j-th kept tab fills slot j+1. Kept tabs past the sixth fall to default and are
			// dropped. Unfilled slots keep the layout's text and icon with no listener.
			for(int j=0;j<showEnterpriseModelTabList.size();j++){
				EnterpriseModelTab  enterpriseModelTab	=	showEnterpriseModelTabList.get(j);
				String code	=	enterpriseModelTab.getCode();
				switch (j) {
				case 0:
					lin01_txt.setText(enterpriseModelTab.getName());
					setStartActivity(lin01,lin01_img,lin01_txt,code);
					break;
				case 1:
					lin02_txt.setText(enterpriseModelTab.getName());
					setStartActivity(lin02,lin02_img,lin02_txt,code);
					break;
				case 2:
					lin03_txt.setText(enterpriseModelTab.getName());
					setStartActivity(lin03,lin03_img,lin03_txt,code);
					break;
				case 3:
					lin04_txt.setText(enterpriseModelTab.getName());
					setStartActivity(lin04,lin04_img,lin04_txt,code);
					break;
				case 4:
					lin05_txt.setText(enterpriseModelTab.getName());
					setStartActivity(lin05,lin05_img,lin05_txt,code);
					break;
				case 5:
					lin06_txt.setText(enterpriseModelTab.getName());
					setStartActivity(lin06,lin06_img,lin06_txt,code);
					break;

				default:
					break;
				}

			}
		}else{

			// Used when no tab list arrived or it is empty: all six slots get fixed titles, icons
			// and targets, and the same order is used as in setStartActivity.
			lin01_txt.setText("微课程");
			lin01_img.setBackgroundResource(R.drawable.baoma_main_course);
			lin01.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							HomePageFragment.class).putExtra("TitleTxt", lin01_txt.getText().toString().trim()));
				}
			});

			lin02_txt.setText("微考试");
			lin02_img.setBackgroundResource(R.drawable.baoma_main_test);
			lin02.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							OnlineTestActivity.class).putExtra("TitleTxt", lin02_txt.getText().toString().trim()));
				}
			});

			lin03_txt.setText("通讯录");
			lin03_img.setBackgroundResource(R.drawable.baoma_main_address_book);
			lin03.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							AddressBookActivity.class).putExtra("TitleTxt", lin03_txt.getText().toString().trim()));
				}
			});

			lin04_txt.setText("微调查");
			lin04_img.setBackgroundResource(R.drawable.baoma_main_survey);
			lin04.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							QuestionNaireActivity.class).putExtra("TitleTxt", lin04_txt.getText().toString().trim()));
				}
			});

			lin05_txt.setText("微报表");
			lin05_img.setBackgroundResource(R.drawable.baoma_main_report);
			lin05.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							ReportActivity.class).putExtra("TitleTxt", lin05_txt.getText().toString().trim()));
				}
			});

			lin06_txt.setText("微互动");
			lin06_img.setBackgroundResource(R.drawable.baoma_main_interact);
			lin06.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							MicroInterationActivity.class).putExtra("TitleTxt", lin06_txt.getText().toString().trim()));

				}
			});
		}


		mViewPager = (LinearLayout) view.findViewById(R.id.activity_mainnew_viewpager);
		mDotsLin = (ViewGroup) view
				.findViewById(R.id.activity_mainnew_docs_lin);
		service = new ShelfCityService();
		GetUserInfo.getInstance(getActivity()).setFirstEntry(false);
		// With no stored user name the login screen opens and the host activity finishes; the view
		// is still returned.
		if (TextUtils.isEmpty(GetUserInfo.getInstance(getActivity()).getUserName())) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
		} else {
			// Loads start only on a fresh creation; a view rebuilt from saved state skips them.
			if (savedInstanceState == null) {
				getPictrues();
				// Reset so that the two results, each adding one in mHandler, bring the count to 0
				// and close the dialog.
				dialogState =  -2;
				getEnterpriseMsg();
			}
		}
		return view;
	}
	// Maps a tab code to its icon and target screen. Any other code keeps the layout's icon and
	// gets no click listener, as it has no screen. "TitleTxt" is read from tv at click time, so it
	// carries the tab name set just before.
	private void setStartActivity(LinearLayout lin,ImageView img,final TextView tv,String code){
		// Final so the click listener below can capture the chosen class.
		final Class<?> nextActivity;
		if(code.equals("M001")){
			img.setBackgroundResource(R.drawable.baoma_main_course);
			nextActivity			=	HomePageFragment.class;
		} else if(code.equals("M004")){
			img.setBackgroundResource(R.drawable.baoma_main_test);
			nextActivity			=	OnlineTestActivity.class;
		}else if(code.equals("M008")){
			img.setBackgroundResource(R.drawable.baoma_main_address_book);
			nextActivity			=	AddressBookActivity.class;
		}else if(code.equals("M007")){
			img.setBackgroundResource(R.drawable.baoma_main_survey);
			nextActivity			=	QuestionNaireActivity.class;
		}else if(code.equals("M005")){
			img.setBackgroundResource(R.drawable.baoma_main_report);
			nextActivity			=	ReportActivity.class;
		}else if(code.equals("M006")){
			img.setBackgroundResource(R.drawable.baoma_main_interact);
			nextActivity			=	MicroInterationActivity.class;
		}else{
			return;
		}
		lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						nextActivity).putExtra("TitleTxt", tv.getText().toString().trim()));
			}
		});
	}
	// Shows the loading dialog, then fetches pictures for the user's enterprise on a new thread.
	// The result is stored in pictrues, and message 0 hands control back to mHandler.
	private void getPictrues() {
		UIUtils.showLoadingDialog(getActivity(), "努力加载中", null, false);//正在加载中
		new Thread() {
			public void run() {
				pictrues = service.getPopularPictrue(GetUserInfo.getInstance(getActivity()).getEnterpriseid());
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void showCarousel() {
		final List<String> pics = new ArrayList<String>();
		if (pics != null && pics.size() > 0) {
			pics.clear();
		}
		// pictrues is non-null and non-empty here, because mHandler checks both before calling
		// this method.
		for (int i = 0; i < pictrues.size(); i++) {
			pics.add(pictrues.get(i).getPictureUrl());
		}
		int size = pics.size();
		// Sizes are raw pixels: each 20 by 20 dot plus 5 on each side takes 30 across, so 4
		// pictures give a 120-wide dot row.
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(20,
				20);
		dotParams.setMargins(5, 0, 5, 0);
		dots = new ArrayList<View>();
		mDotsLin.removeAllViews();
		// When the fragment is detached, this returns after the dot row is emptied, and any
		// earlier pager stays in place.
		if (getActivity() == null)
			return;
		for (int i = 0; i < size; i++) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(dotParams);
			// Only the first dot starts highlighted, matching the first page shown.
			if (i == 0)
				imageView.setBackgroundResource(R.drawable.bg_carousel_02);
			else
				imageView.setBackgroundResource(R.drawable.bg_carousel);
			dots.add(imageView);
			mDotsLin.addView(imageView);
		}

		autoViewPager = new AutoScrollViewPager(getActivity(), dots,
				R.drawable.bg_carousel_02, R.drawable.bg_carousel,
				new AutoScrollViewPager.OnPagerClickCallback() {

			@Override
			public void onPagerClick(int position) {

				// position indexes pictrues, which is in the same order as the URLs given to
				// setUriList, so the tapped page's picture is sent as "pic".
				if (pictrues != null && pictrues.size() > 0) {
					startActivity(new Intent(getActivity(),
							FocusPicActivity.class).putExtra("pic",
									pictrues.get(position)));
				}
			}
		});
		autoViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		autoViewPager.setUriList(pics);
		autoViewPager.startRoll();
		// Replaces any earlier pager so a repeated load does not stack carousels.
		mViewPager.removeAllViews();
		mViewPager.addView(autoViewPager);
	}

	// dialogState starts at -2. Message 0 (pictures) and message 1 (enterprise config) or 2 (its
	// fetch failed) each add one, and the loading dialog closes only once both have arrived.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty or null list shows nothing. An error text on the first entry is shown
				// as a toast instead of the carousel.
				if (pictrues != null && pictrues.size() > 0) {
					if (!TextUtils.isEmpty(pictrues.get(0).getError())) {
						UIUtils.showToast(getActivity(), pictrues.get(0).getError(), 1500);
					} else {
						showCarousel();
					}
				}
				// Every path through case 0 counts, so a failed picture load still lets the dialog
				// close.
				dialogState++;
				break;
			case 1:
				dialogState++;
				setTitle();
				break;
			case 2:
				dialogState++;
				UIUtils.showToast(mContext, "获取配置信息失败，请检查网络", 1500);
				break;
			default:
				break;
			}
			// Reaches 0 only after message 0 and one of messages 1 or 2 have arrived, starting
			// from -2.
			if(dialogState == 0)
				UIUtils.closeLoadingDialog();
		};
	};

	@Override
	public void onPause() {
		// autoViewPager stays null until a carousel has been shown, hence the check here and in
		// onResume.
		if (autoViewPager != null)
			autoViewPager.stopRoll();
		// Sets the flag on every pause, whether or not the scan button was tapped, so the red dot
		// appears only until the first pause.
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putBoolean("isFristScan", true);
		// commit writes the preference synchronously before the pause completes.
		edit.commit();
		super.onPause();
	}
	@Override
	public void onResume() {
		// Resumes the rolling that onPause stopped.
		if (autoViewPager != null)
			autoViewPager.startRoll();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 获取系统配置信息
	 */
	private void getEnterpriseMsg(){
		// A cached runtime model skips the network, and message 1 is posted at once; otherwise
		// updateEnterpriseMsg fetches it on a worker thread.
		enterPriseManager	=	new EnterPriseManager(mContext);
		if(enterPriseManager.getAppRuntimeEnterpriseModel()	==	null)
			updateEnterpriseMsg();
		else{
			mHandler.sendEmptyMessage(1);
		}
	}
	private int dialogState	=	-2;
	/**
	 * 从服务器端获取配置信息
	 */
	private void updateEnterpriseMsg(){
		// Created on the thread that calls updateEnterpriseMsg, so handleMessage runs there and
		// may touch the title view. It posts message 1 and also sets the title, which mHandler's
		// case 1 sets again.
		final Handler	updateEnterpriseMsgHandler	=	new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mHandler.sendEmptyMessage(1);
				setTitle();
			}
		};
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The server call runs on this worker thread, away from the thread that owns the
				// views.
				enterpriseModel	=	enterPriseManager.getEnterPriseModelFromServer();
				// Only a non-null model is stamped with the user's enterprise id, cached in memory
				// and in SQLite, and reported back. A null result posts message 2.
				if(enterpriseModel!= null){
					enterpriseModel.setEnterpriseId(mUserInfo.getEnterpriseid());
					enterPriseManager.setAppRuntimeEnterpriseModel(enterpriseModel);
					enterPriseManager.saveEnterPriseModelToSqlite(enterpriseModel);
					updateEnterpriseMsgHandler.sendMessage(new Message());
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	private SharedPreferences sharedPreferences;

	/**
	 * 设置标题
	 */
	private void setTitle(){
		// Needs a runtime model to be set; both paths that send message 1 set or find one first.
		titleTextView.setText(enterPriseManager.getAppRuntimeEnterpriseModel().getCompanyName());
	}



}
