/*
 * Holds the message list reply as an untyped string-to-object map.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.Map;

/** 我的消息列表结果 */
public class ResultMessageBean {

	private Map<String, Object> data;

	public Map<String, Object> getData() {
		return data;
	}
}
