/*
 * Shows an author biography in a single text view, reading the text from the fragment argument
 * under the key content. The fragment must be created with an arguments bundle, because
 * getArguments is used without a null check.
 */
package com.jg.bmwyxx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jg.bmwyxx.R;

/**
 * 作者简介，参数 content 为简介文字
 */
public class AuthorIntroFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_author_intro, container, false);
		((TextView) view.findViewById(R.id.fragment_author_intro_content)).setText(getArguments().getString("content"));
		return view;
	}
}
