package com.jg.bmwyxx.model;

/**
 * 随分享上传的一张图片（ShareContent 的 "pictures" 数组元素），字段名即 JSON 键
 */
public class UpLoadPicture {

	/** 文件名，带前导 "/"，如 "/x.jpg" */
	private String picturename;
	/** 图片内容（ImageUtils.getContent 的结果） */
	private String picture;

	public void setPicturename(String picturename) {
		this.picturename = picturename;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
