package com.jg.bmwyxx.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jg.bmwyxx.R;

/**
 * 下拉刷新、加载更多分开两个监听的列表，头部在第 0 项
 * 多了“没有更多”状态：noMoreForShow() 之后不再加载，直到 startPullLoad()
 */
public class XListView extends com.jg.zz.information.view.XListView {

	private IXListViewRefreshListener mRefreshListener;
	private IXListViewLoadMore mLoadMoreListener;
	/** 已经没有更多数据 */
	private boolean mNoMore = false;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 打开下拉刷新并设置监听 */
	public void setPullRefreshEnable(IXListViewRefreshListener l) {
		mRefreshListener = l;
		setPullRefreshEnable(true);
	}

	/** 打开加载更多（加入尾部）并设置监听 */
	public void setPullLoadEnable(IXListViewLoadMore l) {
		mLoadMoreListener = l;
		mNoMore = false;
		setPullLoadEnable(true);
	}

	/** 刷新结束，显示刷新时间 */
	public void stopRefresh(String time) {
		setRefreshTime(time);
		stopRefresh();
	}

	/** 尾部显示“没有更多了”，不再触发加载更多 */
	public void noMoreForShow() {
		mNoMore = true;
		setFooterState(mFooterState);
	}

	/** 重新允许加载更多 */
	public void startPullLoad() {
		mNoMore = false;
		setFooterState(mPullLoading ? STATE_LOADING : STATE_NORMAL);
	}

	/** 重新加载：回到顶部，头部展开并通知刷新（正在刷新时不重复） */
	public void update() {
		if (!mEnablePullRefresh) {
			return;
		}
		setSelection(0);
		startRefresh();
	}

	@Override
	public void startLoadMore() {
		if (mNoMore) {
			return;
		}
		super.startLoadMore();
	}

	@Override
	protected void setFooterState(int state) {
		super.setFooterState(state);
		if (mNoMore) {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_nomore);
		}
	}

	@Override
	protected void notifyRefresh() {
		if (mRefreshListener != null) mRefreshListener.onRefresh();
	}

	@Override
	protected void notifyLoadMore() {
		if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore();
	}
}
