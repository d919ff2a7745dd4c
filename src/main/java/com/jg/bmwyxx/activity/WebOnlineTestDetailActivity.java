/*
 * Shows an online test in a WebView, either to take it or to preview it, chosen by the "exam"
 * extra. Two URLs are built from the stored user info and the intent extras, and one of them is
 * loaded. doClick does not close the screen at once: it looks up the Examination on a worker
 * thread and hands the answer to a main-thread Handler, which returns it to the caller or just
 * finishes. The search button calls the page's ShowList script.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jg.bmwyxx.Examinshow.ExanServiceIntf;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Examination;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebOnlineTestDetailActivity extends BaseActivity implements
		View.OnClickListener {
	// These annotated views are filled by ViewUtils.inject in onCreate and are null until then.
	@ViewInject(R.id.activity_testdetail_btnsearch)
	private ImageView btnSearch;
	@ViewInject(R.id.activity_testdetail_webview)
	private WebView mWebView;
	@ViewInject(R.id.activity_testdetail_tvtile)
	private TextView mTitle;
	private String name;
	private ProgressBar bar;
	private String showTestUrl;
	private String enterTestUrl;
	private ExanServiceIntf exanService;
	private UserInfo userInfo;
	private String reportId;
	private String resultid;
	private String exam;
	private Examination examination;
	private TextView loadingText;
	// Holds "/" plus the extra; if the extra is absent, string concatenation gives "/null".
	private String urlLastParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdetail);
		// Must run before initView, which uses the injected views.
		ViewUtils.inject(context);
		reportId = getIntent().getStringExtra("ReportId");
		resultid = getIntent().getStringExtra("ResultId");
		exam = getIntent().getStringExtra("exam");
		name = getIntent().getStringExtra("name");

		bar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingText =  (TextView) findViewById(R.id.tx);
		urlLastParam = "/"+getIntent().getStringExtra("urlLastParam");

		exanService = ExanServiceIntf.getExanService();
		// initData has to come first, because initView loads URLs built there.
		initData();
		initView();
	}

	// 初始化数据、链接
	private void initData() {
		initUrl();
	}

	private void initUrl() {
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		String baseUrl = ZZWebUrlStringFactory.BaseInfo.BaseUrl;
		String epsName = userInfo.getEpsName();
		String appLogin = ZZWebUrlStringFactory.BaseInfo.appLogin;
		String appLoginpreview = ZZWebUrlStringFactory.BaseInfo.appLoginpreview;

		// Every "www" in BaseUrl becomes epsName, then the path is
		// appLogin/sid/userId/reportId/resultid plus urlLastParam.
		enterTestUrl = baseUrl.replace("www", epsName) + "/" + appLogin + "/"
				+ userInfo.getSId() + "/" + userInfo.getUserId() + "/"
				+ reportId + "/" + resultid+urlLastParam;

		// Same as the entry URL but with the appLoginpreview segment, used for "look".
		showTestUrl = baseUrl.replace("www", epsName) + "/" + appLoginpreview + "/"
				+ userInfo.getSId() + "/" + userInfo.getUserId() + "/"
				+ reportId + "/" + resultid+urlLastParam;
	}

	private void initView() {
		btnSearch.setOnClickListener(this);
		mTitle.setText(name);

		// The "exam" extra must be present, since equals is called on it; any value other than
		// "exam" or "look" loads no page.
		if (exam.equals("exam")) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(enterTestUrl);
		} else if (exam.equals("look")) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(showTestUrl);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Zoom and built-in zoom controls are turned on for both modes.
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Keeps navigation in this WebView. The bar and loadingText are hidden only on the first
			// link followed here, not on page finish.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使WebView跳转到自定义的view而不是手机默认的浏览器
				bar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				return true;
			};
		});

	}

	/*
	 * btn设置点击事件
	 */
	public void doClick(View v) {
		// Back does not close at once: the screen stays open until the exam lookup returns.
		backMessage();
	}

	// This Handler is created with the activity on the main thread, so the worker's result is
	// handled there: 1 returns the Examination as extra "key" with result code 2, and 2 finishes
	// with no result.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.putExtra("key", examination);
				setResult(2, intent);
				finish();
				break;
			case 2:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void backMessage() {

		try {
			// getExamByResultId runs off the main thread, and its result is handed back through
			// mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The field is written on the worker thread; the message that follows carries
					// the same object to the Handler.
					examination = exanService.getExamByResultId(userInfo.getUserId(),
							userInfo.getSId(), resultid);

					// A found Examination is sent as message 1, and a null one as message 2.
					if (examination != null) {
						Message message = Message.obtain(mHandler, 1, examination);
						mHandler.sendMessage(message);
					} else if (examination == null) {
						Message message = Message.obtain(mHandler, 2,examination);
						mHandler.sendMessage(message);
					}

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_testdetail_btnsearch:
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Calls the page's ShowList() JavaScript function, so the loaded page must define it.
			mWebView.loadUrl("javascript:ShowList();");
			break;
		default:
			break;
		}
	}
}
