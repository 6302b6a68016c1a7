/*
 * Holds help center entries, each a title and a path string. Neither type is Serializable, so they
 * cannot be put into an Intent extra as they are.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.List;

/** 帮助中心列表结果 */
public class ResultHelpCenterBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	/** 帮助条目 */
	public static class Data {

		private String title;
		private String path;

		public String getTitle() {
			return title;
		}

		public String getPath() {
			return path;
		}
	}
}
