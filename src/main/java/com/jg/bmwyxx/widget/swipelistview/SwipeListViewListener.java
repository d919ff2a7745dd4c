package com.jg.bmwyxx.widget.swipelistview;

/**
 * 侧邻动滑动的接口
 */
public interface SwipeListViewListener {
	/**
	 * 抽屉的动作处理
	 * @param position
	 * @return 新的滑动模式
	 */
	int onChangeSwipeMode(int position);
	/**
	 * 打开左边抽屉
	 * @param position
	 */
	void onOpened(int position, boolean toRight);
	/**
	 * 关闭左边抽屉
	 * @param position
	 */
	void onClosed(int position, boolean fromRight);
	/**
	 * 抽屉开始拉出前触发
	 * @param position
	 */
	void onStartOpen(int position, int action, boolean right);
	/**
	 * 抽屉开始闭合前触发
	 * @param position
	 */
	void onStartClose(int position, boolean right);
	/**
	 * 点击左边视图
	 * @param position
	 */
	void onClickFrontView(int position);
	/**
	 *  点击后边的图
	 * @param position
	 */
	void onClickBackView(int position);
	/**
	 * 抽屉关闭移动后调用
	 */
	void onDismiss(int[] reverseSortedPositions);
	/**
	 * 列表数据改变时调用
	 */
	void onListChanged();
	/**
	 * 抽屉移动
	 * @param position
	 */
	void onMove(int position, float x);
	/**
	 * 到达列表最后一项时调用
	 */
	void onLastListItem();
	/**
	 * 到达列表第一项时调用
	 */
	void onFirstListItem();
	/**
	 * 拉出状态改变
	 * @param position
	 */
	void onChoiceChanged(int position, boolean selected);
	/**
	 * Called when choice mode is started
	 */
	void onChoiceStarted();
	/**
	 * Called when choice mode is ended
	 */
	void onChoiceEnded();

	
}
