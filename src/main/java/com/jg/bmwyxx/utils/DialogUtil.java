/*
 * Builds the delete-confirmation dialog from its layout without showing it.
 */
package com.jg.bmwyxx.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.jg.bmwyxx.R;

/**
 * 对话框
 */
public class DialogUtil {

	/**
	 * 删除确认框（未显示）：titleText 标题，dialog_prompt_content 提示，btn0 取消，btn1 确定；
	 * 按钮的点击由调用者设置
	 */
	public static Dialog getDeleteDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// The title feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete);
		return dialog;
	}
}
