/*
 * A ListView with pull-down refresh through a header whose container height follows the finger,
 * and load-more through an optional footer fired by a tap, an upward drag past a threshold, or
 * loadMore(). onTouchEvent scales raw Y deltas by OFFSET_RATIO: at the top it resizes the header
 * and consumes the move, at the bottom it adds to mFooterPull. On release, a pull past its
 * threshold calls startRefresh or startLoadMore, which set the loading state and notify the
 * listener. The owner must then call stopRefresh or stopLoadMore, because the loading flags block
 * the next trigger until then.
 */
package com.jg.zz.information.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jg.bmwyxx.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 头部固定在第 0 项；尾部在打开加载更多时加入列表，关闭时移除
 */
public class XListView extends ListView {

	/** 状态：普通、松手即触发、正在加载 */
	protected static final int STATE_NORMAL = 0;
	/**
	 * These values index HEADER_HINTS and FOOTER_HINTS, so both arrays need exactly one entry per
	 * state, in this order.
	 */
	protected static final int STATE_READY = 1;
	protected static final int STATE_LOADING = 2;

	/** 各状态的头部、尾部文字 */
	protected static final int[] HEADER_HINTS = { R.string.xlistview_header_hint_normal,
			R.string.xlistview_header_hint_ready, R.string.xlistview_header_hint_loading };
	protected static final int[] FOOTER_HINTS = { R.string.xlistview_footer_hint_normal,
			R.string.xlistview_footer_hint_ready, R.string.xlistview_footer_hint_loading };
	/** 手指移动距离与头尾拉伸距离之比 */
	protected static final float OFFSET_RATIO = 1.8f;

	/** 刷新、加载更多回调 */
	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	protected IXListViewListener mListener;

	// 头部
	protected View mHeaderView;
	protected View mHeaderContainer;
	protected TextView mHeaderHint;
	protected ProgressBar mHeaderProgress;
	protected TextView mHeaderTime;
	/**
	 * Full header height from resources: the drag distance that arms a refresh, and the height
	 * held while refreshing.
	 */
	protected int mHeaderHeight;
	protected int mHeaderState = STATE_NORMAL;
	protected boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; it blocks a second refresh and keeps the header
	 * open after release.
	 */
	protected boolean mPullRefreshing = false;

	// 尾部
	protected View mFooterView;
	protected TextView mFooterHint;
	protected ProgressBar mFooterProgress;
	/**
	 * Upward drag at the list bottom, in scaled pixels; it is reset on every down and release, so
	 * it never carries over between gestures.
	 */
	protected int mFooterPull;
	/**
	 * mFooterPull must exceed this to arm load-more.
	 */
	protected int mPullLoadDelta;
	protected int mFooterState = STATE_NORMAL;
	protected boolean mEnablePullLoad = false;
	/**
	 * Blocks repeat load-more calls until stopLoadMore or setPullLoadEnable clears it.
	 */
	protected boolean mPullLoading = false;
	/**
	 * Records whether the footer is attached, so it is added or removed at most once per change of
	 * setting.
	 */
	protected boolean mFooterAdded = false;

