/*
 * Holds unread message counts as a string-to-string map.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.Map;

/** 未读消息数量结果 */
public class ResultUnReadNewsCountBean {

	private Map<String, String> data;

	public Map<String, String> getData() {
		return data;
	}
}
