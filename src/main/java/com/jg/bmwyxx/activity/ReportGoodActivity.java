/*
 * Shows one course report in a WebView with a spinning progress wheel while it loads. onCreate
 * starts the wheel, reads the extras and builds the report URL. It then checks connectivity, and
 * only when a network is available does initView load the page. Otherwise a toast appears and the
 * wheel is stopped and hidden. Once the page is showing, the wheel is hidden when a page finishes,
 * when a link is followed, and on pause.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.content.Context;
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

public class ReportGoodActivity extends Activity {

	private WebView mWebView;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	private String name;
	private String good;
	private TextView title;
	private UserInfo userInfo;
	private String applogingood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportgood);

		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Stops a wheel that is already spinning before setting speed 4 and starting it again.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		name = getIntent().getStringExtra("name");
		good = getIntent().getStringExtra("good");


		// The URL must exist before checkNetWork may load it.
		initUrl();
		checkNetWork(this);
	}

	private void initUrl() {
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		StringBuffer strbuffer = new StringBuffer();
		String baseUrl = ZZWebUrlStringFactory.BaseInfo.BaseUrl;
		String epsName = userInfo.getEpsName();
		String apploginurl = ZZWebUrlStringFactory.BaseInfo.apploginstudy;
		// Builds host/apploginstudy/sId/userId/1, with every "www" in the base URL replaced by the
		// eps name. The hot report uses the same method segment but ends with 2.
		strbuffer.append(baseUrl.replace("www", epsName)).append("/")
				.append(apploginurl).append("/").append(userInfo.getSId())
				.append("/").append(userInfo.getUserId()).append("/").append(1);
		applogingood = strbuffer.toString();
	}

	/**
	 * Returns true and builds the view only when an active network exists and is available.
	 */
	private boolean checkNetWork(Context mContext) {
		boolean isSuccess = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// must come first.
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			initView();
			isSuccess = true;
		} else {
			// Without a network the title and WebView are never set up, so only the toast and the
			// hidden wheel remain.
			Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();
		}
		return isSuccess;
	}

	private void initView() {
		title = (TextView) findViewById(R.id.activity_reportgood_title);
		title.setText(name);

		mWebView = (WebView) findViewById(R.id.activity_reportgood_webview);
		mWebView.loadUrl(applogingood);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps links inside this WebView. Since onPageStarted is not overridden, the
				// wheel is not shown again for pages reached this way.
				view.loadUrl(url);
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				return true;
			}

			// The report itself hides the spinner once it has loaded.
			@Override
			public void onPageFinished(WebView view, String url) {
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the wheel animation whenever the screen leaves the foreground.
		progress_view.stopSpinning();
	}

	public void doClick(View v) {

		finish();
	}

}
