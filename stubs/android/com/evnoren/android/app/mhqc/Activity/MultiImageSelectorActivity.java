package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 替身: 图片选择库 (me.nereo multi_image_selector, 此处无从获取) 与设备相册。
 * 不显示界面, 直接返回设备图片目录 (DIRECTORY_PICTURES) 中的图片路径 "select_result":
 * 最多 max_select_count 张, select_count_mode 为 0 (单选) 时一张; 没有图片时 RESULT_CANCELED。
 */
public class MultiImageSelectorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int max = getIntent().getIntExtra("select_count_mode", 1) == 0 ? 1 : getIntent().getIntExtra("max_select_count", 9);
		ArrayList<String> result = new ArrayList<>();
		// The library shows a grid of device images for the user to pick from; this returns the
		// first Pictures files by name without asking.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (result.size() < max && file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
					result.add(file.getAbsolutePath());
				}
			}
		}
		if (result.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
		}
		finish();
	}
}
