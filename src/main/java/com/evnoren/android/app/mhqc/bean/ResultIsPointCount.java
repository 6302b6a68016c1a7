/*
 * Holds designated-textbook count figures as a string-to-string map.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.Map;

/** 指定教材数量统计结果 */
public class ResultIsPointCount {

	private Map<String, String> data;

	public Map<String, String> getData() {
		return data;
	}
}
