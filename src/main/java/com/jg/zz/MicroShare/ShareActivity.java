/*
 * Shows the shared feed of shares in a pull-to-refresh XListView, with a header showing the
 * current user's name and avatar. onRefresh and onActivityResult reset the page to 1 and call
 * refreshData, which replaces the list. onLoadMore calls reLoadData, which appends the next page.
 * Both fetch on a new thread and report through mRefreshShareDataHandler, which runs on the main
 * thread and alone advances pageNum. Replies start from the adapter's AddShareReplyCallBack, which
 * opens an input bar. submitReplyOnclick then sends the text on a worker thread and posts the
 * result back to the main looper.
 */
package com.jg.zz.MicroShare;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Roundedimageview.CircleImageView;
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
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShareActivity extends Activity implements XListView.IXListViewListener {

	private final static int InitDataSucc = 2;
	private final static int InitDataFail = 3;

	private final static int ReLoadDataSucc = 0;
	private final static int ReLoadDataFail = 1;
	/**
	 * Static, so it is shared by every instance of this screen; initData and onRefresh reset it to
	 * 1.
	 */
	private static int pageNum = 1;

	@ViewInject(R.id.share_listview)
	private XListView mShareListView;
	private ZZShareAdapter mAdapter;
	/**
	 * Created in initData on the main thread, so handleMessage runs there and may touch the views
	 * and the adapter.
	 */
	private Handler mRefreshShareDataHandler;
	private ShelfCityService service;
	private List<Share> tempShares;
	private ImageView bigshow;
	@ViewInject(R.id.loading)
	private LinearLayout mLoading;
	private Context mContext;
	private UserInfo userInfo;

	@ViewInject(R.id.comment_content)
	private EditText submitReplyEdit;
	@ViewInject(R.id.submit_comment_layout)
	private LinearLayout submitReplyLayout;
	private KeyboardHelper keyboardHelper;
	@ViewInject(R.id.main_layout)
	private LinearLayout mainLayout;

	private AddShareReplyCallBack addShareReplyCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_microshare);

		mContext = this;
		ViewUtils.inject(this);

		keyboardHelper = new KeyboardHelper(this);

		userInfo = GetUserInfo.getInstance(this).getUserInfo();

		init();

	}

	private void init() {

		initCallBack();

		initView();
		initData();

	}

	/**
	 * 回复回调函数
	 */
	private void initCallBack() {
		// The adapter calls addReply with a share id. The id is kept as the edit field's tag, and
		// submitReplyOnclick later reads it as the target of the reply.
		addShareReplyCallBack = new AddShareReplyCallBack() {

			@Override
			public void addReply(String shareId) {
				submitReplyLayout.setVisibility(View.VISIBLE);
				submitReplyEdit.setTag(shareId);
				submitReplyEdit.requestFocus();

				// The keyboard is requested 300 ms later, after the bar made visible and focused
				// above has had time to show.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						keyboardHelper.showKeyboard(submitReplyEdit);
					}
				}, 300);

			}
		};

	}

	@OnClick(R.id.submit_reply_btn)
	public void submitReplyOnclick(View view) {
		// An empty text only shows a toast; no request is made and the bar stays open.
		if (TextUtils.isEmpty(submitReplyEdit.getText().toString())) {
			Toast.makeText(this, "对不起，请输入回复内容", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mLoading.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				private String result;

				@Override
				public void run() {
					// The worker reads the tag and text when it starts, so the values sent are
					// those present at that moment.
					result = service.sendReply("0",
							(String) submitReplyEdit.getTag(),
							submitReplyEdit.getText().toString(),
							userInfo.getUserId(), userInfo.getSId());

					// The result is posted back to the main looper because the loading view, the
					// keyboard and the adapter may only be changed there.
					Handler handler = new Handler(getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							mLoading.setVisibility(View.GONE);

							hiddenTheSubmitLayout();

							// Only the exact string "success" counts as success; any other reply,
							// including null, shows the failure toast. The bar is hidden in both
							// cases.
							if ("success".equals(result)) {
								submitReplySucc();
							} else {
								submitReplyFail();
							}
						}
					});
				}
			}).start();
		}

	}

	private void submitReplySucc() {
		mAdapter.notifyDataSetChanged();
		Toast.makeText(this, "提交评论成功", Toast.LENGTH_SHORT).show();
	}

	private void submitReplyFail() {
		Toast.makeText(this, "对不起，评论暂时无法提交，请检查网络状况",
				Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		View microshareHeadView = LayoutInflater.from(this).inflate(
				R.layout.microshare_headview, null);

		/**
		 * 头部信息的改变
		 */
		TextView textView = (TextView) microshareHeadView
				.findViewById(R.id.my_name);
		textView.setText(userInfo.getTrueName());
		CircleImageView headView = (CircleImageView) microshareHeadView
				.findViewById(R.id.my_imageview);
		if (!TextUtils.isEmpty(userInfo.getUserUrl())) {
			ImageLoader.getInstance()
					.displayImage(userInfo.getUserUrl(), headView);
		} else {

			headView.setImageBitmap(BitmapFactory.decodeResource
					(getResources(), R.drawable.default_icon));
		}
		
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyShareActivity.class);
				mContext.startActivity(intent);
			}
		});
		/**
		 * ListView setting
		 */
		mShareListView.addHeaderView(microshareHeadView);
		// Load-more stays off until a first page with more than one share has arrived.
		mShareListView.setPullLoadEnable(false);
		mShareListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mShareListView.setXListViewListener(this);
		mAdapter = new ZZShareAdapter(this, addShareReplyCallBack);
		mShareListView.setAdapter(mAdapter);
	}

	private void initData() {
		service = new ShelfCityService();
		mRefreshShareDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message carries its own worker's list, and a shown page its number in arg1.
				tempShares = (List<Share>) msg.obj;
				// Runs for every message, success or failure, so both the refresh and the
				// load-more indicators always stop.
				onLoadFinish();
				mLoading.setVisibility(View.GONE);
				switch (msg.what) {
				case ReLoadDataSucc:
					// Load-more appends the page, while InitDataSucc below replaces the list. A page
					// asked for before a refresh came back, or during one, is no longer the next one.
					if (msg.arg1 != pageNum) {
						break;
					}
					pageNum = msg.arg1 + 1;
					mAdapter.addShares(tempShares);
					break;
				case ReLoadDataFail:
					Toast.makeText(mContext, "暂无更多数据", Toast.LENGTH_LONG).show();
					break;
				case InitDataSucc:
					// After page 1 loads, pageNum becomes 2, so the next load-more asks for page
					// 2.
					pageNum = msg.arg1 + 1;
					mAdapter.setmShares(tempShares);
					//大于一項才显示
					if(tempShares.size()>1){
						mShareListView.setPullLoadEnable(true);
						mShareListView.setFooterDividersEnabled(true);
					}
					break;
				case InitDataFail:
					Toast.makeText(mContext, "对不起，无法加载数据", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
			}
		};
		pageNum = 1;
		refreshData();
	}

	private void refreshData() {
		// The page is captured before the thread starts so that the request and its message carry
		// the same number even if pageNum changes meanwhile.
		final int page = pageNum;
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<Share> shares = service.getProductShare(GetUserInfo.getInstance(
						mContext).getUId(), GetUserInfo.getInstance(mContext)
						.getSId(), String.valueOf(page), "0");
				if (shares != null && shares.size() != 0
						&& TextUtils.isEmpty(shares.get(0).getError())) {
					// pageNum moves on (in the handler) only after a good page, so a failed page is
					// requested again next time.
					mRefreshShareDataHandler.obtainMessage(InitDataSucc, page, 0, shares).sendToTarget();
				} else {
					// Failure messages carry no list, so tempShares becomes null; the failure
					// cases never read it.
					mRefreshShareDataHandler.sendEmptyMessage(InitDataFail);
				}
			}
		}).start();
	}

	private void reLoadData() {
		final int page = pageNum;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Share> shares = service.getProductShare(GetUserInfo.getInstance(
						mContext).getUId(), GetUserInfo.getInstance(mContext)
						.getSId(), String.valueOf(page), "0");

				if (shares != null && shares.size() != 0
						&& TextUtils.isEmpty(shares.get(0).getError())) {

					mRefreshShareDataHandler.obtainMessage(ReLoadDataSucc, page, 0, shares).sendToTarget();
				} else {
					mRefreshShareDataHandler.sendEmptyMessage(ReLoadDataFail);
				}

			}
		}).start();

	}

	@OnClick(R.id.leftBtn)
	public void back(View view) {
		onBackPressed();
	}
	@OnClick(R.id.rightBtn)
	public void newMicroShare(View v) {
		Intent intent = new Intent(this, ShareCommentActivity.class);
		intent.putExtra("productId", "0");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result triggers a refresh from page 1, whether it comes from a new share (request
		// 0) or from a cell's detail screen (request 11).
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {

		pageNum = 1;
		refreshData();
	}

	@Override
	public void onLoadMore() {
		reLoadData();
	}

	// 更新最新一次刷新时间
	private void onLoadFinish() {
		mShareListView.stopRefresh();
		mShareListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = df.format(new Date());
		mShareListView.setRefreshTime(format);
	}

	@OnTouch(R.id.main_layout)
	public boolean onTouch(View v, MotionEvent event) {
		hiddenTheSubmitLayout();
		// Returning false leaves the touch unconsumed, so it still reaches other listeners after
		// the reply bar is hidden.
		return false;
	}

	private void hiddenTheSubmitLayout() {
		keyboardHelper.hideKeyboard(submitReplyEdit);
		submitReplyLayout.setVisibility(View.GONE);
	}

}
