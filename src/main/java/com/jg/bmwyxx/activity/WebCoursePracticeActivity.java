/*
 * Shows a course practice web page in a WebView, with a spinning wheel overlay while each page
 * loads. With no "id" extra it opens the server base URL; with one it builds an appLogin URL from
 * the session id, user id and that id. The WebViewClient keeps links inside the view and drives
 * the overlay, and a key listener makes Back step through web history before the activity handles
 * it.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;

//课件练习
public class WebCoursePracticeActivity extends Activity{
	private WebView webView;
	/**
	 * Used when no "id" extra is given.
	 */
	private static final String URL = ZZWebUrlStringFactory.BaseInfo.ServerUrl;
	private String id;
	private String url;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_course_practice);
		id = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(id)){
			url = URL;
		}else {
			// For id "42" this gives ServerUrl + "/appLogin/<sid>/<uid>/42/0/2".
			url = ZZWebUrlStringFactory.BaseInfo.ServerUrl + "/appLogin/" + GetUserInfo.getInstance(this).getSId() + "/" + 
					GetUserInfo.getInstance(this).getUId() + "/"+ id + "/0/2";
		}
		webView = (WebView) findViewById(R.id.course_practice_web_view);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Puts the wheel in the stopped state; only onPageStarted starts it.
		if(progress_view.isSpinning){
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation in this view, and the
			// overlay is hidden until onPageStarted shows it again.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);//使WebView跳转
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				return true;
			};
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
        webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The result stays false for other keys and when there is no web history, so Back
				// then falls through to the activity and closes it.
				boolean handled = false;
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            if (keyCode == KeyEvent.KEYCODE_BACK&&webView.canGoBack()) {//当webview跳转到新页面时，点击手机Back键，获得上一个网页
		                webView.goBack();
		                handled = true;//返回true 表示已处理该按键
		            }
		        }
		        return handled;
			}
		});
        webView.loadUrl(url);
	} 
	
	@Override
    protected void onPause() {
		webView.onPause();
		// The wheel is stopped while paused, and onResume does not restart it until the next page
		// load.
		progress_view.stopSpinning();
        super.onPause();
    }
	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}
	
	public void BackImgOnClick(View view){
		// Goes through onBackPressed, so it closes the screen without stepping back in web
		// history.
		onBackPressed();
	}
}
