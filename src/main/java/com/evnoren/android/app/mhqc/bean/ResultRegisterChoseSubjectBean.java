/*
 * Holds the subject list offered during registration, nested as data.list of Subject id and name
 * pairs. Every level is Serializable, so the result can be handed to another screen as an Intent
 * extra.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/** 注册 - 专业列表结果 */
public class ResultRegisterChoseSubjectBean implements Serializable {

	private Data data;

	public Data getData() {
		return data;
	}

	/** 专业列表 */
	public static class Data implements Serializable {

		private List<Subject> list;

		public List<Subject> getList() {
			return list;
		}

		/** 专业 */
		public static class Subject implements Serializable {

			private String SUBJECTID;
			private String SUBJECTNAME;

			public String getSUBJECTID() {
				return SUBJECTID;
			}

			public String getSUBJECTNAME() {
				return SUBJECTNAME;
			}
		}
	}
}
