/*
 * Shows one Share passed in the intent together with its paged replies, and lets the user post a
 * reply to it. onCreate needs a "Share" extra and a non-empty "tag" extra, wraps the share in a
 * one-element list for ZZShareNewAdapter, and starts the first page load. refresh and reLoadMore
 * fetch a page on a worker thread into tempReplies and post a message code through
 * mRepliesHandler, so handleMessage updates the share's replies on the main thread. pageNum is
 * static, so it is shared by every instance and is reset to 1 before each fresh load. Leaving
 * returns isComment so the caller can tell a reply was posted.
 */
package com.jg.zz.MicroShare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BaseActivity;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.KeyboardHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ZZShareDetailActivity extends BaseActivity implements XListView.IXListViewListener, Handler.Callback {
    @ViewInject(R.id.comment_content)
    private EditText submitReplyEdit;
    private XListView replyListView;
    private List<Share> shareList;
    private ZZShareNewAdapter replyAdapter;
    /**
     * Built in onCreate on the main thread with this activity as callback, so codes sent from
     * worker threads run handleMessage on the main thread: 0 for a refreshed page, 1 for a failed
     * or empty fetch, and 3 for an appended page.
     */
    private Handler mRepliesHandler;

    /**
     * Holds the next page to request and rises by one after each accepted fetch, so load more asks
     * for the page after the last one shown.
     */
    private static int pageNum = 1;
    private ShelfCityService service;
    private UserInfo userInfo;
    /**
     * Written by the worker thread before it sends its message, then read in handleMessage.
     */
    private List<ShareReply> tempReplies;
    /**
     * Holds "success" or any other text from the reply service, and submitReplyFail shows that
     * text.
     */
    private String commentResult;
    @ViewInject(R.id.submit_comment_layout)
    private LinearLayout submitReplyLayout;

    private Share mshare;
    private int currentPosition;

    private LinearLayout progress_layout;
    private ProgressWheel progress_view;

    private KeyboardHelper keyboardHelper;
    private String tag;

    private int RESULT = 1111;
    /**
     * Set only after a reply is accepted and sent back to the caller in the result intent.
     */
    private boolean isComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_detail_activity);
        ViewUtils.inject(this);
        mshare = (Share) getIntent().getSerializableExtra("Share");
        tag = getIntent().getStringExtra("tag");
        Log.e("----share detail tag-", "---" + tag);

        progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
        progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);

        // Restarts the wheel cleanly so it spins while the first page loads.
        if (progress_view.isSpinning)
            progress_view.stopSpinning();
        progress_view.setSpinSpeed(4);
        progress_view.spin();

        // Without a share or a tag there is nothing to show, so the activity backs out before any
        // views or the service are set up.
        if (mshare == null || TextUtils.isEmpty(tag)) {
            onBackPressed();
        } else {
            mRepliesHandler = new Handler(this);
            // The share id is kept as the edit field's tag, and submitReplyOnclick reads it as the
            // target of the reply.
            submitReplyEdit.setTag(mshare.getId());
            // The reply box stays hidden until a refresh succeeds, since case 0 in handleMessage
            // makes it visible.
            submitReplyLayout.setVisibility(View.GONE);
            keyboardHelper = new KeyboardHelper(this);
            replyListView = (XListView) findViewById(R.id.replay_listview);
            findViewById(R.id.content_frame).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hiddenTheSubmitLayout();
                }
            });
            service = new ShelfCityService();
            shareList = new LinkedList<Share>();
            shareList.add(mshare);
            userInfo = GetUserInfo.getInstance(this).getUserInfo();
            replyAdapter = new ZZShareNewAdapter(shareList, this, false);
            replyAdapter.setLabelTag(tag);
            replyListView.setAdapter(replyAdapter);
            replyAdapter.notifyDataSetChanged();

            replyListView.setHeaderDividersEnabled(false);
            // Load more stays off until a refresh returns a full page of 10 or more replies.
            replyListView.setPullLoadEnable(false);
            replyListView.setXListViewListener(this);

            replyAdapter.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only an ImageButton click with a non-empty tag opens the reply box, and its
                    // tag must parse as an int or parseInt throws.
                    if (v instanceof ImageButton) {
                        String tag = String.valueOf(v.getTag());
                        if (!TextUtils.isEmpty(tag)) {
                            currentPosition = Integer.parseInt(tag);
                            submitReplyLayout.setVisibility(View.VISIBLE);
                            submitReplyEdit.requestFocus();
                            // The keyboard is shown 300 ms later, after the box has been made
                            // visible and given focus.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    keyboardHelper.showKeyboard(submitReplyEdit);
                                }
                            }, 300);
                        }
                    }
                }
            });

            // pageNum is static and may still hold a value from an earlier screen, so the first
            // load starts again from page 1.
            pageNum = 1;
            refresh();
        }

    }

    //提交评论或回复
    @OnClick(R.id.submit_comment_btn)
    public void submitReplyOnclick(View view) {

        // Input that is empty after trimming is refused with a toast and nothing is sent.
        if (TextUtils.isEmpty(submitReplyEdit.getText().toString().trim())) {
            Toast.makeText(this, "对不起，请输入回复内容", Toast.LENGTH_SHORT).show();
            return;
        } else {
            hiddenTheSubmitLayout();
            progress_layout.setVisibility(View.VISIBLE);
            progress_view.setSpinSpeed(4);
            progress_view.spin();
            // The network call runs off the main thread, and its result is posted back to the main
            // looper before any view is touched.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    commentResult = service.sendReply("0", (String) submitReplyEdit.getTag(), submitReplyEdit.getText().toString(),
                            userInfo.getUserId(), userInfo.getSId());

                    new Handler(getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            progress_layout.setVisibility(View.GONE);
                            progress_view.stopSpinning();
                            hiddenTheSubmitLayout();
                            // Only the exact string "success" counts as posted; any other result
                            // goes to submitReplyFail.
                            if ("success".equals(commentResult)) {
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

    @Override
    protected void onPause() {
        progress_view.stopSpinning();
        super.onPause();
    }

    private void submitReplySucc() {
        isComment = true;
        // Raises the local review count by one so the header is right without refetching the
        // share, then reloads the replies from page 1.
        mshare.setSubShareReviewCount(mshare.getSubShareReviewCount() + 1);
        pageNum = 1;
        refresh();
        replyAdapter.notifyDataSetChanged();
        Toast.makeText(this, "提交评论成功", Toast.LENGTH_SHORT).show();
        submitReplyEdit.getText().clear();
    }

    private void submitReplyFail() {
        // A null or empty result gets a generic network message instead of the service text.
        if (!TextUtils.isEmpty(commentResult))
            Toast.makeText(this, commentResult, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "对不起，评论暂时无法提交，请检查网络状况", Toast.LENGTH_SHORT).show();
    }

    private void hiddenTheSubmitLayout() {
        keyboardHelper.hideKeyboard(submitReplyEdit);
    }

    @OnClick(R.id.back_img)
    public void onclick(View v) {
        Intent intent = new Intent();
        intent.putExtra("isComment", isComment);
        // Both ways out, the back image and the back key, return the same result code and
        // isComment flag.
        setResult(RESULT, intent);
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isComment", isComment);
            setResult(RESULT, intent);
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        refresh();
    }

    private void refresh() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Three outcomes: a non-empty page with no error on its first item, or an empty
                // page, raises pageNum and posts 0; a null list or an error posts 1. For example,
                // a first refresh that gets 10 replies leaves pageNum at 2, so the next load more
                // asks for page 2.
                tempReplies = service.getProductShareReply(GetUserInfo.getInstance(ZZShareDetailActivity.this).getUId(), GetUserInfo.getInstance(
                        ZZShareDetailActivity.this).getSId(), mshare.getId(), String.valueOf(pageNum));
                if (tempReplies != null && tempReplies.size() != 0 && TextUtils.isEmpty(tempReplies.get(0).getError())) {
                    pageNum++;
                    mRepliesHandler.sendEmptyMessage(0);
                } else if ((tempReplies != null) && (tempReplies.size() == 0)) {
                    pageNum++;
                    mRepliesHandler.sendEmptyMessage(0);
                } else {
                    mRepliesHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    public void onLoadMore() {

        reLoadMore();

    }

    private void reLoadMore() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                tempReplies = service.getProductShareReply(GetUserInfo.getInstance(ZZShareDetailActivity.this).getUId(), GetUserInfo.getInstance(
                        ZZShareDetailActivity.this).getSId(), mshare.getId(), String.valueOf(pageNum));
                // An empty page here is not accepted: it posts 1, which shows the no-more toast
                // and leaves pageNum unchanged.
                if (tempReplies != null && tempReplies.size() != 0 && TextUtils.isEmpty(tempReplies.get(0).getError())) {
                    pageNum++;
                    mRepliesHandler.sendEmptyMessage(3);
                } else {
                    mRepliesHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every outcome first ends the pull-to-refresh and load-more indicators and hides the
        // progress wheel.
        onLoadFinish();
        progress_layout.setVisibility(View.GONE);
        progress_view.stopSpinning();

        switch (msg.what) {
            case 0:// 刷新

                // A refresh replaces the share's replies with the page just fetched instead of
                // appending to them.
                if (shareList != null)
                    shareList.clear();
                shareList.add(mshare);
                Share share = shareList.get(0);
                share.setReviewcontent(tempReplies);

                if (tempReplies.size() == 0) {
                    UIUtils.showToast(this, "暂无更多回答", 1500);
                }
                // Example: 10 replies turn load more on, while 7 leave it as it was, which is off
                // after onCreate.
                if (tempReplies.size() >= 10) {
                    replyListView.setPullLoadEnable(true);
                    replyListView.setFooterDividersEnabled(true);
                }

                replyAdapter.notifyDataSetChanged();
                submitReplyLayout.setVisibility(View.VISIBLE);
                break;
            case 1:// 加载失败
                // A null list means the fetch failed entirely, an empty list means no more
                // replies, and otherwise the first item's error text is shown.
                if (tempReplies != null) {
                    if (tempReplies.size() == 0) {
                        UIUtils.showToast(this, "暂无更多回答", 1500);
                    } else if (tempReplies.size() != 0 && !TextUtils.isEmpty(tempReplies.get(0).getError())) {
                        UIUtils.showToast(this, tempReplies.get(0).getError(), 1500);
                    }

                } else
                    Toast.makeText(this, "无法加载数据,请检查网络设置", Toast.LENGTH_SHORT).show();
                break;
            case 3:// 加载更多

                if (shareList != null)
                    shareList.clear();
                shareList.add(mshare);
                Share share2 = shareList.get(0);
                // Appends the new page to the replies that are already there, so a case 0 must
                // have set the share's reply list first.
                List<ShareReply> replies = share2.getReviewcontent();
                replies.addAll(tempReplies);
                share2.setReviewcontent(replies);
                if (shareList != null)
                    shareList.clear();
                shareList.add(share2);

                // A short page marks the last one. For example, pages of 10 and then 4 turn load
                // more off after the second page.
                if (tempReplies.size() < 10) {
                    replyListView.setPullLoadEnable(false);
                    replyListView.setFooterDividersEnabled(false);
                }
                replyAdapter.notifyDataSetChanged();

                break;

        }

        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }

    private void onLoadFinish() {
        replyListView.stopRefresh();
        replyListView.stopLoadMore();
        // 更新刷新时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = df.format(new Date());
        replyListView.setRefreshTime(format);
    }
}
