/*
 * Converts dip to pixels by screen density, adding 0.5 to round: 3 dip at 1.5 gives 5.
 */
package com.evnoren.android.app.mhqc.util;

import android.content.Context;

/** 像素转换工具类 */
public class PixelFormatUtil {

	/** dip转px */
	public static int formatDipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
