/*
 * Dialog without a title bar and with a transparent window background, whose content is whatever
 * layout resource the caller passes in. It adds no behavior beyond this setup.
 */
package com.evnoren.android.app.mhqc.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** 上传等耗时操作时显示的加载对话框 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layoutResId);
	}
}
