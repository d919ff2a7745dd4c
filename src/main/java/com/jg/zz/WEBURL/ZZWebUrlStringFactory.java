/*
 * Constant server endpoints and page names. BaseInfo reads the bmwyxx.server system property once,
 * when the class is first loaded, and the other URLs are derived from it.
 */
package com.jg.zz.WEBURL;

/**
 * 服务器地址与网页名
 */
public class ZZWebUrlStringFactory {

	/**
	 * The derived URLs are fixed at class load: SoapUrl is ServerUrl plus /Service.asmx, so
	 * setting the property later has no effect.
	 */
	public static class BaseInfo {
		/**
		 * 服务器地址，由系统属性 bmwyxx.server 设定，默认为本机
		 */
		public static final String ServerUrl = System.getProperty("bmwyxx.server", "http://localhost:8090");
		/**
		 * SOAP 服务地址
		 */
		public static final String SoapUrl = ServerUrl + "/Service.asmx";
		/**
		 * 网页地址，其中的 www 换成企业名
		 */
		public static final String BaseUrl = ServerUrl + "/www";
		public static final String appLogin = "appLogin";
		public static final String appLoginpreview = "appLoginpreview";
		public static final String apploginstudy = "apploginstudy";
		public static final String apploginreport = "apploginreport";
		/**
		 * 客户端系统类型
		 */
		public static final String OSType = "android";
	}
}
