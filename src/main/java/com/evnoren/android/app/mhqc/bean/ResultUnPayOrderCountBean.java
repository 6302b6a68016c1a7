/*
 * Holds the unpaid order count as a string, which callers parse themselves when they need a
 * number.
 */
package com.evnoren.android.app.mhqc.bean;

/** 待付款订单数量结果 */
public class ResultUnPayOrderCountBean {

	private String data;

	public String getData() {
		return data;
	}
}
