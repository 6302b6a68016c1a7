/*
 * Holds the class list offered during registration, nested as data.list of ClassInfo id and name
 * pairs. All three levels are Serializable, so the result can be handed to another screen as an
 * Intent extra.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/** 注册 - 班级列表结果 */
public class ResultRegisterChoseClassBean implements Serializable {

	private Data data;

	public Data getData() {
		return data;
	}

	/** 班级列表 */
	public static class Data implements Serializable {

		private List<ClassInfo> list;

		public List<ClassInfo> getList() {
			return list;
		}

		/** 班级 */
		public static class ClassInfo implements Serializable {

			private String CLASSID;
			private String CLASSNAME;

			public String getCLASSID() {
				return CLASSID;
			}

			public String getCLASSNAME() {
				return CLASSNAME;
			}
		}
	}
}
