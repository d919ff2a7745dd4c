/*
 * Holds one local image path chosen in the picker. It is Serializable so an ArrayList of these can
 * travel as an Intent extra.
 */
package com.jg.zz.MicroShare.photoselector.model;

import java.io.Serializable;

/**
 * 选中的一张本地图片
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片在本机的路径 */
	private String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
