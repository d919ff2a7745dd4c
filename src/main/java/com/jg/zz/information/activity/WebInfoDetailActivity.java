/*
 * Shows one news article and its reviews. A header with title, time, review count and a WebView is
 * added above a paged review list, and the first review page is fetched only after the article
 * page finishes loading. Network calls run on plain threads and report back through mHandler
 * (details and reviews) or addReviewHandler (posting), so UI changes happen on the main thread. A
 * bottom popup shares the article through ShareSDK, with share errors shown by handler. The back
 * icon and the back key both return the number of reviews added in this visit to the caller.
 */
package com.jg.zz.information.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.AllShareUrl;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.ShareSDK.adapter.PopGridViewAdapter;
import com.jg.zz.ShareSDK.bean.PopEntity;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;
import com.jg.zz.information.adapter.CommentAdapter;
import com.jg.zz.information.inter_and_impl.InformationServiceIntf;
import com.jg.zz.information.inter_and_impl.NewsInfoServiceImpl;
import com.jg.zz.information.model.NewsInfo;
import com.jg.zz.information.model.NewsReview;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.KeyboardHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Web 资讯详情
 * @package com.jg.zz.information.activity
 */
public class WebInfoDetailActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, PlatformActionListener {
	private ImageLoader imageLoader;
	private TextView tvTitle; // 标题
	private TextView tvTime; // 发布时间
	private TextView tvMessageNumber; // 评论数
	private ImageView ivImage;
	private XListView mListView;
	private View headView;
	private UserInfo userInfo;
	/**
	 * The list owned by commentAdapter, cleared by mHandler on refresh; showNewsReview holds only
	 * the last page fetched.
	 */
	private List<NewsReview> allNewsReview;
	private List<NewsReview> showNewsReview;
	private CommentAdapter commentAdapter;
	private NewsInfo newsInfo; // 点击详情时传递过来的对象,可能为空,在onCreate里进行判断处理
	private InformationServiceIntf informationService;
	private List<NewsInfo> allNewsInfo;
	private List<NewsInfo> showNewsInfo;
	/**
	 * One review object built in init with the user's data and today's date; each submit only
	 * replaces its text before sending it.
	 */
	private NewsReview newsReview; // 评论时保存的对象
	public static final int onePageItemNum = 10;
	private int page = 1; // 默认进来应该是第一页？只有网络加载时才需要page,但是下拉刷新等一开始也需要调到第一页
	private boolean isRefresh = false; // 判断是否为刷新状态
	/**
	 * Lets the first page skip the list clear that later refreshes perform.
	 */
	private boolean isFirst = true; // 判断是不是第一次进入页面
	private boolean hiddenCommentBtn = true; // 判断评论布局是否隐藏
	private LinearLayout commentNewsinfoLayout;
	private EditText commentContentEdit;
	private Button submitCommentBtn;
	private Button mycommentBtn;
	private Handler addReviewHandler;
	private int addReviewSuccTime = 0;
	private RelativeLayout comment_newsinfo_layout_btn;
	private KeyboardHelper keyboardHelper;
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;

	/** 资讯评论详情view **/
	private View contentView;

	/** 分享弹出窗 **/
	private PopupWindow popupWindow;

	private RelativeLayout pop_parent;
	private GridView pop_grid_view;

	/** 自定义分享绑定数据 **/
	private List<PopEntity> list;
	private PopGridViewAdapter gridViewAdapter;
	private EnterpriseModel enterpriseModel;
	private EnterPriseManager enterPriseManager;

