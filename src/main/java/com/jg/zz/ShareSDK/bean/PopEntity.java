/*
 * Immutable pair of an icon resource id and a display name for one share popup item, read by
 * PopGridViewAdapter to fill a cell.
 */
package com.jg.zz.ShareSDK.bean;

/**
 * 分享弹出窗的一项：图标与名称
 */
public class PopEntity {
	private int iconResId; // 图标资源 id
	private String name; // 平台名称

	public PopEntity(int iconResId, String name) {
		this.iconResId = iconResId;
		this.name = name;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getName() {
		return name;
	}
}
