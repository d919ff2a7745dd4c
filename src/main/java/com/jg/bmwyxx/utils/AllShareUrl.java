package com.jg.bmwyxx.utils;

import com.jg.zz.WEBURL.ZZWebUrlStringFactory;

/**
 * 分享用的网页地址
 */
public class AllShareUrl {

	/**
	 * 资讯的公开网页地址：网页地址中的 www 换成企业名，再接 /appLogin/news/appwebnews/资讯id
	 * @param epsName 企业名
	 * @param newsId 资讯 id
	 * @return
	 */
	public static String getShareNewInfo(String epsName, int newsId) {
		String baseUrl = ZZWebUrlStringFactory.BaseInfo.BaseUrl;
		return baseUrl.replace("www", epsName) + "/" + ZZWebUrlStringFactory.BaseInfo.appLogin
				+ "/news/appwebnews/" + newsId;
	}
}