	/**
	 * -1 means there is no reference point yet; it is set on the first event of a gesture and
	 * cleared on release.
	 */
	private float mLastY = -1;
	/**
	 * Set once a move has resized the header, so the release handling knows to settle the header
	 * and cancel the list's own touch.
	 */
	private boolean mHeaderPulling = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		// Passes the platform list style so the view keeps normal ListView styling when it is
		// inflated from XML.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		mPullLoadDelta = getResources().getDimensionPixelSize(R.dimen.xlistview_pull_load_delta);
		// 头部：容器高度为 0 时隐藏
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.tx);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.progressBar1);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header with no data, so it always takes position 0, and
		// positions in item click callbacks count it.
		addHeaderView(mHeaderView, null, false);
		// 尾部：点击加载更多
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.tx);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.progressBar1);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap goes through the same checks as a drag, so taps do nothing while a load is
				// running or while load-more is off.
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 打开/关闭下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning refresh off also closes an open header and clears the refreshing flag.
			stopRefresh();
		}
	}

	/** 打开/关闭加载更多：加入或移除尾部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clearing these flags first lets a fresh enable start from the normal state, even if a
		// load was still running.
		mPullLoading = false;
		mFooterPull = 0;
		setFooterState(STATE_NORMAL);
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
	}

	/** 刷新结束，头部收起 */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/** 加载更多结束，尾部复原 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterPull = 0;
		setFooterState(STATE_NORMAL);
	}

	/** 显示上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time, time));
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/** 开始刷新：头部展开、显示进度并通知监听 */
	protected void startRefresh() {
		// Ignored while a refresh is running, so the listener gets one onRefresh per cycle.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// The header stays at full height while loading, so the progress bar remains visible.
		setHeaderVisibleHeight(mHeaderHeight);
		notifyRefresh();
	}

	/** 开始加载更多：显示进度并通知监听，加载中只触发一次 */
	protected void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		notifyLoadMore();
	}

	/** 从外部（如滚到底部时）加载更多，与点击尾部一样：未打开或正在加载时不触发 */
	public void loadMore() {
		startLoadMore();
	}

	/** 通知监听：子类可换成自己的监听 */
	protected void notifyRefresh() {
		if (mListener != null) mListener.onRefresh();
	}

	protected void notifyLoadMore() {
		if (mListener != null) mListener.onLoadMore();
	}

	/** 头部文字与进度 */
	protected void setHeaderState(int state) {
		mHeaderState = state;
		// state must be 0 to 2, because it indexes HEADER_HINTS directly.
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(HEADER_HINTS[state]);
	}

	/** 尾部文字与进度 */
	protected void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(FOOTER_HINTS[state]);
	}

	protected int getHeaderVisibleHeight() {
		// Reads the same layout height that setHeaderVisibleHeight writes, so that height is the
		// single record of how far the header is open.
		return mHeaderContainer.getLayoutParams().height;
	}

	protected void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so an upward drag past closed keeps the header hidden instead of producing
		// a negative height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gives a reference Y when a gesture's first event reaching this view is not a down, so
		// the first move delta is zero instead of a large jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger travel is divided by 1.8, so a 90 px downward move stretches the header by 50
			// px; a positive value means downward.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RATIO;
			mLastY = ev.getRawY();
			// Header dragging takes over when the first row is visible and either the header is
			// already open or the finger moves down; an upward move then shrinks an open header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 顶部下拉：拉伸头部，列表本身不滚动
				mHeaderPulling = true;
				// The int cast truncates toward zero, so each move under 1 px after scaling is
				// dropped while mLastY still advances.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) deltaY);
				if (!mPullRefreshing) {
					// While refreshing, the hint stays on loading even if the user drags the
					// header.
					setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Returning without calling super keeps the list from scrolling during a header
				// drag.
				return true;
			}
			// A footer pull counts only while the footer is attached, no load is running, and the
			// last position, which is the footer itself, is visible.
			if (mFooterAdded && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 底部上拉：记下上拉距离
				mFooterPull = Math.max(0, mFooterPull - (int) deltaY);
				setFooterState(mFooterPull > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			mLastY = -1;
			if (mHeaderPulling) {
				mHeaderPulling = false;
				// A release beyond the full header height starts a refresh; otherwise the header
				// collapses below.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				}
				// Snaps to full height if a refresh is running, whether it started now or earlier,
				// and otherwise closes the header.
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
				// 拉头部时列表未收到移动，取消其点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				// The copy comes from obtain's pool, so it is recycled once super has handled it.
				cancel.recycle();
				return true;
			}
			// A footer drag past the threshold loads; startLoadMore still checks the enabled and
			// loading flags.
			if (mFooterPull > mPullLoadDelta) {
				startLoadMore();
			} else if (mFooterAdded && !mPullLoading) {
				setFooterState(STATE_NORMAL);
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
