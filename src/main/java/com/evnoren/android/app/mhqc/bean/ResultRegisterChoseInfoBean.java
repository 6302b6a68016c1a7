/*
 * Holds the school and college list offered during registration, nested as data.list of College
 * unit code and name pairs. Every level is Serializable, so the result can be handed to another
 * screen as an Intent extra.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/** 注册 - 学校/学院列表结果 */
public class ResultRegisterChoseInfoBean implements Serializable {

	private Data data;

	public Data getData() {
		return data;
	}

	/** 学校/学院列表 */
	public static class Data implements Serializable {

		private List<College> list;

		public List<College> getList() {
			return list;
		}

		/** 学校/学院 */
		public static class College implements Serializable {

			private String UNITCODE;
			private String COLLEGENAME;

			public String getUNITCODE() {
				return UNITCODE;
			}

			public String getCOLLEGENAME() {
				return COLLEGENAME;
			}
		}
	}
}
