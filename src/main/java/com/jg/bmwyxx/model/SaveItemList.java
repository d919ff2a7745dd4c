/*
 * Read-only description of one media item on a courseware page: its type, path, optional
 * thumbnail, placement and scale, and an encryption flag. X, Y, Width and Height use the same
 * design units as the owning page's size, and ScaleX and ScaleY are stored alongside them as
 * parsed.
 */
package com.jg.bmwyxx.model;

import java.io.Serializable;

/**
 * 课件页上的一个素材（视频或声音），字段名即 JSON 键。
 * 路径都相对课件目录；坐标和尺寸是课件设计时的数值。
 */
public class SaveItemList implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "Movie" 或 "Sound" */
	private String AssetType;
	private String AssetPath;
	/** 视频缩略图 */
	private String Thumbnails;
	private double X;
	private double Y;
	private double Width;
	private double Height;
	private double ScaleX;
	private double ScaleY;
	/** 素材是否加密，加密的素材先解密到 decry/ 下再播放 */
	private boolean IsDescPt;

	public String getAssetType() {
		return AssetType;
	}

	public String getAssetPath() {
		return AssetPath;
	}

	public String getThumbnails() {
		return Thumbnails;
	}

	public double getX() {
		return X;
	}

	public double getY() {
		return Y;
	}

	public double getWidth() {
		return Width;
	}

	public double getHeight() {
		return Height;
	}

	public double getScaleX() {
		return ScaleX;
	}

	public double getScaleY() {
		return ScaleY;
	}

	public boolean isDescPt() {
		return IsDescPt;
	}
}
