/*
 * Shows a list of text entries, each with a button that toggles that entry's text between shown
 * and hidden. Every getView call inflates a new row and attaches a new click listener, so no view
 * or state passes from one row to another.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jg.bmwyxx.R;

import java.util.ArrayList;

public class DetailShareAdapter extends BaseAdapter {

	private ArrayList<String> lists;
	private LayoutInflater mInflate;

	public DetailShareAdapter(Context ctx, ArrayList<String> lists) {
		this.lists = lists;
		mInflate = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and every ID is 0, so callers must read entries from the list given
		// to the constructor rather than through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because the row is built fresh on every call, a row that scrolls away and back starts
		// again from the layout's initial visibility and button label.
		View view = mInflate.inflate(R.layout.item_detailshare, null);
		final TextView tv_content = (TextView) view
				.findViewById(R.id.fragment_share_tv_item_content);
		final Button btnFullText = (Button) view
				.findViewById(R.id.fragment_share_tv_holearticle);
		tv_content.setText(lists.get(position));
		btnFullText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A label ending in "全文" shows the content and switches to "收起". Any other label
				// hides the content again, so the layout's initial button text decides what the
				// first tap does.
				if (btnFullText.getText().toString().endsWith("全文")) {
					tv_content.setVisibility(View.VISIBLE);
					btnFullText.setText("收起");
				} else {
					tv_content.setVisibility(View.GONE);
					btnFullText.setText("全文");
				}
			}
		});
		return view;
	}
}