	private LinearLayout pop_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true means the input panel is hidden, so the next toggle shows it.
		hiddenCommentBtn = true;
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_messagedetial_item, null);
		setContentView(contentView);
		// Must run before the ShareSDK.getPlatform calls in onItemClick.
		ShareSDK.initSDK(this);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// Restarts the loading wheel; it keeps spinning until the article loads or fails, mHandler
		// gets a reply, or onPause runs.
		if(progress_view.isSpinning)
			progress_view.stopSpinning();
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		enterPriseManager = new EnterPriseManager(this);
		enterpriseModel = enterPriseManager.getAppRuntimeEnterpriseModel();
		/**评论总数**/
		sumComment = 0;
		imageLoader = ImageLoader.getInstance();
		ivBackMessage = (ImageView) findViewById(R.id.ib_zixundetialback);
		
		commentNewsinfoLayout = (LinearLayout) findViewById(R.id.submit_comment_layout);
		comment_newsinfo_layout_btn = (RelativeLayout) findViewById(R.id.comment_newsinfo_layout_btn);
		mycommentBtn = (Button) findViewById(R.id.comment_newsinfo_btn);
		submitCommentBtn = (Button) findViewById(R.id.submit_comment);
		commentContentEdit = (EditText) findViewById(R.id.comment_content);

		keyboardHelper = new KeyboardHelper(this);

		// An activity may be opened with a full NewsInfo or only with an id; init decides which
		// path to take from these two values.
		newsInfo = (NewsInfo) getIntent().getSerializableExtra("newsinfo");
		id = getIntent().getIntExtra("id", -1);

		mListView = (XListView) findViewById(R.id.lv_messagedetil);
		mListView.setPullLoadEnable(true); /* 打开加载更多 */
		mListView.setXListViewListener(this);
		// Inflated here, but only filled and attached by updateHeadView once newsInfo is known.
		headView = getLayoutInflater().inflate(R.layout.listview_headview, null);
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		// 初始化分享图标弹出窗口
		initPopWindow();
		getPopData();

		gridViewAdapter = new PopGridViewAdapter(this, list);
		pop_grid_view.setAdapter(gridViewAdapter);
		gridViewAdapter.notifyDataSetChanged();

		// init may start getNewsDetail, whose reply goes through mHandler, a field already
		// created; initHandler only has to run before the first submit.
		init();
		initListeners();
		initHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		progress_view.stopSpinning();
	}
	/**
	 * 初始化分享图标弹出窗
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		View inflateView = getLayoutInflater().inflate(R.layout.pop_window_layout, null, false);
		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets the popup close on outside touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(inflateView);

		pop_parent = (RelativeLayout) inflateView.findViewById(R.id.pop_parent);
		// Tapping the area around the share grid closes the popup.
		pop_parent.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				pop_layout.clearAnimation();
			}
		});
		pop_grid_view = (GridView) inflateView.findViewById(R.id.pop_grid_view);
		pop_grid_view.setOnItemClickListener(this);
		pop_layout = (LinearLayout) inflateView.findViewById(R.id.popup_layout);

	}//end
	/**
	 * pop项目点击事件监听
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param rowId
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		Platform plat = null;
		Platform.ShareParams sp = getShareParams(position);
		// Positions follow the order of entries in getPopData: 0 WeChat friends, 1 Moments, 2 QQ,
		// 3 QZone.
		switch (position) {
			case 0: {
				plat = ShareSDK.getPlatform(Wechat.NAME);
				break;
			}case 1: {
				plat = ShareSDK.getPlatform(WechatMoments.NAME);
				break;
			}case 2: {
				plat = ShareSDK.getPlatform(QQ.NAME);
				break;
			}case 3: {
				plat = ShareSDK.getPlatform(QZone.NAME);
				break;
			}
		}
		// Share results come back to this activity's onComplete, onError and onCancel.
		plat.setPlatformActionListener(this);
		plat.share(sp);

		popupWindow.dismiss();
		pop_layout.clearAnimation();

	}
	/**
	 *   ShareParams根据点击的项目，设置分享类型、图片地址。
	 * @param position 点击的项目
	 * @return
	 */
	private Platform.ShareParams getShareParams(int position) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Text is the default type; the WeChat positions switch to a web page with url, while the
		// QQ positions keep it and link the title instead.
		sp.setShareType(Platform.SHARE_TEXT);

		// Reads newsInfo's id, so sharing relies on newsInfo having been set in onCreate or init.
		String url = AllShareUrl.getShareNewInfo(enterpriseModel.getEpsName(), newsInfo.getId());
		String img_url = ZZWebUrlStringFactory.BaseInfo.ServerUrl + "/download/logo.png";

		switch (position) {
			case 0:
				sp.setTitle(getResources().getString(R.string.app_name));
				sp.setText("" + newsInfo.getTitle());
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setUrl(url);
				sp.setImageUrl(img_url);
				break;
			case 1:
				// Moments uses the article title as the title, where the other targets use the app
				// name.
				sp.setTitle("" + newsInfo.getTitle());
				sp.setText("" + newsInfo.getTitle());
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setUrl(url);
				sp.setImageUrl(img_url);
				break;
			case 2:
				sp.setTitle(getResources().getString(R.string.app_name));
				sp.setText("" + newsInfo.getTitle());// qq的text
				sp.setTitleUrl(url);
				sp.setImageUrl(img_url);
				break;
			case 3:
				sp.setTitle(getResources().getString(R.string.app_name));
				sp.setText("" + newsInfo.getTitle());// qq的text
				sp.setTitleUrl(url);
				sp.setImageUrl(img_url);
				break;
		}

		return sp;


	}

	/**
	 * 初始化分享数据
	 * @return
	 */
	public List<PopEntity> getPopData() {
		// The order of these entries fixes the positions used by onItemClick and getShareParams.
		list = new LinkedList<PopEntity>();
		list.add(new PopEntity(R.drawable.sns_weixin_icon, "微信好友"));
		list.add(new PopEntity(R.drawable.sns_weixin_timeline_icon, "微信朋友圈"));
		list.add(new PopEntity(R.drawable.sns_qqfriends_icon, "QQ"));
		list.add(new PopEntity(R.drawable.sns_qzone_icon, "QQ空间"));
		return list;
	}
	/**
	 * 初始化回复异步线程
	 */
	private void initHandler() {
		addReviewHandler = new Handler() {
			@Override
			public void handleMessage(Message message_handler) {
				super.handleMessage(message_handler);
				// what 0 is success and 1 is failure, with "result" as the extra text, as set in
				// addNewsReview.
				switch (message_handler.what) {
					case 0:
						addNewsReviewSucc(message_handler.getData().getString("result"));
						break;
					case 1:
						addNewsReviewFail(message_handler.getData().getString("result"));
						break;
					default:
						break;
				}
			}
		};
	}
	/**
	 * 文章详情分享图标点击事件
	 * @param view
	 */
	public void InfoDetailShareImgOnClick(View view){
		// The slide-in animation starts on the inner layout as the popup is placed at the bottom
		// of contentView.
		pop_layout.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pop_window_translate_in));
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 监听初始化
	 */
	private void initListeners() {
		/* 各种奇葩的监听器都加上 */
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboardHelper.hideKeyboard(commentContentEdit);
				comment_newsinfo_layout_btn.setVisibility(View.VISIBLE);
				commentNewsinfoLayout.setVisibility(View.GONE);
				return false;
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboardHelper.hideKeyboard(commentContentEdit);
				comment_newsinfo_layout_btn.setVisibility(View.VISIBLE);
				commentNewsinfoLayout.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		submitCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reviewContent = commentContentEdit.getText().toString();
				// Empty input only shows a toast; nothing is sent.
				if (TextUtils.isEmpty(reviewContent)) {
					Toast.makeText(WebInfoDetailActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				} else {
					new KeyboardHelper(WebInfoDetailActivity.this).hideKeyboard(commentContentEdit);
					addNewsReview(reviewContent);
				}
			}
		});

		mycommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hiddenOrshowCommentBtn();
			}
		});

		//监听事件
		ivBackMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("sumComment", sumComment);
				intent.putExtra("isComment", isComment);
				setResult(RESULT,intent);
				onBackPressed();
			}
		});
	}

	/**
	 * 评论成功时,修改评论栏数据
	 * @param message
	 */
	public void addNewsReviewSucc(String message) {
		Toast.makeText(this, "评论成功" + message, Toast.LENGTH_SHORT).show();
		/**新添加的评论数加1**/
		sumComment ++;
		/**是否有对资讯的评论**/
		isComment = true;
		tvMessageNumber.setText(String.valueOf(comment+sumComment));
		// 加一层防止出问题
		addReviewSuccTime++;
		//清除评论输入框数据
		commentContentEdit.getText().clear();
		// Hands the shared newsReview, carrying the text just sent, to the adapter.
		commentAdapter.updateReview(newsReview);
		commentAdapter.notifyDataSetChanged();
		// The panel was opened through this toggle, so this call closes it and hides the keyboard.
		hiddenOrshowCommentBtn();
	}
	/**
	 * 返回键监听
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back icon before leaving; super.onKeyDown still runs
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//在这里获取评论总数
			Intent intent = new Intent();
			intent.putExtra("sumComment", sumComment);
			intent.putExtra("isComment", isComment);
			setResult(RESULT,intent);
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 评论失败时弹出错误信息
	 * @param message
	 */
	public void addNewsReviewFail(String message) {
		Toast.makeText(this, "评论失败" + message, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * 添加新评论
	 * @param reviewContent
	 */
	public void addNewsReview(final String reviewContent) {
		// Set on the UI thread before the worker reads the shared object.
		newsReview.setCommentText(reviewContent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				result = informationService.addNewReview(newsReview, userInfo.getSId());
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Non-empty results containing "success" (any case) give what 0 with no text;
				// other non-empty results give what 1, blanked if they contain "error"; an empty
				// or null result gives what 1 with a connection message. For example "ERROR: x"
				// yields what 1 and "".
				if (!TextUtils.isEmpty(result)) {
					if (result.toLowerCase().contains("success")) {
						result = "";
						message.what = 0;
					} else {
						message.what = 1;
						if (result.toLowerCase().contains("error")) {
							result = "";
						}
					}
				} else {
					result = "连接服务器出错";
					message.what = 1;
				}
				bundle.putString("result", result);
				message.setData(bundle);
				// addReviewHandler was created on the main thread, so its handleMessage updates
				// the views there.
				addReviewHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 隐藏或显示评论按钮
	 */
	public void hiddenOrshowCommentBtn() {
		// When hidden, shows the input panel, focuses the edit box and opens the keyboard;
		// otherwise does the reverse.
		if (hiddenCommentBtn) {
			comment_newsinfo_layout_btn.setVisibility(View.GONE);
			commentContentEdit.requestFocus();
			keyboardHelper.showKeyboard(commentContentEdit);
			commentNewsinfoLayout.setVisibility(View.VISIBLE);
		} else {
			commentNewsinfoLayout.setVisibility(View.GONE);
			comment_newsinfo_layout_btn.setVisibility(View.VISIBLE);
			keyboardHelper.hideKeyboard(commentContentEdit);
		}
		hiddenCommentBtn = !hiddenCommentBtn;
	}

	private void updateHeadView() {
		// 设置标题
		tvTitle = (TextView) headView.findViewById(R.id.tv_head_title);
		tvTitle.setText(newsInfo.getTitle());

		// 设置发布时间
		tvTime = (TextView) headView.findViewById(R.id.tv_time);
		// A null or empty time leaves the layout's default text.
		if (newsInfo.getCreateTime() == null || newsInfo.getCreateTime().equalsIgnoreCase("")) {
		} else {
			tvTime.setText(newsInfo.getCreateTime());
		}

		tvMessageNumber = (TextView) headView.findViewById(R.id.tv_messagenumber); //评论数
		// The server's count is kept as the base that addNewsReviewSucc adds to.
		comment = newsInfo.getReviewCount();
		tvMessageNumber.setText(String.valueOf(comment));

		WebView messDetail = (WebView) headView.findViewById(R.id.web_detail_message);

		WebSettings setting = messDetail.getSettings();
		setting.setSupportZoom(true);//支持缩放
		setting.setBuiltInZoomControls(true);
		setting.setAllowFileAccess(true);// 设置允许访问文件数据
		// JavaScript and file access are turned on for the loaded article page.
		setting.setJavaScriptEnabled(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		messDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();

				getNewReviewFromServer(page);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// The article page is addressed by the server base URL plus the news id.
		String url = ZZWebUrlStringFactory.BaseInfo.ServerUrl + "/appLogin/news/appwebnews/" + newsInfo.getId();
		messDetail.loadUrl(url);

		// The header is added as not selectable, so it takes no item clicks.
		mListView.addHeaderView(headView, null, false);
	}

	private void getNewsDetail() {
		new Thread(new Runnable() {
			public void run() {
				// A failed request keeps the news built from the id, which refresh, load-more and
				// share still read.
				NewsInfo detail = informationService.getOneNews(userInfo.getUserId(),
						userInfo.getSId(),String.valueOf(newsInfo.getId()) );
				// A result posts what 1 with the NewsInfo; null posts an empty what 0, whose arg1
				// is 0.
				if (detail != null) {
					Message message = Message.obtain(mHandler, 1, detail);
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 分页获取资讯评论
	 */
	private void getNewReviewFromServer(final int loadPage) {
		new Thread(new Runnable() {
			public void run() {
				// loadPage is a copy, so changes to page during the request do not affect which
				// page is fetched.
				List<NewsReview> newsReviewPage = informationService.getNewsReviews(userInfo.getUserId(),
						userInfo.getSId(), String.valueOf(newsInfo.getId()), String.valueOf(loadPage));
				if (newsReviewPage != null) {
					// Written on the worker thread and then read by mHandler's case 2 on the main
					// thread.
					showNewsReview = newsReviewPage;
					Message message = Message.obtain(mHandler, 2, showNewsReview);
					mHandler.sendMessage(message);
				} else {
					// arg1 names the failed page; a failed detail sends 0 with none.
					mHandler.sendMessage(Message.obtain(mHandler, 0, loadPage, 0));
				}
			}
		}).start();
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The adapter works on allNewsReview, which mHandler clears on refresh.
		commentAdapter = new CommentAdapter(this, allNewsReview);
		mListView.setAdapter(commentAdapter);
	}

	/**
	 * 初始化评论对象和资讯数据
	 */
	private void init() {
		newsReview = new NewsReview();
		newsReview.setUserId(userInfo.getUserId());
		newsReview.setTrueName(userInfo.getTrueName());
		newsReview.setUserImgUrl(userInfo.getUserUrl());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		newsReview.setCreateTime(date);
		
		allNewsReview= new ArrayList<NewsReview>();
		informationService = NewsInfoServiceImpl.getServiceInstance();
		showNewsReview = new ArrayList<NewsReview>();

		showNewsInfo = new ArrayList<NewsInfo>();
		// Three cases: a passed NewsInfo fills the header now; only an id makes a placeholder
		// holding it and fetches the detail, with the header filled on reply; neither leaves
		// newsInfo null and loads nothing.
		if (newsInfo == null) {
			if (id != -1) {
				newsInfo = new NewsInfo();
				newsInfo.setId(id);
				newsReview.setNewsId(String.valueOf(id));
				getNewsDetail();
			}
		} else {
			updateHeadView();
			newsReview.setNewsId(String.valueOf(newsInfo.getId()));
		}
		initAdapter();
	}

	private void newsInfoNull() {
		Toast.makeText(this, "无内容，请重新选择", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ends both refresh and load-more animations, since either may be running, and stamps the
	 * current time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = df.format(new Date());
		mListView.setRefreshTime(format);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 and turns load-more back on, since a short last page
		// turns it off.
		isRefresh = true;
		page = 1;
		mListView.setPullLoadEnable(true);
		getNewReviewFromServer(page);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The page is advanced before the request; mHandler's case 0 steps it back on failure, for
		// example 2 to 3, then back to 2.
		page++;
		getNewReviewFromServer(page);
		commentAdapter.notifyDataSetChanged();
	}
	/**
	 * 接收主界面传递过来的值
	 */
	private ImageView ivBackMessage;
	private int id; // 传递过来的id
	private int comment;
	private int sumComment;
	private boolean isComment;
	/**
	 * Result code sent back with the review count.
	 */
	private int RESULT = 111;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message_handler) {
			// Any reply ends the loading wheel.
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();
			switch (message_handler.what) {
				case 0:
					// A failed request ends the list's refresh or load-more, and a failed next
					// page is asked for again by the next load-more.
					if (!isRefresh && message_handler.arg1 > 0) {
						page--;
					}
					onLoad();
					break;
				case 1:
					newsInfo = (NewsInfo) message_handler.obj;
					updateHeadView();
					break;
				case 2:
					// The first page arrives with isFirst true, so nothing is cleared; later
					// refresh pages replace the old list.
					if(!isFirst && isRefresh){
						allNewsReview.clear();
					 }
					isFirst = false;
					// A page shorter than 10 is taken as the last, for example 7 reviews, so
					// load-more is turned off.
					if(showNewsReview.size() < 10){
						mListView.setPullLoadEnable(false);
					}
					commentAdapter.updateList(showNewsReview);
					commentAdapter.notifyDataSetChanged();
					onLoad();
					break;
			}

		}
	};
	/**
	 * 分享回调方法
	 * @param platform
	 * @param action
	 * @param keyValueHashMap
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> keyValueHashMap) {
	}

	/**
	 * 分享失败回调方法
	 * @param platform
	 * @param action
	 * @param throwable
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// A missing client app maps to a resource message; otherwise the throwable's message is
		// used, and a null one falls back to share_remind_error in handler.
		Message message = Message.obtain();
		String message_error = throwable.getMessage();
		if(throwable.toString().contains("ClientNotExist")){
			message.obj = getResources().getString(R.string.share_remind_not_exit);
		}else {
			message.obj = message_error;
		}
		message.what = 0;
		// Posting to handler, created on the main thread, shows the toast there.
		handler.sendMessage(message);
	}

	/**
	 * 分享取消回调方法
	 * @param platform
	 * @param action
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}
	/**
	 * 分享回调处理
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			String tip = "";

			// what 0 carries an error text in obj; cases 1 and 2 expect the Platform in obj and
			// show its name.
			switch(msg.what){
				/**分享出错**/
				case 0: {
					String message = (String) msg.obj;
					if(TextUtils.isEmpty(message)){
						tip = getResources().getString(R.string.share_remind_error);
					}else{
						tip = message;
					}
				}
				break;
				/**分享开始**/
				case 1: {
					Platform platform = (Platform) msg.obj;
					//XXX平台分享中
					tip = platform.getName() + " 请稍后 ";
				}
				break;
				/**分享取消**/
				case 2: {
					Platform platform = (Platform) msg.obj;
					tip = platform.getName() + getResources().getString(R.string.share_remind_cancel);
				}
				break;
			}

			Toast.makeText(WebInfoDetailActivity.this, tip, Toast.LENGTH_SHORT).show();
		}
	};
}
