package com.jg.zz.MicroShare;

/**
 * 点击一条分享的回复按钮时回调
 */
public interface AddShareReplyCallBack extends SimpleShareCell.AddShareReplyCallBack {
}
