/*
 * A write-only request body for posting a share: callers fill it through the setters and the whole
 * object becomes the JSON the server receives. It has no getters because nothing reads it back.
 */
package com.jg.bmwyxx.model;

import java.util.List;

/**
 * 发表分享时提交的内容。整个对象由 Gson 转成 JSON 发给 AppAddProductShare，
 * 所以字段名就是服务器收到的键：sharetitle, sharecontent, productid, pictures, customerid, sid。
 */
public class ShareContent {

	private String sharetitle;
	private String sharecontent;
	/**
	 * All identifiers are sent as strings, even when they hold numbers.
	 */
	private String productid;
	/** 上传的图片，没有图片时为 null（Gson 不输出该键） */
	private List<UpLoadPicture> pictures;
	private String customerid;
	/**
	 * The session ID travels inside the JSON body with customerid, not as a separate SOAP
	 * parameter.
	 */
	private String sid;

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setPictures(List<UpLoadPicture> pictures) {
		this.pictures = pictures;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
