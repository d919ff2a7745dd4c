/*
 * Static helpers that build intents for a result: one opens the picker with a "max" limit, the
 * other opens a preview of one photo. The preview launch reads the "photos" list from the given
 * bundle to resolve the tapped position to a path, and does nothing when that position holds no
 * photo.
 */
package com.jg.zz.MicroShare.photoselector.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jg.zz.MicroShare.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * 打开选图、预览页面
 */
public class CommonUtils {

	/** 预览页删除图片时返回的请求码，与 ShareCommentActivity 的 IMG_DELETE 相同 */
	public static final int REQUEST_PREVIEW = 3;

	/**
	 * 打开选图页面，最多可选 maxCount 张（extra "max"）
	 */
	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, int maxCount) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("max", maxCount);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 预览第 position 张图片：带上 bundle，另加 "path" 与 "index"，按请求码 3 打开，
	 * 预览页删除时返回 "index"
	 */
	@SuppressWarnings("unchecked")
	public static void launchActivity(Activity activity, Class<?> cls, Bundle bundle, int position) {
		// A null bundle or a missing "photos" entry leaves photos null, which the bounds check
		// below treats as nothing to open.
		ArrayList<PhotoModel> photos = bundle == null ? null
				: (ArrayList<PhotoModel>) bundle.getSerializable("photos");
		// 点的不是一张图片（如九宫格满时最后的空格）就不打开
		if (photos == null || position < 0 || position >= photos.size()) {
			return;
		}
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		intent.putExtra("path", photos.get(position).getOriginalPath());
		intent.putExtra("index", position);
		// The request code is always REQUEST_PREVIEW, not a caller's value, so the result must be
		// matched on that constant.
		activity.startActivityForResult(intent, REQUEST_PREVIEW);
	}
}
