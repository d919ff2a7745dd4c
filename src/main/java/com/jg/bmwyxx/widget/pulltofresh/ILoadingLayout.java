package com.jg.bmwyxx.widget.pulltofresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 定义了一个公共的封装layout的接口
 **/
public interface ILoadingLayout {

	/***
	 * 设置 下拉刷新标签
	 * @param pullLabel
	 */
    public void setPullLabel(CharSequence pullLabel);

    /***
     * 设置获取更新数据标签
     * @param refreshingLabel
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /***
     * 设置相对放开标签
     * @param releaseLabel
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /***
     * 设置文字最后更新标签
     * @param label
     */
    public void setLastUpdatedLabel(CharSequence label);

    /***
     * 设置loading动画
     * @param imageDrawable
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /***
     *设置文本类型face
     * @param tf
     */
    public void setTextTypeface(Typeface tf);
}
