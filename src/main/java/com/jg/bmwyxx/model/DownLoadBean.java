/*
 * Shared download queue, reached through a lazily created singleton whose synchronized getInstance
 * stops two threads from creating separate queues. The waiting list is copy-on-write so it can be
 * iterated while another thread changes it, and the current chapter is volatile so every thread
 * reads the latest value.
 */
package com.jg.bmwyxx.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载队列：等待下载的章节和正在下载的章节（全应用一份）
 */
public class DownLoadBean {

	private static DownLoadBean instance;
	/** 等待下载的章节，按加入的先后 */
	private final List<Chapter> chapters = new CopyOnWriteArrayList<Chapter>();
	/** 正在下载的章节，没有时为 null */
	private volatile Chapter currentDownLoadChapter;

	private DownLoadBean() {
	}

	public static synchronized DownLoadBean getInstance() {
		if (instance == null) {
			instance = new DownLoadBean();
		}
		return instance;
	}

	/**
	 * 等待下载的章节（队列本身，可在别的线程改动时遍历）
	 */
	public List<Chapter> getChapters() {
		return chapters;
	}

	public void addChapters(Chapter chapter) {
		chapters.add(chapter);
	}

	/**
	 * Removes every waiting entry with this ID. The loop walks a copy-on-write snapshot, so
	 * calling remove inside it does not throw ConcurrentModificationException.
	 */
	public void removeChapters(String chapterId) {
		for (Chapter chapter : chapters) {
			if (chapterId.equals(chapter.getChapterId())) {
				chapters.remove(chapter);
			}
		}
	}

	public Chapter getCurrentDownLoadChapter() {
		return currentDownLoadChapter;
	}

	public void setCurrentDownLoadChapter(Chapter chapter) {
		this.currentDownLoadChapter = chapter;
	}
}
