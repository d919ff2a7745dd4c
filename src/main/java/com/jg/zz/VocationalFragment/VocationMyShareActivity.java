/*
 * Shows the current user's own shares in a pull-to-refresh list, with the user's name and picture
 * as a header. Pages are fetched on worker threads through ShelfCityService and come back as
 * Messages to refreshDataHandler. On the main thread, the handler replaces the adapter's list for
 * page 1 or appends a later page, then seeds not-up-voted entries for the shown share ids into the
 * DataStore table. The page field orders these requests. Leaving the screen returns isComment to
 * the caller; it is set only from a result with request code RECORD_COMMENT_SUM.
 */
package com.jg.zz.VocationalFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.jg.zz.MicroShare.ShareCommentActivity;
import com.jg.zz.MicroShare.ShareUpVoteEntity;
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

/**
 * 我的生活圈
 */
public class VocationMyShareActivity extends Activity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.loading)
	private Context mContext;
	@ViewInject(R.id.share_listview)
	private XListView mShareListView;
	/**
	 * Created in onCreate and used by the worker threads of refreshData and loadMoreData to fetch
	 * pages of the user's shares.
	 */
	private ShelfCityService shelfCityService;
	/**
	 * Page index for the share request. refreshData resets it to 1 and loadMoreData adds 1 before
	 * starting its request, both on the main thread.
	 */
	private int page = 1;// 索引页

	/**
	 * Message.what values sent to refreshDataHandler: the ReLoad pair ends a next-page load, the
	 * Init pair ends a page-1 load.
	 */
	private static final int ReLoadDataSucc = 0;
	private static final int ReLoadDataFail = 1;
	private static final int InitDataSucc = 2;
	private static final int InitDataFail = 3;
	/**
	 * Built with the no-argument Handler constructor in init, so handleMessage runs on the thread
	 * that called onCreate, the main thread.
	 */
	private Handler refreshDataHandler;
	/**
	 * Holds the whole shown list: page 1 replaces it and later pages are appended to it.
	 */
	private VocationalMyShareAdapter myShareAdapter;
	/**
	 * The list of the message that refreshDataHandler is handling: the worker threads in
	 * refreshData and loadMoreData each hand their own list over in the message.
	 */
	private List<Share> tmpShareList;

	private TextView titleName;
	// 点赞数据,通过DataStore缓存到内存中
	// <分享id,点赞实体>
	private Hashtable<String, ShareUpVoteEntity> shareHashTable;

	private KeyboardHelper keyboardHelper;
	private UserInfo userInfo;

	/**
	 * Sent back as the isComment extra by back and onKeyDown. It stays false unless
	 * onActivityResult gets RESULT for request RECORD_COMMENT_SUM.
	 */
	private boolean isComment = false;
	/**
	 * Request code checked together with RESULT in onActivityResult; RESULT is also the code this
	 * activity returns itself.
	 */
	private int RECORD_COMMENT_SUM = 112;
	private int RESULT = 1111;

	// 进度圈
	private ProgressWheel progress_view;
	// 进度圈的布局
	private LinearLayout progress_layout;

	/**
	 * The list view and adapter are set up before init, because init adds the header to
	 * mShareListView and the handler it builds uses progress_view and the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_microshare);
		mContext = this;
		ViewUtils.inject(this);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);

		// 判断进度圈是否在转动
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}

		progress_view.setSpinSpeed(4);
		progress_view.spin();

		keyboardHelper = new KeyboardHelper(this);
		userInfo = GetUserInfo.getInstance(this).getUserInfo();

		shelfCityService = new ShelfCityService();
		// Loading more stays off until a page-1 load brings back more than nine shares; see the
		// InitDataSucc case.
		mShareListView.setPullLoadEnable(false);
		mShareListView.setXListViewListener(this);
		mShareListView
				.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		myShareAdapter = new VocationalMyShareAdapter(this);
		mShareListView.setAdapter(myShareAdapter);

		init();
	}

	/**
	 * Stops the wheel when the screen goes to the background. It is not restarted on resume, and
	 * the handler hides its layout when any load ends.
	 */
	protected void onPause() {
		super.onPause();
		progress_view.stopSpinning();
	};

	/**
	 * The handler must exist before initData, because initData starts a worker that posts to it.
	 */
	private void init() {
		initRefreshDataHandler();
		initView();
		initData();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.titlename);
		titleName
				.setText(getResources().getString(R.string.outscholl_share));
		// 设置头文件信息
		View microshareHeadView = LayoutInflater.from(this).inflate(
				R.layout.microshare_headview, null);

		TextView textView = (TextView) microshareHeadView
				.findViewById(R.id.my_name);
		textView.setText(userInfo.getTrueName());

		ImageView headView = (ImageView) microshareHeadView
				.findViewById(R.id.my_imageview);
		ImageLoader.getInstance().displayImage(userInfo.getUserUrl(), headView);
		if (!TextUtils.isEmpty(userInfo.getUserUrl())) {
			ImageLoader.getInstance().displayImage(userInfo.getUserUrl(),
					headView);
		} else {
			headView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.default_icon));
		}

		mShareListView.addHeaderView(microshareHeadView);
	}

	private void initRefreshDataHandler() {

		shareHashTable = new Hashtable<String, ShareUpVoteEntity>();

		refreshDataHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every case reads its list from msg.obj, which is null when the service returned
				// null.
				tmpShareList = (List<Share>) msg.obj;
				progress_layout.setVisibility(View.GONE);
				progress_view.stopSpinning();
				// Both the refresh and the load-more indicators are stopped on every message,
				// success or failure, before the case is handled.
				onLoadFinish();

				switch (msg.what) {
				case ReLoadDataSucc:
					// A next page asked for before a refresh started or came back is no longer the
					// next one.
					if (msg.arg1 != page) {
						break;
					}
					reloadDataSucc();
					// After an append, the table is rebuilt from the adapter's full list, so ids
					// from earlier pages stay in it.
					setHashValue(myShareAdapter.getShareList(), shareHashTable);
					break;
				case ReLoadDataFail:
					reLoadDataFail();
					break;
				case InitDataSucc:
					// Page 1 is shown again, so the next page to ask for is 2.
					page = 1;
					refreshDataSucc();

					// 首次加载超过9条时开启加载更多
					if (tmpShareList.size() > 9) {
						mShareListView.setPullLoadEnable(true);
						mShareListView.setFooterDividersEnabled(true);
					}

					// For page 1, only the new list goes into the table, which setHashValue clears
					// first.
					setHashValue(tmpShareList, shareHashTable);

					break;
				case InitDataFail:
					// The worker sends this case for a null list, an empty list, or a first item
					// that carries error text; each gets its own message.
					if (tmpShareList != null) {
						if (tmpShareList.size() == 0) {
							UIUtils.showToast(VocationMyShareActivity.this,
									"暂无更多信息", 1500);
						} else if (tmpShareList.size() != 0
								&& !TextUtils.isEmpty(tmpShareList.get(0)
										.getError())) {
							UIUtils.showToast(VocationMyShareActivity.this,
									tmpShareList.get(0).getError(), 1500);
						}
					} else {
						Toast.makeText(mContext, "对不起，无法加载数据",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			};
		};
	}

	/**
	 * Replaces the adapter's list with the page-1 list in tmpShareList, so it must run after
	 * handleMessage has set that field.
	 */
	private void refreshDataSucc() {

		this.myShareAdapter.setmShares(tmpShareList);
		this.myShareAdapter.notifyDataSetChanged();

	}

	/**
	 * Appends the page in tmpShareList to what the adapter already holds.
	 */
	private void reloadDataSucc() {

		this.myShareAdapter.addShares(tmpShareList);
		this.myShareAdapter.notifyDataSetChanged();
	}

	/**
	 * Gives each share id a fresh ShareUpVoteEntity(false) in the activity's table, then merges
	 * that table into the DataStore map. Example: shares with ids a and b give two entries, both
	 * not up-voted, and the same two entries under "-1".
	 */
	private void setHashValue(List<Share> tmpShareList,
			Hashtable<String, ShareUpVoteEntity> shareHashTable) {

		if (shareHashTable != null) {
			shareHashTable.clear();// 全清
		}

		// With an empty list the table is only cleared, and the DataStore entry is left as it was.
		if (tmpShareList.size() >= 1) {

			for (int i = 0; i < tmpShareList.size(); i++) {
				Share share = tmpShareList.get(i);
				shareHashTable.put(share.getId(), new ShareUpVoteEntity(false));
			}

			// 添加到全局单例中去
			Map<String, Hashtable<String, ShareUpVoteEntity>> hash = DataStore
					.getInstance().getShareHashTable();

			// Own shares are added to the feed's table under "-1", so the feed keeps its entries.
			// This is the same key passed as productId to ShareCommentActivity.
			if (hash.containsKey("-1")) {
				hash.get("-1").putAll(shareHashTable);
			} else {
				DataStore.getInstance().addShareHashTable("-1", shareHashTable);

			}

		}

	}

	/**
	 * Shown for a failed next page and for an empty one alike; page keeps the value loadMoreData
	 * gave it.
	 */
	private void reLoadDataFail() {
		Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
	}

	private void initData() {
		refreshData();
	}

	/**
	 * Called from onLoadMore. Example: after page 1, page becomes 2 and the worker fetches "2",
	 * tagging its message with arg1 = 2 so handleMessage can drop it if page has changed since.
	 */
	private void loadMoreData() {

		// The next page is counted before the worker asks for it.
		page += 1;
		final int loadPage = page;
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs off the main thread. The list and its page reach the UI only through
				// the message to refreshDataHandler.
				List<Share> tmpShareList = shelfCityService.getMyProductVocationalShare(
						userInfo.getUserId(), userInfo.getSId(),
						String.valueOf(loadPage));

				Message msg = new Message();
				msg.obj = tmpShareList;
				msg.arg1 = loadPage;
				// Success needs a non-empty list whose first item has no error text; null, empty
				// or an error all count as failure.
				if (tmpShareList != null && tmpShareList.size() > 0
						&& TextUtils.isEmpty(tmpShareList.get(0).getError())) {
					msg.what = ReLoadDataSucc;
				} else {
					msg.what = ReLoadDataFail;
				}

				refreshDataHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Reloads page 1; it is called from initData, onRefresh and a RESULT_OK activity result.
	 * Setting page here makes a next-page message still in flight fail the arg1 check. Example:
	 * page 3 was requested, then a refresh sets page to 1, so the message with arg1 = 3 is
	 * ignored.
	 */
	private void refreshData() {
		this.page = 1;
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<Share> tmpShareList = shelfCityService.getMyProductVocationalShare(
						userInfo.getUserId(), userInfo.getSId(), "1");

				// No arg1 is set: page-1 messages are never compared with page, and the
				// InitDataSucc case sets page to 1 itself.
				Message msg = new Message();
				msg.obj = tmpShareList;
				if (tmpShareList != null && tmpShareList.size() > 0
						&& TextUtils.isEmpty(tmpShareList.get(0).getError())) {
					msg.what = InitDataSucc;
				} else {
					msg.what = InitDataFail;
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

	/**
	 * Called from handleMessage for every result, so the refresh time shown is when the result
	 * arrived, formatted as yyyy-MM-dd HH:mm:ss.
	 */
	private void onLoadFinish() {
		mShareListView.stopRefresh();
		mShareListView.stopLoadMore();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String tmpStr = df.format(new Date());
		mShareListView.setRefreshTime(tmpStr);

	}

	/**
	 * Returns RESULT with the isComment extra before leaving, the same as the back key does in
	 * onKeyDown.
	 */
	@OnClick({ R.id.iv_back })
	public void back(View v) {
		Intent data = new Intent();
		data.putExtra("isComment", isComment);
		setResult(RESULT, data);
		onBackPressed();
	}

	/**
	 * Only the back key sets the result and leaves; every key is still passed on to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("isComment", isComment);
			setResult(RESULT, data);
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result reloads page 1, whatever request it answers.
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
		if (requestCode == RECORD_COMMENT_SUM && resultCode == RESULT) {
			// Assumes the result intent carries extras whenever this request returns RESULT.
			isComment = data.getExtras().getBoolean("isComment", false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.iv_add })
	public void newMicroShare(View v) {
		// 发微生活
		Intent intent = new Intent(this, ShareCommentActivity.class);
		intent.putExtra("productId", "-1");
		// Request code 0 matches neither branch of onActivityResult; only a RESULT_OK result from
		// it triggers the refresh.
		this.startActivityForResult(intent, 0);
	}

}
