/*
 * Red rounded TextView that marks a target view. The target's parent must exist when the badge is
 * built, because the target is moved into a new FrameLayout there. The badge starts hidden, and
 * show and hide switch it on and off. When it has no text, onMeasure shrinks it to an 8 dp dot.
 */
package com.evnoren.android.app.mhqc.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** 目标控件右上角的红色数字徽标，文字为空时只显示红点 */
public class BadgeView extends TextView {

	/** 把目标控件放进一个FrameLayout（占据其原位置与布局参数），徽标叠在其右上角，初始隐藏 */
	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(10));
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(dip(5), 0, dip(5), 0);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/** 徽标距目标右边和上边的距离（dp） */
	public void setBadgeMargin(int horizontal, int vertical) {
		// Works only after the constructor has added the badge to the FrameLayout, which gave it
		// FrameLayout params; both margins are converted from dp.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.rightMargin = dip(horizontal);
		params.topMargin = dip(vertical);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Empty text gives a fixed 8 dp square, which the 10 dp corner radius rounds into a dot.
		if (length() == 0) {
			setMeasuredDimension(dip(8), dip(8));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private int dip(int dip) {
		// Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}
