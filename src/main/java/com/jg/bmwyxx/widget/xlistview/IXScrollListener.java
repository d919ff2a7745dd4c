/*
 * Single-method callback whose onXScrolling receives the View concerned and returns nothing.
 */
package com.jg.bmwyxx.widget.xlistview;

import android.view.View;

public interface IXScrollListener {
    void onXScrolling(View view);
}
