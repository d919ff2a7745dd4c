/*
 * Read-only index entry parsed from the package header; Length is a long so that large files fit.
 */
package com.jg.bmwyxx.model;

/**
 * 课件包索引里的一个文件：文件名（相对课件目录）和字节数
 */
public class IndexFile {

	private String Name;
	private long Length;

	public String getName() {
		return Name;
	}

	public long getLength() {
		return Length;
	}
}
