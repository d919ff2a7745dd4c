/*
 * Wraps the InputMethodManager taken from an Activity to show or hide the soft keyboard for a
 * given EditText.
 */
package com.jg.zz.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏
 */
public class KeyboardHelper {

	private final InputMethodManager imm;

	public KeyboardHelper(Activity activity) {
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showKeyboard(EditText editText) {
		// SHOW_IMPLICIT is a soft request, and the system may ignore it if the EditText does not
		// have focus.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(EditText editText) {
		// Hiding uses the view's window token, so the EditText must be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
