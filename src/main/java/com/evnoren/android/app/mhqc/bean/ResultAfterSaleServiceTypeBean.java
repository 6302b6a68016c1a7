/*
 * Holds the after-sales reason types as loosely typed key-value maps rather than a fixed class.
 */
package com.evnoren.android.app.mhqc.bean;

import java.util.HashMap;
import java.util.List;

/** 售后原因类型结果 */
public class ResultAfterSaleServiceTypeBean {

	private List<HashMap<String, Object>> data;

	public List<HashMap<String, Object>> getData() {
		return data;
	}
}
