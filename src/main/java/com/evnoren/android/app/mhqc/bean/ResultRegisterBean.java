/*
 * Holds only the message text returned by registration.
 */
package com.evnoren.android.app.mhqc.bean;

/** 注册结果 */
public class ResultRegisterBean {

	private String msg;

	public String getMsg() {
		return msg;
	}
}
