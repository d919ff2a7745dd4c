/*
 * Shows one exam paper in a WebView, either to sit it or to preview it, chosen by the exam intent
 * extra. onCreate reads the report, result, mode, title and URL suffix extras, starts a loading
 * spinner and builds both URLs from the stored user info. Only when a network connection is
 * available does it set up the views and load a page. The WebViewClient keeps navigation inside
 * the view and drives the spinner. Leaving through the back key or the back control fetches the
 * exam record on a worker thread and hands it to a main-thread Handler, which returns the record
 * as the activity result when one is found.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.Examinshow.ExanServiceIntf;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Examination;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 试卷
 *
 */

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class OnlineTestDetailActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.activity_testdetail_webview)
	private WebView mWebView;
	
	@ViewInject(R.id.activity_testdetail_tvtile)
	private TextView mTitle;
	
	@ViewInject(R.id.activity_testdetail_btnsearch)
	private ImageView btnSearch;
	
	private Examination examination;
	// All five are read from intent extras in onCreate; urlLastParam is given a leading slash
	// there.
	private String reportId,resultid,exam,name,urlLastParam;
	
	private UserInfo userInfo;
	private String enterTestUrl,showTestUrl;// 进入考试URL
	private ExanServiceIntf exanService;
	
	private ProgressWheel progress_view;
	private LinearLayout progress_layout;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdetail);
		// Fills the @ViewInject fields, so mWebView, mTitle and btnSearch are null before this
		// call.
		ViewUtils.inject(context);
		
		reportId = getIntent().getStringExtra("ReportId");
		resultid = getIntent().getStringExtra("ResultId");
		exam = getIntent().getStringExtra("exam");
		name = getIntent().getStringExtra("name");
		
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Stops any running spin before setting speed 4 and starting again, so the wheel turns
		// while the first page loads.
		if(progress_view.isSpinning){
			progress_view.stopSpinning();
		}
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        
		// String concatenation turns a missing extra into the suffix /null.
		urlLastParam = "/" + getIntent().getStringExtra("urlLastParam");
		
		exanService = ExanServiceIntf.getExanService();
		
		// initData must run before checkNetWork, because checkNetWork may call initView, which
		// loads the URLs built here.
		initData();
		checkNetWork(this);
	}
	
	private void initData() {
		initUrl();
	}
	
	private void initUrl(){
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		String baseUrl = ZZWebUrlStringFactory.BaseInfo.BaseUrl;
		String epsName = userInfo.getEpsName();
		String enterTestMethod = ZZWebUrlStringFactory.BaseInfo.appLogin;
		String showTestMethod =	ZZWebUrlStringFactory.BaseInfo.appLoginpreview;
		
		// Both URLs share one shape: the base URL with every www replaced by the user's eps name,
		// then the method, SId, UserId, report id, result id and the suffix; a suffix extra of 7,
		// for example, ends the URL with /reportId/resultId/7.
		enterTestUrl = baseUrl.replace("www", epsName) + "/" + enterTestMethod
				+ "/"+userInfo.getSId()+"/"+userInfo.getUserId() + "/"
				+ reportId + "/" + resultid + urlLastParam;
		showTestUrl = baseUrl.replace("www", epsName) + "/" + showTestMethod
				+ "/"+userInfo.getSId()+"/"+userInfo.getUserId() + "/"
				+ reportId + "/" + resultid + urlLastParam;
	}
	
	private void initView() {
		btnSearch.setOnClickListener(this);
		mTitle.setText(name);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// exam must be non-null here; any value other than exam or look loads no page.
		if(exam.equals("exam")){
			mWebView.loadUrl(enterTestUrl);
		}else if(exam.equals("look")){
			mWebView.loadUrl(showTestUrl);
		}
		
		mWebView.setWebViewClient(new WebViewClient() { 

            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                    // Link taps and redirects load in this same WebView, and returning true keeps
                    // the system from passing the URL to another app.
                    view.loadUrl(url);// 使用当前WebView处理跳转 
                    
                    // The spinner is hidden here, and onPageStarted shows it again for the new
                    // load.
                    progress_layout.setVisibility(View.GONE);
                    progress_view.stopSpinning();
                    
                    return true;//true表示此事件在此处被处理，不需要再广播 
            } 
                            
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMessage();
		}
		// Consumes every key by returning true, so the default back handling never runs; leaving
		// goes only through backMessage and its Handler.
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Stops the wheel whenever the screen pauses, whatever state the page is in.
        progress_view.stopSpinning();
	}
	
	
	private boolean checkNetWork(Context mContext) {
		boolean bConnStatus = false;

		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null or unavailable active network skips initView entirely, so no page is loaded and
		// only the toast appears.
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			bConnStatus = true;
			initView();
		} else {
			Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();	
		}
		return bConnStatus;
	}
	
	/*
	 * 返回事件监听
	 * */
	public void doClick(View view) {
		backMessage();
	}
	
	// Created on the main thread during field initialization, so messages from backMessage's
	// worker thread are handled on the main thread. what 1 returns the fetched examination under
	// key with result code 2; what 2 finishes with no result set.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.putExtra("key",examination);
				setResult(2,intent);
				finish();
				break;
			case 2:
				finish();
				break;
			}
		}
	};
	
	private void backMessage(){
		try {
			new Thread(new Runnable() {
					public void run() {
						// The service call runs off the main thread, and its result is stored in
						// the examination field, which the Handler reads instead of msg.obj.
						examination = exanService.getExamByResultId(userInfo.getUserId(), userInfo.getSId(), resultid);
						if (examination != null) {
							Message message = Message.obtain(mHandler,1, examination);
							mHandler.sendMessage(message);
						} else if (examination == null) {
							Message message = Message.obtain(mHandler,2, examination);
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
            // Runs the loaded page's ShowList JavaScript function through a javascript: URL.
            mWebView.loadUrl("javascript:ShowList();");
			break;

		default:
			break;
		};
	}
}
