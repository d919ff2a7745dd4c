package com.jg.bmwyxx.parse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;

/**
 * 解析服务器返回的数据。
 * <p>
 * 课程详情（AppGetProductInfoTwoById）的回复是一个 JSON 对象：Book 的字段（键即字段名）加一个
 * "Chapters" 数组，数组元素是 Chapter 的字段（键即字段名），例如
 * <pre>
 * {"ProductId": "12", "ProductName": "...", "Author": "...", "PictureUrl": "...",
 *  "ProductShortContent": "...", "AuthorShortContent": "...", "Score": "4",
 *  "ReviewCount": "3", "ClickCount": "10", "IsSerialize": 0,
 *  "Chapters": [{"ChapterId": "c1", "ChapterType": "jgc", "FileSize": "1.2M", "Status": 0}]}
 * </pre>
 * 出错时回复 {"Error": "..."}。
 */
public class ServerDataParseUtils {

	/**
	 * 解析课程详情。
	 *
	 * @param json AppGetProductInfoTwoById 的回复
	 * @return 课程，章节的 bookId 设为该课程的 ProductId；回复不是 JSON 对象或没有 ProductId（如错误回复）时为 null
	 */
	public static Book parseBookDetails(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			if (!element.isJsonObject()) {
				return null;
			}
			Book book = new Gson().fromJson(element, Book.class);
			if (book == null || TextUtils.isEmpty(book.getProductId())) {
				return null;
			}
			if (book.getChapters() != null) {
				for (Chapter chapter : book.getChapters()) {
					if (chapter != null) {
						chapter.setBookId(book.getProductId());
					}
				}
			}
			return book;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
