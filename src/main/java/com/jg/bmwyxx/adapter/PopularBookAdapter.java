/*
 * Shows course rows using the layout and binding of the search-result adapter it extends, then
 * hides the result-count view on every row because a plain course list has no total to show.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Book;

import java.util.List;

/**
 * 课程列表：与搜索结果的行相同（封面、名称、作者、点击数、评论数、星级），但没有"共N条"
 */
public class PopularBookAdapter extends BookSearchResultAdapter {

	public PopularBookAdapter(Context c) {
		super(c);
	}

	public PopularBookAdapter(Context c, List<Book> books) {
		super(c, books);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.findViewById(R.id.search_result_size).setVisibility(View.GONE);
		return row;
	}
}
