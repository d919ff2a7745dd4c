/*
 * Single-method callback: implementers act in onRefresh, which takes no arguments and returns
 * nothing.
 */
package com.jg.bmwyxx.widget.xlistview;

public interface IXListViewRefreshListener {
    void onRefresh();
}
