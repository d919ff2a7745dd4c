/*
 * Thin wrappers around one shared Gson instance, which is thread-safe, so all callers can use it.
 * The parse methods turn any parse exception into a null return.
 */
package com.jg.zz.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * 解析为对象，失败返回 null
	 */
	public static <T> T getFromGson(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 按 type（如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()）解析为列表，失败返回 null
	 */
	@SuppressWarnings("rawtypes")
	public static List getListFromGson(String json, Type type) {
		// The result is unchecked: the caller's Type decides the element class, and a JSON literal
		// null also parses to null.
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}
}
