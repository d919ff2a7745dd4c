package com.jg.bmwyxx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 把时间文字从一种格式转成另一种，例如 "2015/03/20 09:30:00 PM" → "2015-03-20 21:30"；无法解析时原样返回
	 */
	public static String getStrToFormat(String src, String inPattern, String outPattern) {
		if (src == null) {
			return "";
		}
		try {
			return new SimpleDateFormat(outPattern, Locale.US).format(new SimpleDateFormat(inPattern, Locale.US).parse(src));
		} catch (ParseException e) {
			return src;
		}
	}
}
