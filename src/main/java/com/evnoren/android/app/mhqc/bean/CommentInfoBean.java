/*
 * Holds the review list's total page count, kept as a string.
 */
package com.evnoren.android.app.mhqc.bean;

/** 教材评价分页信息 */
public class CommentInfoBean {

	private String totalpage;

	public String getTotalpage() {
		return totalpage;
	}
}
