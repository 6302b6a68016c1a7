/*
 * Holds one level of areas, whether provinces, cities or districts, each an id and a name. The
 * bean and its Data are Serializable because the picker steps pass the whole result as an Intent
 * extra.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/** 省市区查询结果 */
public class ResultQueryAreaBean implements Serializable {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	/** 地区 */
	public static class Data implements Serializable {

		private String areaid;
		private String areaname;

		public String getAreaid() {
			return areaid;
		}

		public String getAreaname() {
			return areaname;
		}
	}
}
