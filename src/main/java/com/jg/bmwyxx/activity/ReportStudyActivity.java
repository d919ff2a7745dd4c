/*
 * Shows either a study report or a single test report in a WebView, chosen by the "test" extra.
 * onCreate reads the extras and builds both URLs, then loads one only when a network is available;
 * otherwise it shows a toast and hides the wheel. The progress wheel is not started in onCreate.
 * It is shown at each page start and hidden at each page finish, so it covers followed links as
 * well.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;

@SuppressLint("SetJavaScriptEnabled")
public class ReportStudyActivity extends BaseActivity {
	private WebView mWebView;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	private String name;
	private String type;
	private String reportId;
	private String test;
	private String apploginstudy;
	private String apploginreport;
	private TextView title;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportstudy);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		// Only the speed is set here. The spin itself starts in onPageStarted.
		progress_view.setSpinSpeed(4);
		test=getIntent().getStringExtra("test");
		// ReportId and type are used only to build the test report URL.
		reportId=getIntent().getStringExtra("ReportId");
		type=getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		initUrl();
		checkNetWork(this);
	}

	private void initUrl() {
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		StringBuffer strbuffer = new StringBuffer();
		String baseUrl = ZZWebUrlStringFactory.BaseInfo.BaseUrl;
		String epsName = userInfo.getEpsName();
		String apploginurl=ZZWebUrlStringFactory.BaseInfo.apploginstudy;
		String applogintestreport = ZZWebUrlStringFactory.BaseInfo.apploginreport;
		// Study URL: host/apploginstudy/sId/userId/0, with every "www" in the base URL replaced by
		// the eps name.
		strbuffer.append(baseUrl.replace("www", epsName)).append("/").append(apploginurl).append("/").append(userInfo.getSId()).append("/").append(userInfo.getUserId()).append("/").append(0);
		apploginstudy = strbuffer.toString();
		StringBuffer reportstr=new StringBuffer();
		// Test report URL: host/apploginreport/sId/userId/reportId/type. It is built even in study
		// mode, so missing extras are written as the text "null".
		reportstr.append(baseUrl.replace("www", epsName)).append("/").append(applogintestreport).append("/").append(userInfo.getSId()).append("/").append(userInfo.getUserId()).append("/").append(reportId).append("/").append(type);
		apploginreport=reportstr.toString();
	}

	/**
	 * Returns true and builds the view only when an active network exists and is available. The
	 * null check guards the case of no active network.
	 */
	private boolean checkNetWork(Context mContext) {
		boolean isSuccess = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo(); 
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			initView();
			isSuccess = true;
		} else {
			Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();
		}
		return isSuccess;
	}

	private void initView() {
		title=(TextView) findViewById(R.id.activity_reportstudy_title);
		title.setText(name);
		mWebView = (WebView) findViewById(R.id.activity_reportstudy_webview);
		// The test extra must be non-null because equals is called on it. ReportActivity sends
		// "study". Values other than "study" or "test" load nothing.
		if (test.equals("study")) {
			mWebView.loadUrl(apploginstudy); 
		}else if (test.equals("test")) {
			mWebView.loadUrl(apploginreport);
		}
			
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load in this WebView and trigger onPageStarted, so the wheel
				// shows for them too.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows and spins the wheel at the start of every page load, including the first
				// one.
				progress_layout.setVisibility(View.VISIBLE);
				progress_view.spin();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				super.onPageFinished(view, url);
			}
		});
	}

	public void doClick(View v) {
		finish();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the wheel animation whenever the screen leaves the foreground.
		progress_view.stopSpinning();
	}
}
