/*
 * Shows a dialog whose window content is the dialog_start layout, installed on each showDialog
 * call right after show(). The background view is looked up only then, so setBg does nothing
 * before the first showDialog.
 */
package com.bririlix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

import com.bririlix.R;

public class StartDialog {
	private LinearLayout dialogBg;
	private AlertDialog ad;// 定义一个弹出框对象
	private Context context;

	public StartDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
	}

	private void initDialog() {
		ad.show();// 显示弹出框
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_start);

		dialogBg = (LinearLayout) ad.findViewById(R.id.dialog_start_prompt_bg);
	}

	/**
	 * 设置背景资源
	 * 
	 * @param resId
	 */
	public void setBg(int resId) {
		if (dialogBg != null)
			dialogBg.setBackgroundResource(resId);
	}

	public void showDialog() {
		initDialog();
	}

	public void dismiss() {
		ad.dismiss();
	}

}
