/*
 * Process-wide holder of like-state tables, created eagerly as one static instance. Callers
 * register a table for each tag with addShareHashTable and read it back with getShareHash, which
 * returns null for a tag never added. Adding under an existing tag replaces that tag's table.
 */
package com.jg.bmwyxx.model;

import com.jg.zz.MicroShare.ShareUpVoteEntity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 内存中的点赞状态表：键 "0" 为校内分享，"-1" 为校外分享，每张表以分享ID为键
 */
public class DataStore {

	private static final DataStore instance = new DataStore();
	private final Map<String, Hashtable<String, ShareUpVoteEntity>> shareHashTable = new HashMap<String, Hashtable<String, ShareUpVoteEntity>>();

	public static DataStore getInstance() {
		return instance;
	}

	public Map<String, Hashtable<String, ShareUpVoteEntity>> getShareHashTable() {
		return shareHashTable;
	}

	public void addShareHashTable(String tag, Hashtable<String, ShareUpVoteEntity> table) {
		shareHashTable.put(tag, table);
	}

	public Hashtable<String, ShareUpVoteEntity> getShareHash(String tag) {
		return shareHashTable.get(tag);
	}
}
