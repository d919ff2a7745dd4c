/*
 * Concatenates text parts into one styled string, each part wrapped in its own TextAppearanceSpan.
 */
package com.jg.zz.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

/**
 * 把几段文字按各自的样式拼成一段
 */
public class ZZSpannableFactory {

	/**
	 * parts[i] 使用样式 styles[i]（TextAppearance）
	 */
	public static CharSequence createSpannableStringFromFactory(Context context, String[] parts, int[] styles) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The loop follows parts, so styles needs at least parts.length entries. A null part
		// becomes empty text with a zero-width span.
		for (int i = 0; i < parts.length; i++) {
			int start = builder.length();
			builder.append(parts[i] == null ? "" : parts[i]);
			// EXCLUSIVE_EXCLUSIVE keeps a span from growing over text appended after it, so the
			// boundaries between parts stay exact.
			builder.setSpan(new TextAppearanceSpan(context, styles[i]), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
