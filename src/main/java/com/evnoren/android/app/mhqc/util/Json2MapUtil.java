/*
 * Turns the top level of a JSON object into an ordered map from each key to its raw JSON value
 * text.
 */
package com.evnoren.android.app.mhqc.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** json转Map工具类 */
public class Json2MapUtil {

	/** 把json对象的每个键映射为其值的json文本（字符串保留引号） */
	public static Map toMap(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
			// Value text keeps its JSON form: {"a":"x","b":1} maps a to "x" with quotes and b to
			// 1.
			map.put(entry.getKey(), entry.getValue().toString());
		}
		return map;
	}
}
