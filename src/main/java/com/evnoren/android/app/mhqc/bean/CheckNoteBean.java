/*
 * Read-only record of one audit log entry: who acted, at which node and when, with getters only
 * and nothing that sets the fields.
 */
package com.evnoren.android.app.mhqc.bean;

/** 审核日志 */
public class CheckNoteBean {

	private String USERNAME;
	private String NODENAME;
	private String CREATETIME;

	public String getUSERNAME() {
		return USERNAME;
	}

	public String getNODENAME() {
		return NODENAME;
	}

	public String getCREATETIME() {
		return CREATETIME;
	}
}
