/*
 * Wraps one shared Gson to read a typed object from the first JSON value in a string, or to read
 * one top-level field as plain text.
 */
package com.evnoren.android.app.mhqc.util;

import java.io.StringReader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

/** json解析工具类 */
public class JsonUtil {

	private static Gson gson = new Gson();

	/** 解析成对象，只读第一个json值，忽略其后的内容（如手工拆分数组时的结尾","） */
	public static <T> T parse(String json, Class<T> cls) {
		JsonReader reader = new JsonReader(new StringReader(json));
		// Lenient reading relaxes the JSON syntax the reader accepts, and reading from a reader
		// stops after one value.
		reader.setStrictness(Strictness.LENIENT);
		return gson.fromJson(reader, cls);
	}

	/** 取最外层某个键的值（字符串不带引号），没有该键、值为null或解析失败时返回"" */
	public static String parseOne(String json, String key) {
		try {
			JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
			if (value == null || value.isJsonNull()) {
				return "";
			}
			// Primitives lose their quotes ({"k":"v"} gives v, {"k":5} gives 5), while objects and
			// arrays come back as JSON text.
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
