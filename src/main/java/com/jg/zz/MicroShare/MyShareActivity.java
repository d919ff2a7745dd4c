/*
 * Shows the signed-in user's own shares in a pull-to-refresh list with a name-and-avatar header,
 * with no title logic and no upvote table. Worker threads store the fetched list directly in
 * tmpShareList and post a bare what code to a main-thread Handler, which then reads that field. A
 * fetch counts as a success when the list is non-null and non-empty and its first entry's error is
 * null. loadMoreData increments page right after starting its thread. A refresh failure shows
 * "已经是最新数据".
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.KeyboardHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyShareActivity extends Activity implements XListView.IXListViewListener{
	@ViewInject(R.id.share_listview)
	private XListView mShareListView;
	
	private KeyboardHelper keyboardHelper;
	
	private UserInfo userInfo;
	
	private ShelfCityService shelfCityService;
	
	private ZZMyShareAdapter myShareAdapter;
	
	private Handler refreshDataHandler;
	private static final int ReLoadDataSucc = 0;
	private static final int ReLoadDataFail = 1;
	private static final int InitDataSucc = 2;
	private static final int InitDataFail = 3;
	
	/**
	 * Written by worker threads and read by the handler on the main thread.
	 */
	private List<Share> tmpShareList;
	
	/**
	 * Hidden on the first handled message of any kind.
	 */
	@ViewInject(R.id.loading)
	private LinearLayout mLoading;
	
	/**
	 * Set to 1 by refreshData and incremented by loadMoreData whether or not the fetch succeeds.
	 */
	private int page=1;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microshare);
		mContext = this;
		ViewUtils.inject(this);
		
		keyboardHelper=new KeyboardHelper(this);
		userInfo=GetUserInfo.getInstance(this).getUserInfo();
		shelfCityService=new ShelfCityService();
		mShareListView.setPullLoadEnable(false);
		mShareListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mShareListView.setXListViewListener(this);
		myShareAdapter = new ZZMyShareAdapter(this);
		mShareListView.setAdapter(myShareAdapter);
		
		init();
	}
	
	private void init(){
		initRefreshDataHandler();
		initView();
		initData();
	}
	
	private void initView(){
		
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
		mShareListView.addHeaderView(microshareHeadView);
	}
	
	@SuppressLint("HandlerLeak")
	private void initRefreshDataHandler() {
		refreshDataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mLoading.setVisibility(View.GONE);
				onLoadFinish();
				switch (msg.what) {
				case ReLoadDataSucc:
					// 加载更多请求成功
					reloadDataSucc();
					break;
				case InitDataSucc:
					// 刷新请求成功
					refreshDataSucc();
					// Example: 10 shares on the first page turns load-more on, while 9 or fewer
					// leaves it off.
					if (tmpShareList.size() > 9) {
						// 开启加载更多
						mShareListView.setPullLoadEnable(true);
						mShareListView.setFooterDividersEnabled(true);
					}
					break;
				case ReLoadDataFail:
					// 加载更多失败
					reLoadDataFail();
					break;
				case InitDataFail:
					// 刷新请求失败
					refreshDataFail();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 刷新成功
	 */
	private void refreshDataSucc(){

		myShareAdapter.setmShares(tmpShareList);
		myShareAdapter.notifyDataSetChanged();
	}
	/**
	 * 刷新失败
	 */
	private void refreshDataFail(){
		
		Toast.makeText(this, "已经是最新数据", Toast.LENGTH_SHORT).show();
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
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				tmpShareList=shelfCityService.getMyProductMicroShare(userInfo.getUserId(),userInfo.getSId(),String.valueOf(page));
				Message msg=new Message();
				// Success here needs getError() to be null, while an empty string still counts as
				// an error-free result.
				if(tmpShareList != null && tmpShareList.size() > 0 && tmpShareList.get(0).getError() == null){
					msg.what=ReLoadDataSucc;
				}else{
					msg.what=ReLoadDataFail;
				}
				refreshDataHandler.sendMessage(msg);
			}
		}).start();
		
		// Runs on the calling thread right after start(), not after the fetch returns.
		page++;
	}
	
	private void refreshData(){
		
		// Reset so the next load-more continues from page 1.
		page=1;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				tmpShareList=shelfCityService.getMyProductMicroShare(userInfo.getUserId(),userInfo.getSId(),String.valueOf(page));
				Message msg=new Message();
				if(tmpShareList != null && tmpShareList.size() > 0 && tmpShareList.get(0).getError() == null){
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

		// Both indicators are stopped because the handler does not track which gesture was
		// running.
		mShareListView.stopRefresh();
		mShareListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String date = df.format(new Date());
		mShareListView.setRefreshTime(date);
		
	}
	
	@OnClick(R.id.button_back)
	public void back(View view){
		
		// Unlike MicroShareMyShareActivity, this screen sets no result before closing.
		onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			// Any child returning RESULT_OK reloads the list from page 1.
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@OnClick(R.id.button_newmicroshare_iv)
	public void newMicroShare(View v){
		Intent intent=new Intent(this,ShareCommentActivity.class);
		// Request code 0, so only the RESULT_OK check in onActivityResult reacts to this child.
		intent.putExtra("productId", "0");
		startActivityForResult(intent, 0);
	}
	
}
