package com.jg.bmwyxx.widget.pulltofresh.internal;

import android.view.View;

/**
 * Two entry points for the empty view: the public setEmptyView and an internal variant, each
 * taking the view to show.
 */
public interface EmptyViewMethodAccessor {

    /**
     * 调用的实现setEmptyView（View）的AdapterView / AdapterView
     * 
     * @param emptyView
     *            setEmptyView（View）的View
     */
    public void setEmptyView(View emptyView);

    /**
     *调用实现AdapterView / AdapterView setEmptyViewInternal（View）
     * 
     * @param emptyView
     *            setEmptyViewInternal（View）的View
     */
    public void setEmptyViewInternal(View emptyView);
}
