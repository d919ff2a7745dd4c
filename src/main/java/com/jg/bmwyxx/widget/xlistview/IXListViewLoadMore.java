/*
 * Single-method callback: implementers act in onLoadMore, which takes and returns nothing.
 */
package com.jg.bmwyxx.widget.xlistview;

public interface IXListViewLoadMore {
    void onLoadMore();
}
