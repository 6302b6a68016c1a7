/*
 * Builds an iOS-style alert entirely in code: a white rounded panel with a bold title, a message,
 * a divider and a row of two hidden buttons. builder must be called first, because it creates the
 * views and the Dialog that every setter and show use. A button appears only once its text and
 * listener are set. show draws the vertical divider only when both buttons are visible. A tap runs
 * the listener and then dismisses the dialog.
 */
package com.evnoren.android.app.mhqc.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 仿iOS风格的提示对话框：标题、内容、一个或两个按钮 */
public class IOSAlertDialog {

	private Context context;
	private float density;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private TextView btn_neg;
	private TextView btn_pos;
	private View img_line;

	public IOSAlertDialog(Context context) {
		this.context = context;
		// The density is cached once for the dp conversions.
		density = context.getResources().getDisplayMetrics().density;
	}

	/** 创建对话框视图 */
	public IOSAlertDialog builder() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		layout.setBackground(bg);
		txt_title = text(18, Color.BLACK);
		txt_title.setTypeface(Typeface.DEFAULT_BOLD);
		txt_title.setPadding(dp(15), dp(15), dp(15), 0);
		layout.addView(txt_title);
		txt_msg = text(16, 0xFF333333);
		txt_msg.setPadding(dp(15), dp(10), dp(15), dp(15));
		layout.addView(txt_msg);
		// A full-width line one pixel tall separates the message from the buttons.
		layout.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		LinearLayout buttons = new LinearLayout(context);
		btn_neg = button();
		img_line = line();
		btn_pos = button();
		// Both buttons have zero width and weight 1, so they split the row evenly; a GONE button
		// takes no space, leaving the other the whole row.
		buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, dp(45), 1));
		buttons.addView(img_line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, dp(45), 1));
		layout.addView(buttons);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded corners show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(layout, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public IOSAlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public IOSAlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public IOSAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public IOSAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public IOSAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	/** 只设置了一个按钮时该按钮占满整行 */
	public void show() {
		// The middle divider shows only between two visible buttons; with one button it is hidden.
		img_line.setVisibility(btn_neg.getVisibility() == View.VISIBLE && btn_pos.getVisibility() == View.VISIBLE
				? View.VISIBLE : View.GONE);
		dialog.show();
	}

	/** 点击按钮先执行监听再关闭对话框 */
	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	private TextView text(int sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private TextView button() {
		TextView btn = text(17, 0xFF037BFF);
		// Buttons start GONE and become visible only through setButton.
		btn.setVisibility(View.GONE);
		return btn;
	}

	private View line() {
		View line = new View(context);
		line.setBackgroundColor(0xFFC6C6C6);
		return line;
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dp * density + 0.5f);
	}
}
