/*
 * Provides image loading options: a default icon while loading, for empty URIs and on failure,
 * with memory and disk caching.
 */
package com.jg.bmwyxx.utils;

import com.jg.bmwyxx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片显示参数
 */
public class ImageLoderUtil {

	public static DisplayImageOptions getImageOptions() {
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 圆角头像
	 */
	public static DisplayImageOptions getRoundedImageOptions() {
		// cloneFrom copies the base options, so any change to the defaults carries over here, with
		// corners rounded to 10 px.
		return new DisplayImageOptions.Builder().cloneFrom(getImageOptions())
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}
}
