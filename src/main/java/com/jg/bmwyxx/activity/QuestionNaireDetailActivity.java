/*
 * Shows one questionnaire in a WebView, either for filling in or as a preview, chosen by the
 * "exam" extra. onCreate injects the annotated views, reads four extras and builds both URLs from
 * the stored user info before initView picks one and loads it. That order matters because initView
 * reads URLs that initUrl sets. The header button runs a script function inside the loaded page.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class QuestionNaireDetailActivity extends BaseActivity implements View.OnClickListener {
	// This field and the two below stay null until ViewUtils.inject in onCreate fills them from
	// their annotations.
	@ViewInject(R.id.activity_testdetail_tvtile)
	private TextView mTitle;

	@ViewInject(R.id.activity_testdetail_webview)
	private WebView mWebView;
	@ViewInject(R.id.activity_testdetail_btnsearch)
	private ImageView btnSearch;
	// ReportId and ResultId come from the intent and become path segments of both URLs.
	private String reportId;
	private String resultId;
	private String name;
	private String exam;
	private String enterTestUrl;
	private String showTestUrl;

	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdetail);
		ViewUtils.inject(context);
		reportId = getIntent().getStringExtra("ReportId");
		resultId = getIntent().getStringExtra("ResultId");
		exam = getIntent().getStringExtra("exam");
		name = getIntent().getStringExtra("name");

		initData();
		initView();
	}

	private void initData() {
		initUrl();
	}

	private void initUrl() {

		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		StringBuffer enterTestUrlSb = new StringBuffer();
		String baseUrl = ZZWebUrlStringFactory.BaseInfo.BaseUrl;
		String epsName = userInfo.getEpsName();
		String enterTestMethod = ZZWebUrlStringFactory.BaseInfo.appLogin;
		String showTestMethod = ZZWebUrlStringFactory.BaseInfo.appLoginpreview;
		// String.replace swaps every "www" in the base URL for the eps name. StringBuffer.append
		// writes a null id as the text "null".
		enterTestUrlSb
				.append(baseUrl.replace("www", epsName)).append("/")
				.append(enterTestMethod).append("/")
				.append(userInfo.getSId()).append("/")
				.append(userInfo.getUserId()).append("/").append(reportId)
				.append("/").append(resultId).append("/").append(1);
		enterTestUrl = enterTestUrlSb.toString();

		StringBuffer showTestSb = new StringBuffer();
		showTestSb.append(baseUrl.replace("www", epsName)).append("/")
				.append(showTestMethod).append("/").append(userInfo.getSId())
				.append("/").append(userInfo.getUserId()).append("/")
				.append(reportId).append("/").append(resultId).append("/")
				.append(1);
		showTestUrl = showTestSb.toString();
	}

	private void initView() {
		btnSearch.setOnClickListener(this);
		mTitle.setText(name);
		// The exam extra must be non-null because equals is called on it. A value other than
		// "exam" or "look" loads no page.
		if (exam.equals("exam")) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(enterTestUrl);
		} else if (exam.equals("look")) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(showTestUrl);
		}   
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Handles every link inside this WebView by loading it here and returning true, so
		// navigation never leaves the screen.
		mWebView.setWebViewClient(new WebViewClient() {      
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;   
			}
			
		});
	}

	public void doClick(View v) {
		finish();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_testdetail_btnsearch:
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Runs the page's own ShowList function, so it only has an effect once a page that
			// defines it has loaded.
			mWebView.loadUrl("javascript:ShowList();");
			break;

		default:
			break;
		}
	}
}
