/*
 * Reads the three text parts of a course package. The index comes from the package header as a
 * string, and content.json and tree.json come from the directory the package was released into.
 * The index and content parsers raise IOException when the text is unreadable or cannot be parsed.
 * The tree parser does too, but it returns null when tree.json is missing. The tree parser also
 * builds two lookup maps between reading position and page ID. All three share one Gson instance.
 */
package com.jg.bmwyxx.parse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.model.Index;
import com.jg.bmwyxx.model.SavePageInfo;
import com.jg.bmwyxx.model.TreeSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析课件包：开头的索引，以及释放到课件目录里的 content.json（各页）和 tree.json（目录）
 */
public class ParseUtils {

	/**
	 * Gson is thread-safe, so a single instance serves every call.
	 */
	private final Gson gson = new Gson();

	/**
	 * 解析索引。索引是 UTF-8 的 JSON 文本，其后用 NUL 填满 64 KiB，所以只取第一个 NUL 之前的部分。
	 *
	 * @throws IOException 索引不是合法的 JSON
	 */
	public Index parseIndex(String indexStr) throws IOException {
		// For the index {"a":1} followed by NUL bytes, end is 7 and json is {"a":1}; with no NUL,
		// the whole string is used.
		int end = indexStr.indexOf('\0');
		String json = end >= 0 ? indexStr.substring(0, end) : indexStr;
		Index index;
		try {
			// Gson returns null for empty text, for example when the header begins with a NUL, and
			// the check below reports that case.
			index = gson.fromJson(json.trim(), Index.class);
		} catch (JsonParseException e) {
			throw new IOException("课件索引无法解析", e);
		}
		// Turns a blank index into an error, so callers never receive a null Index.
		if (index == null) {
			throw new IOException("课件索引为空");
		}
		return index;
	}

	/**
	 * 读 basePath/content.json：课件的各页，按文件中的顺序
	 *
	 * @throws IOException 文件读不到或不是页的 JSON 数组
	 */
	public List<SavePageInfo> parseContent(String basePath) throws IOException {
		String json = readText(new File(basePath, "content.json"));
		List<SavePageInfo> pages;
		try {
			// The anonymous TypeToken subclass keeps the generic type List<SavePageInfo>, which a
			// plain Class object would lose.
			pages = gson.fromJson(json, new TypeToken<List<SavePageInfo>>() {
			}.getType());
		} catch (JsonParseException e) {
			throw new IOException("content.json 无法解析", e);
		}
		// An empty content.json parses to null and becomes an empty list, so callers can loop
		// without a null check.
		return pages == null ? new ArrayList<SavePageInfo>() : pages;
	}

	/**
	 * 读 basePath/tree.json（目录，按阅读顺序的 [{Title, PageId}]）。
	 *
	 * @return "treeList" → List&lt;TreeSource&gt;（目录各项）；
	 *         "treeChildren" → Map&lt;Integer,String&gt;（序号 0..n-1 → 页 ID）；
	 *         "sortMap" → Map&lt;String,Integer&gt;（页 ID → 序号，同一页出现多次时取第一次）；
	 *         没有 tree.json 时为 null
	 * @throws IOException 文件读不到或不是目录的 JSON 数组
	 */
	public Map<String, Object> parseTreeSource(String basePath) throws IOException {
		File file = new File(basePath, "tree.json");
		// A missing directory is not an error and is reported as null; only a file that is present
		// but unreadable or invalid throws.
		if (!file.exists()) {
			return null;
		}
		List<TreeSource> treeList;
		try {
			treeList = gson.fromJson(readText(file), new TypeToken<List<TreeSource>>() {
			}.getType());
		} catch (JsonParseException e) {
			throw new IOException("tree.json 无法解析", e);
		}
		if (treeList == null) {
			treeList = new ArrayList<TreeSource>();
		}
		Map<Integer, String> treeChildren = new HashMap<Integer, String>();
		Map<String, Integer> sortMap = new HashMap<String, Integer>();
		// For page IDs [p1, p2, p1], treeChildren becomes {0:p1, 1:p2, 2:p1} and sortMap becomes
		// {p1:0, p2:1}.
		for (int i = 0; i < treeList.size(); i++) {
			String pageId = treeList.get(i).getPageId();
			treeChildren.put(i, pageId);
			// Keeps the first position for a repeated page. A missing PageId is stored under the
			// null key, which HashMap allows.
			if (!sortMap.containsKey(pageId)) {
				sortMap.put(pageId, i);
			}
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("treeList", treeList);
		result.put("treeChildren", treeChildren);
		result.put("sortMap", sortMap);
		return result;
	}

	/**
	 * Reads the whole file into memory, so its size is limited by the heap.
	 */
	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decodes as UTF-8 whatever the platform's default charset is.
			String text = out.toString("UTF-8");
			// 去掉可能的 UTF-8 BOM
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} finally {
			// Closes the stream even when reading fails.
			in.close();
		}
	}
}
