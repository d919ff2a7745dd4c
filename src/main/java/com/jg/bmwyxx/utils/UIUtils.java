package com.jg.bmwyxx.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 提示、加载框与键盘
 */
public class UIUtils {

	private static ProgressDialog loadingDialog;

	/**
	 * 显示提示，duration 为毫秒，2 秒以上用长提示
	 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载框，同一时间只有一个
	 */
	public static void showLoadingDialog(Context context, String title, String message, boolean cancelable) {
		closeLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setTitle(title);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	public static void hideSystemKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
