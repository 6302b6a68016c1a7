/*
 * Decodes an image file in two passes: the first reads only the image size, and the second decodes
 * the pixels with a sample size taken from the ratio to the requested width and height.
 */
package com.evnoren.android.app.mhqc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 图片工具类 */
public class BitmapUtil {

	/** 按宽高缩小采样读取本地图片，宽高为0时按原图读取 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (w > 0 && h > 0) {
			// The larger ratio wins, with a floor of 1. For example, 4000x3000 into 800x600 gives
			// max(5, 5) = 5, and 1000x500 into 800x600 gives max(1, 0) = 1, which is full size.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / w, opts.outHeight / h));
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
