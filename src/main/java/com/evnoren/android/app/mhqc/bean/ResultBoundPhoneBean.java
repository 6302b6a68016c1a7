/*
 * Holds only the message text returned after binding a phone number.
 */
package com.evnoren.android.app.mhqc.bean;

/** 绑定手机结果 */
public class ResultBoundPhoneBean {

	private String msg;

	public String getMsg() {
		return msg;
	}
}
