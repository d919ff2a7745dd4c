/*
 * Read-only image record in which the filled address field depends on the reply it came from. It
 * is serializable so that picture lists can be passed between screens.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;

/**
 * 图片：首页轮播图（PictureUrl），或分享里的图片（Picture 缩略图、DefaultPicture 大图）。
 * 字段名即 JSON 键。
 */
public class Pictrue implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器返回的错误 */
	private String Error;
	/** 轮播图地址 */
	private String PictureUrl;
	/** 缩略图地址 */
	private String Picture;
	/** 大图地址 */
	private String DefaultPicture;

	public String getError() {
		return Error;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public String getPicture() {
		return Picture;
	}

	public String getDefaultPicture() {
		return DefaultPicture;
	}
}
