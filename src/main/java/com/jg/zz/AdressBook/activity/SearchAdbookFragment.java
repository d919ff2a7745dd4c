package com.jg.zz.AdressBook.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.zz.AdressBook.adapter.SortAdapter;
import com.jg.zz.AdressBook.interface_and_impl.SwitchFragmentControllerIntf;
import com.jg.zz.AdressBook.interface_and_impl.SwitchFragmentControllerIntf.FragmentName;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录界面内的联系人搜索
 */
public class SearchAdbookFragment extends Fragment {

	private SwitchFragmentControllerIntf switchFragmentController;
	private List<UserInfo> data = new ArrayList<UserInfo>();
	private SortAdapter adapter;
	private EditText searchEdit;

	public void setSwitchFragmentController(SwitchFragmentControllerIntf controller) {
		this.switchFragmentController = controller;
	}

	@SuppressWarnings("unchecked")
	public void updateList(List list) {
		data = list;
		if (adapter != null) {
			search();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_adbook_fragment, container, false);
		adapter = new SortAdapter(getActivity(), new ArrayList<UserInfo>());
		((ListView) view.findViewById(R.id.search_result_listview)).setAdapter(adapter);
		searchEdit = (EditText) view.findViewById(R.id.fragment_search_edit_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search();
			}

			public void afterTextChanged(Editable s) {
			}
		});
		view.findViewById(R.id.search_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragmentController.switchFragment(FragmentName.SearchAdBookFragment, FragmentName.AdBookFragment);
			}
		});
		return view;
	}

	private void search() {
		String text = searchEdit.getText().toString().toLowerCase();
		List<UserInfo> result = new ArrayList<UserInfo>();
		for (UserInfo userInfo : data) {
			if (userInfo.getSearchCondition() != null && userInfo.getSearchCondition().contains(text)) {
				result.add(userInfo);
			}
		}
		adapter.updateListView(result);
	}
}
