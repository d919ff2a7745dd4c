package com.jg.bmwyxx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件包开头 64 KiB 的索引：{"Files":[{"Name":..,"Length":..},...]}，
 * 文件内容按此顺序紧跟在索引之后
 */
public class Index {

	private List<IndexFile> Files;

	/** 索引里没有 Files 时为空表 */
	public List<IndexFile> getFiles() {
		if (Files == null) {
			Files = new ArrayList<IndexFile>();
		}
		return Files;
	}
}
