/*
 * Holds the audit progress as a list of CheckNoteBean log entries.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.List;

/** 审核进度结果 */
public class ResultAuditScheduleBean {

	private List<CheckNoteBean> data;

	public List<CheckNoteBean> getData() {
		return data;
	}
}
