/*
 * Shows the signed-in user's own shares in a pull-to-refresh list, topped by a header with their
 * name and avatar. Each fetch runs on a new background thread that calls ShelfCityService and
 * posts a Message to one main-thread Handler. The message's what code separates refresh from
 * load-more and success from failure, and the message carries the fetched list and, for load-more,
 * the page that was asked for. After each success, the shown share ids are put in a table of
 * ShareUpVoteEntity(false) values, which is merged into DataStore under the key "0". The back
 * button and the Back key both return the isComment flag to the caller with result code RESULT.
 */
package com.jg.zz.MicroShare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.DataStore;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.KeyboardHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MicroShareMyShareActivity extends Activity implements XListView.IXListViewListener{
	@ViewInject(R.id.share_listview)
	private XListView mShareListView;
	
	private KeyboardHelper keyboardHelper;
	
	private UserInfo userInfo;
	
	private ShelfCityService shelfCityService;
	
	private ZZMyShareAdapter myShareAdapter;
	
	/**
	 * Created in initRefreshDataHandler before any fetch starts, because the worker threads post
	 * to it.
	 */
	private Handler refreshDataHandler;
	/**
	 * The what codes: 0 and 1 are load-more success and failure, and 2 and 3 are refresh success
	 * and failure.
	 */
	private static final int ReLoadDataSucc = 0;
	private static final int ReLoadDataFail = 1;
	private static final int InitDataSucc = 2;
	private static final int InitDataFail = 3;
	/**
	 * Built once and reused. setHashValue clears and refills it on every success.
	 */
	private Hashtable<String,ShareUpVoteEntity> shareHashTable;
	
	/**
	 * Holds the list taken from the last handled message. It is null when the service returned
	 * null.
	 */
	private List<Share> tmpShareList;
	
	/**
	 * The last page shown. refreshData sets it back to 1; a load-more asks for the page after it.
	 */
	private int page=1;
	
	private Context mContext;
	
	private LinearLayout progress_layout;
	private ProgressWheel progress_view;
	
	private TextView titleName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microshare);
		mContext = this;
		ViewUtils.inject(this);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
		// If the wheel is already spinning, it is stopped before the speed is set and spin()
		// starts it again.
		if (progress_view.isSpinning)
			progress_view.stopSpinning();
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		keyboardHelper=new KeyboardHelper(this);
		userInfo=GetUserInfo.getInstance(this).getUserInfo();
		shelfCityService=new ShelfCityService();
		
		// Load-more stays off until a refresh returns more than 9 shares.
		mShareListView.setPullLoadEnable(false);
		mShareListView.setXListViewListener(this);
		mShareListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		myShareAdapter = new ZZMyShareAdapter(this);
		mShareListView.setAdapter(myShareAdapter);
		
		// The handler must exist before initData, since initData starts a thread that posts to it.
		init();
	}
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Only the wheel is stopped here, and nothing restarts it on resume.
		progress_view.stopSpinning();
	} 

	private void init(){
		initRefreshDataHandler();
		initView();
		initData();
	}
	/**
	 * Stays false until a child started with request code RECORD_COMMENT_SUM returns RESULT. It is
	 * sent back by both back paths.
	 */
	private boolean isComment = false;
	/**
	 * Request code matched in onActivityResult. newMicroShare itself starts its child with request
	 * code 0.
	 */
	private int RECORD_COMMENT_SUM = 11;
	/**
	 * Result code used both for what this screen sends back and for what it expects from the
	 * comment child.
	 */
	private int RESULT = 1111;
	private void initView(){
		EnterPriseManager enterPriseManager = new EnterPriseManager(this);
		EnterpriseModel enterprise = enterPriseManager.getAppRuntimeEnterpriseModel();
		int vocationnalpermissions = enterprise.getIsEducation(); //0是大赛； 1是校园
		String name = getIntent().getStringExtra("titleName");
		titleName = (TextView) findViewById(R.id.titlename);
		// Example: with isEducation 1, the title is always "校内分享". With 0 and the name "分享", it
		// becomes "我的分享". With 0 and any other name, the layout's own text is kept.
		if(vocationnalpermissions==0){
			if(name.equals("微分享") || name.equals("大赛分享") || name.equals("分享")){
				titleName.setText("我的分享");
			}
		}else{
			titleName.setText("校内分享");
		}
		View microshareHeadView=LayoutInflater.from(this).inflate(R.layout.microshare_headview, null);
		TextView textView=(TextView)microshareHeadView.findViewById(R.id.my_name);
		textView.setText(userInfo.getTrueName());
		ImageView headView=(ImageView)microshareHeadView.findViewById(R.id.my_imageview);
		ImageLoader mImageLoader = ImageLoader.getInstance();
		
		mImageLoader.displayImage(userInfo.getUserUrl(), headView);
		//头像
		if (!TextUtils.isEmpty(userInfo.getUserUrl())) {
			mImageLoader.displayImage(userInfo.getUserUrl(), headView);
		} else {
			headView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.default_icon));
		}
		// Header views take list position 0, so list positions run one ahead of adapter positions.
		mShareListView.addHeaderView(microshareHeadView);
	}
	
	@SuppressLint("HandlerLeak")
	private void initRefreshDataHandler() {
		shareHashTable = new Hashtable<String, ShareUpVoteEntity>();
		refreshDataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Read before the switch, so failure cases see the list or null.
				tmpShareList = (List<Share>) msg.obj;
				// The loader is hidden and the list indicators are stopped for every message,
				// success or failure.
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				onLoadFinish();
				switch (msg.what) {
				case ReLoadDataSucc:
					// 加载更多请求成功
					page = msg.arg1;
					reloadDataSucc();
					// The adapter's list after the append is registered, not just the newly
					// fetched page.
					setHashValue(myShareAdapter.getShareList(), shareHashTable);
					break;
				case InitDataSucc:
					// 刷新请求成功
					refreshDataSucc();
					// Example: 10 shares on page 1 turns load-more on, while 9 or fewer leaves it
					// off.
					if (tmpShareList.size() > 9) {
						// 开启加载更多
						mShareListView.setPullLoadEnable(true);
						mShareListView.setFooterDividersEnabled(true);
					}
					setHashValue(tmpShareList, shareHashTable);
					break;
				case ReLoadDataFail:
					// 加载更多失败
					reLoadDataFail();
					break;
				case InitDataFail:
					// A null list gives a generic toast and an empty list gives "暂无更多信息". A
					// non-empty list can only get here when its first entry has an error, which is
					// then shown.
					if (tmpShareList != null) {
						if (tmpShareList.size() == 0) {
							UIUtils.showToast(MicroShareMyShareActivity.this, "暂无更多信息", 1500);
						} else if ((tmpShareList.size() != 0)
								&& !TextUtils.isEmpty(tmpShareList.get(0).getError())) {
							UIUtils.showToast(MicroShareMyShareActivity.this,
									tmpShareList.get(0).getError(), 1500);
						}
					} else {
						Toast.makeText(mContext, "对不起，无法加载数据", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 为每条分享建立未点赞状态，并以"0"为键存入DataStore
	 */
	private void setHashValue(List<Share> tmpShareList,Hashtable<String, ShareUpVoteEntity> shareHashTable){
		// The table is cleared even when the list is empty. An empty list then leaves DataStore
		// untouched.
		if(shareHashTable != null){
			shareHashTable.clear();
		}
		if (tmpShareList.size() >= 1) {
			for (int i = 0; i < tmpShareList.size(); i++) {
				Share share = tmpShareList.get(i);

				// Each share id maps to a new ShareUpVoteEntity(false), so a duplicate id keeps
				// only one entry.
				shareHashTable.put(share.getId(),
						new ShareUpVoteEntity(false));
			}
			Map<String, Hashtable<String, ShareUpVoteEntity>> hash = DataStore
					.getInstance().getShareHashTable();

			// Own shares are added to the feed's table under "0", so the feed keeps its entries.
			if (hash.containsKey("0")) {
				hash.get("0").putAll(shareHashTable);
			} else
				DataStore.getInstance().addShareHashTable("0", shareHashTable);
		}
	}
	/**
	 * 刷新成功
	 */
	private void refreshDataSucc(){

		// Replaces the adapter's contents, unlike reloadDataSucc, which appends.
		myShareAdapter.setmShares(tmpShareList);
		myShareAdapter.notifyDataSetChanged();
	}
	/**
	 * 加载更多成功
	 */
	private void reloadDataSucc(){
		
		myShareAdapter.addShares(tmpShareList);
		myShareAdapter.notifyDataSetChanged();
	}
	/**
	 * 加载更多失败
	 */
	private void reLoadDataFail(){
		
		Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		refreshData();
	}
	
	private void loadMoreData(){
		
		// The next page is counted here; page moves on to it only when it has come back, so a
		// failed page is asked for again.
		final int nextPage = page + 1;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Runs off the main thread and reaches the UI only through the handler message.
				List<Share> shares=shelfCityService.getMyProductMicroShare(userInfo.getUserId(),userInfo.getSId(),String.valueOf(nextPage));
				Message msg=new Message();
				msg.obj=shares;
				msg.arg1=nextPage;
				// Success needs a non-null, non-empty list whose first entry has an empty error.
				// Anything else is a load-more failure.
				if(shares != null && shares.size() > 0 && TextUtils.isEmpty(shares.get(0).getError())){
					msg.what=ReLoadDataSucc;
				}else{
					msg.what=ReLoadDataFail;
				}
				refreshDataHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void refreshData(){
		
		// Reset before the thread starts, so the worker reads page 1.
		page=1;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The list goes with the message, so a load-more running meanwhile keeps its own.
				List<Share> shares=shelfCityService.getMyProductMicroShare(userInfo.getUserId(),userInfo.getSId(),String.valueOf(page));
				Message msg=new Message();
				msg.obj=shares;
				// Uses the same test as load-more, but failures go to the InitDataFail branch
				// instead.
				if(shares != null && shares.size() > 0 && TextUtils.isEmpty(shares.get(0).getError())){
					msg.what=InitDataSucc;
				}else{
					msg.what=InitDataFail;
				}
				refreshDataHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		
		refreshData();
	}

	@Override
	public void onLoadMore() {
		
		loadMoreData();
	}
	
	private void onLoadFinish() {

		// Both indicators are stopped because the handler cannot tell which gesture started the
		// fetch.
		mShareListView.stopRefresh();
		mShareListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String date = df.format(new Date());
		mShareListView.setRefreshTime(date);
		
	}
	
	@OnClick(R.id.button_back)
	public void back(View view){
		Intent intent = new Intent();
		intent.putExtra("isComment", isComment);
		// The result is set before onBackPressed so the caller receives isComment.
		setResult(RESULT, intent);
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("isComment", isComment);
			setResult(RESULT, intent);
			onBackPressed();
		break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns RESULT_OK, such as the new-share screen, triggers a full refresh
		// from page 1.
		if(resultCode == Activity.RESULT_OK){
			onRefresh();
		}
		if(requestCode==RECORD_COMMENT_SUM && resultCode==RESULT){
			// Reads the flag only for the comment request code paired with the RESULT code.
			isComment = data.getExtras().getBoolean("isComment", false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@OnClick(R.id.button_newmicroshare_iv)
	public void newMicroShare(View v){
		Intent intent=new Intent(this,ShareCommentActivity.class);
		// Request code 0 means the refresh depends only on the child returning RESULT_OK.
		intent.putExtra("productId", "0");
		intent.putExtra("titleName", titleName.getText().toString().trim());
		startActivityForResult(intent, 0);
	}
	
}
