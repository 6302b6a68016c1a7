/*
 * Read-only record of one textbook review: author name, text, creation time and rating, all kept
 * as strings and exposed only through getters.
 */
package com.evnoren.android.app.mhqc.bean;

/** 教材评价 */
public class CommentBean {

	private String USERNAME;
	private String CONTENT;
	private String CREATETIME;
	private String APPRAISE;

	public String getUSERNAME() {
		return USERNAME;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public String getCREATETIME() {
		return CREATETIME;
	}

	public String getAPPRAISE() {
		return APPRAISE;
	}
}
