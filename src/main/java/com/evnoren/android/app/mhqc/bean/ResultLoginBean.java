/*
 * Holds the login reply: a message plus the logged-in user's data. Data carries the user id, user
 * type, validity, class, unit code, unit name and binding flag. All of these are strings with
 * getters only and no setters.
 */
package com.evnoren.android.app.mhqc.bean;

/** 登录结果 */
public class ResultLoginBean {

	private String msg;
	private Data data;

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	/** 登录用户信息 */
	public static class Data {

		private String userid;
		private String usertype;
		private String isvalid;
		private String classid;
		private String unitcode;
		private String unitname;
		private String isBind;

		public String getUserid() {
			return userid;
		}

		public String getUsertype() {
			return usertype;
		}

		public String getIsvalid() {
			return isvalid;
		}

		public String getClassid() {
			return classid;
		}

		public String getUnitcode() {
			return unitcode;
		}

		public String getUnitname() {
			return unitname;
		}

		public String getIsBind() {
			return isBind;
		}
	}
}
