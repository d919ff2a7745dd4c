package com.jg.zz.AdressBook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.zz.AdressBook.activity.ItemDetialActivity;
import com.jg.zz.AdressBook.handle.PinyinComparator;

import java.util.List;

/**
 * 按拼音排好序的通讯录，每组第一行显示字母；点击一行查看该联系人
 */
public class SortAdapter extends BaseAdapter {

	private final Context mContext;
	private List<UserInfo> list;

	public SortAdapter(Context context, List<UserInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	public void setList(List<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateListView(List<UserInfo> list) {
		setList(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 第一个以该字母开头的位置，没有时返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (PinyinComparator.getSortLetter(list.get(i).getTrueName()).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_adapter_item, null);
		}
		final UserInfo userInfo = list.get(position);
		String letter = PinyinComparator.getSortLetter(userInfo.getTrueName());
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		boolean first = position == getPositionForSection(letter.charAt(0));
		catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		catalog.setText(letter);
		((TextView) convertView.findViewById(R.id.title)).setText(userInfo.getTrueName());
		((TextView) convertView.findViewById(R.id.department)).setText(userInfo.getDepartmentName());
		convertView.findViewById(R.id.sort_item_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ItemDetialActivity.class);
				intent.putExtra("userInfo", userInfo);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
