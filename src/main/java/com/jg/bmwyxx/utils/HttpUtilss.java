/*
 * Passes SOAP calls straight to HttpUtil and runs background tasks on one shared pool of three
 * threads, so extra tasks wait in a queue.
 */
package com.jg.bmwyxx.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SOAP 调用，以及在后台线程池里执行请求
 */
public class HttpUtilss {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	public static String getSoap(String method, String paramName, String json) {
		return HttpUtil.getSoap(method, paramName, json);
	}

	/**
	 * 在后台线程执行
	 */
	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
