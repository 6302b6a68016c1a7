/*
 * Holds queried user information as a string-to-string map.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.Map;

/** 用户信息查询结果 */
public class ResultQueryUserInfoBean {

	private Map<String, String> data;

	public Map<String, String> getData() {
		return data;
	}
}
