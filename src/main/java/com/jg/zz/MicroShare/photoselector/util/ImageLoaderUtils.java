/*
 * Initializes the shared ImageLoader singleton with the app configuration; later calls see
 * isInited and do nothing.
 */
package com.jg.zz.MicroShare.photoselector.util;

import android.content.Context;

import com.jg.zz.util.ImageLoaderConfigSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载器初始化
 */
public class ImageLoaderUtils {

	/**
	 * 还没初始化时才初始化（应用启动时通常已初始化）
	 */
	public static void initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// Prefers the application context so the loader does not keep an activity alive, and
			// falls back to the given context if it is null.
			Context app = context.getApplicationContext();
			imageLoader.init(ImageLoaderConfigSetting.fromContext(app != null ? app : context)
					.getImageLoaderConfiguration());
		}
	}
}
