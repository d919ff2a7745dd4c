/*
 * Loads the first page of replies for the share as soon as the cell is built. getReplies calls the
 * service on a new thread, stores the list in the inherited tempReplies and signals mReplysHandler
 * with 0 or 1. handleMessage then shows answerNum and, for 0, hands the list to
 * onLoadMoreReplyFinish.
 */
package com.jg.zz.VocationalFragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.MicroShare.AddShareReplyCallBack;
import com.jg.zz.MicroShare.SimpleShareCell;

/**
 * 职业微分享简易样式cell
 */

public class VocationalShareSimpleCell extends SimpleShareCell implements Handler.Callback {

    /**
     * Handler(this) binds to the Looper of the constructing thread, so handleMessage runs there;
     * the cell must be built on a thread that has a Looper.
     */
    private Handler mReplysHandler = new Handler(this);

    public VocationalShareSimpleCell(Context context, AttributeSet attrs, Share data, AddShareReplyCallBack addShareReplyCallBack) {
        super(context, attrs, data, addShareReplyCallBack);
        getReplies(1);
    }


    @Override
    protected void getReplies(final int pageNum) {
        // Fetches off the main thread. tempReplies is written before the message is sent; what 0
        // means replies arrived, 1 means none.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempReplies = service.getProductShareReply(GetUserInfo.getInstance(mContext).getUId(), GetUserInfo.getInstance(mContext).getSId(),
                        mShare.getId(), String.valueOf(pageNum));
                if (tempReplies != null && tempReplies.size() > 0) {
                    mReplysHandler.sendEmptyMessage(0);
                } else {
                    mReplysHandler.sendEmptyMessage(1);
                }
            }
        }).start();

    }


    @Override
    public boolean handleMessage(Message msg) {
        answerNum.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 0: //正确返回
                onLoadMoreReplyFinish(tempReplies);
                break;
            case 1:
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
