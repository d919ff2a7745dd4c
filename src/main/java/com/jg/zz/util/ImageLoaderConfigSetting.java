/*
 * Builds the Universal Image Loader configuration for a context: three loader threads, one cached
 * size per image in memory, and ImageLoderUtil's options as the display defaults. Instances can
 * only be made through fromContext.
 */
package com.jg.zz.util;

import android.content.Context;

import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器的配置
 */
public class ImageLoaderConfigSetting {

	private final Context context;

	private ImageLoaderConfigSetting(Context context) {
		this.context = context;
	}

	public static ImageLoaderConfigSetting fromContext(Context context) {
		return new ImageLoaderConfigSetting(context);
	}

	public ImageLoaderConfiguration getImageLoaderConfiguration() {
		return new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(ImageLoderUtil.getImageOptions()).build();
	}
}
