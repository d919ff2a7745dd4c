/*
 * Shows one Q&A post and its replies, and handles replying, picking a best answer and deleting a
 * reply. Every network call runs on a short-lived worker thread and posts its result to mHandler,
 * whose message code (LOADED, REPLIED, BEST_SET or DELETED) decides how the UI thread reacts.
 * Best-answer and delete requests arrive from the reply list's buttons as broadcasts, which
 * mReceiver catches between onCreate and onDestroy. Each successful change calls loadReplies,
 * which fetches the first page again.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.ShareReplyShowAdapter;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条知识问答（extra share）及其回复。可以回复；提问者可以在问题未解决（status 不为 "1"）时选出最佳答案，
 * 也可以删除自己的回复。回复数的变化通过广播 com.stg.book_phone.question / com.stg.book_phone.share（count）告诉打开者
 */
public class SharedDetailActivity extends Activity {

	/**
	 * Message codes for mHandler; each worker posts exactly one of them.
	 */
	private static final int LOADED = 0, REPLIED = 1, BEST_SET = 2, DELETED = 3;
	private final ShelfCityService service = new ShelfCityService();
	private Share share;
	/**
	 * The solve state, where "1" means solved. It starts from the "status" extra when the opener
	 * sent one and from the post otherwise, and becomes "1" once a best answer is set.
	 */
	private String status;
	/**
	 * Shared with the adapter and refilled in place; the delete path also looks up a reply in it
	 * by the position carried in the broadcast.
	 */
	private final List<ShareReply> replies = new ArrayList<ShareReply>();
	private ShareReplyShowAdapter adapter;
	private EditText mReplyEdit;
	private GetUserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_detail);
		user = GetUserInfo.getInstance(this);
		share = (Share) getIntent().getSerializableExtra("share");
		status = getIntent().hasExtra("status") ? getIntent().getStringExtra("status") : share.getSolveState();
		((TextView) findViewById(R.id.shared_detail_name)).setText(share.getShareByUserName());
		((TextView) findViewById(R.id.shared_detail_content)).setText(share.getShareContent());
		((TextView) findViewById(R.id.shared_detail_time)).setText(share.getCreateTime());
		showStatus();
		// 提问者看到最佳答案按钮
		int current = user.getUId() != null && user.getUId().equals(share.getCustomerid()) ? 1 : 0;
		// current is 1 only when the stored user id is non-null and equals the asker's customer
		// id. The adapter keeps its own copy of status, which BEST_SET updates through setStatus.
		adapter = new ShareReplyShowAdapter(this, replies, current, status);
		((ListView) findViewById(R.id.shared_detail_listview)).setAdapter(adapter);
		mReplyEdit = (EditText) findViewById(R.id.shared_detail_reply_edit);
		findViewById(R.id.shared_detail_reply_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});
		// Both actions go to mReceiver. Registering here and unregistering in onDestroy ties the
		// receiver to this screen's lifetime.
		IntentFilter filter = new IntentFilter("com.stg.book_phone.answer");
		filter.addAction("com.stg.book_phone.cancle");
		registerReceiver(mReceiver, filter);
		loadReplies();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public void doClick(View v) {
		finish();
	}

	private void showStatus() {
		((TextView) findViewById(R.id.shared_detail_status)).setText("1".equals(status) ? "已解决" : "待解决");
	}

	private void loadReplies() {
		new Thread() {
			public void run() {
				// Always fetches the first page, using the user's id and session id; the result is
				// null when the request fails.
				List<ShareReply> page = service.getProductShareReply(user.getUId(), user.getSId(), share.getId(), "1");
				mHandler.sendMessage(mHandler.obtainMessage(LOADED, page));
			};
		}.start();
	}

	private void reply() {
		// The emptiness check runs on the trimmed text, and the trimmed text is what gets sent.
		final String content = mReplyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			UIUtils.showToast(this, "请输入回复内容", 1500);
			return;
		}
		new Thread() {
			public void run() {
				String result = service.sendReply("0", share.getId(), content, user.getUId(), user.getSId());
				mHandler.sendMessage(mHandler.obtainMessage(REPLIED, result));
			};
		}.start();
	}

	/** 最佳答案与删除回复由回复列表的按钮广播过来 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// onReceive runs on the UI thread, so the network call moves to a worker, which reads
			// the final intent.
			new Thread() {
				public void run() {
					// Only two actions pass the filter, so anything other than answer is the
					// delete request, which carries a "position" extra.
					if ("com.stg.book_phone.answer".equals(intent.getAction())) {
						String result = service.setBestProductShareReview(user.getUId(), user.getSId(), share.getId(),
								intent.getStringExtra("id"));
						mHandler.sendMessage(mHandler.obtainMessage(BEST_SET, result));
					} else {
						// position is a decimal index string into replies, so "2" selects the
						// third reply, and that reply's server id is what gets deleted.
						ShareReply reply = replies.get(Integer.parseInt(intent.getStringExtra("position")));
						String result = service.deleteShare(reply.getId(), user.getUId(), user.getSId());
						mHandler.sendMessage(mHandler.obtainMessage(DELETED, result));
					}
				};
			}.start();
		}
	};

	/** 回复数变了，告诉打开本页的列表 */
	private void reportCount(int change) {
		// Adds change to the post's reply count (+1 after a reply, -1 after a delete) and
		// broadcasts the new total on both actions, so either kind of list that opened this page
		// can update.
		share.setSubShareReviewCount(share.getSubShareReviewCount() + change);
		sendBroadcast(new Intent("com.stg.book_phone.question").putExtra("count", share.getSubShareReviewCount()));
		sendBroadcast(new Intent("com.stg.book_phone.share").putExtra("count", share.getSubShareReviewCount()));
	}

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED:
				List<ShareReply> page = (List<ShareReply>) msg.obj;
				// Null means no reply arrived. A non-empty page whose first item carries an error
				// is a refusal and is shown to the user. Otherwise the list is replaced
				// completely, so an empty page clears it.
				if (page == null) {
					UIUtils.showToast(SharedDetailActivity.this, "无法加载回复，请检查网络", 1500);
				} else if (!page.isEmpty() && !TextUtils.isEmpty(page.get(0).getError())) {
					UIUtils.showToast(SharedDetailActivity.this, page.get(0).getError(), 1500);
				} else {
					replies.clear();
					replies.addAll(page);
					adapter.notifyDataSetChanged();
				}
				break;
			case REPLIED:
				// A successful reply clears the input, raises the count by one and fetches again
				// so that the new reply appears.
				if ("success".equals(msg.obj)) {
					mReplyEdit.getText().clear();
					UIUtils.showToast(SharedDetailActivity.this, "回复成功", 1500);
					reportCount(1);
					loadReplies();
				} else {
					UIUtils.showToast(SharedDetailActivity.this, "回复失败", 1500);
				}
				break;
			case BEST_SET:
				if ("success".equals(msg.obj)) {
					// The status is updated in the field, the adapter and the label together, so
					// that none of them falls behind.
					status = "1";
					adapter.setStatus(status);
					showStatus();
					loadReplies();
				} else {
					UIUtils.showToast(SharedDetailActivity.this, "设置最佳答案失败", 1500);
				}
				break;
			case DELETED:
				// Delete success is signalled by "true", unlike the "success" returned by the
				// other calls.
				if ("true".equals(msg.obj)) {
					reportCount(-1);
					loadReplies();
				} else {
					UIUtils.showToast(SharedDetailActivity.this, "删除回复失败", 1500);
				}
				break;
			}
		};
	};
}
