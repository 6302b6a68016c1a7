/*
 * Pins down the parsing results that the app's callers rely on, for JsonUtil.parseOne,
 * Json2MapUtil.toMap and JsonUtil.parse.
 */
package com.evnoren.android.app.mhqc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** JsonUtil / Json2MapUtil 与调用方约定的解析规则 */
public class JsonUtilTest {

	/**
	 * The field name matches the JSON key exactly, so parse fills it from "BOOKID".
	 */
	public static class Book {
		String BOOKID;
	}

	private static final String JSON = "{\"code\":\"0000\",\"msg\":\"成功\",\"data\":3,"
			+ "\"list\":[{\"BOOKID\":\"1\"},{\"BOOKID\":\"2\"}]}";

	@Test
	public void parseOneReturnsUnquotedValueOrNull() {
		assertEquals("0000", JsonUtil.parseOne(JSON, "code"));
		assertEquals("3", JsonUtil.parseOne(JSON, "data"));
		// A missing key and text that is not JSON both give an empty string, not null.
		assertEquals("", JsonUtil.parseOne(JSON, "absent"));
		assertEquals("", JsonUtil.parseOne("not json", "code"));
	}

	@Test
	public void toMapKeepsJsonTextAndSplitPiecesParse() {
		Map map = Json2MapUtil.toMap(JSON);
		// toMap keeps each value as its JSON text, so a string value keeps its quotes.
		assertEquals("\"0000\"", map.get("code").toString());
		assertNull(map.get("absent"));
		String list = map.get("list").toString();
		// The list text is [{"BOOKID":"1"},{"BOOKID":"2"}]. substring drops the leading [{ and the
		// trailing ], and splitting on { gives "BOOKID":"1"}, and "BOOKID":"2"}. Prepending {
		// rebuilds each object, and parse must accept the first one with its trailing comma.
		String[] pieces = list.substring(2, list.length() - 1).split("\\{");
		assertTrue(pieces[0].endsWith("},"));
		assertEquals("1", JsonUtil.parse("{" + pieces[0], Book.class).BOOKID);
		assertEquals("2", JsonUtil.parse("{" + pieces[1], Book.class).BOOKID);
	}
}
