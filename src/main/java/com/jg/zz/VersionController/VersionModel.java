package com.jg.zz.VersionController;

/**
 * 版本信息，字段名即服务器返回的 JSON 键
 */
public class VersionModel {
	/**
	 * 版本号，由数字和点组成
	 */
	public String Version;
	/**
	 * 安装包下载地址
	 */
	public String URL;
}
