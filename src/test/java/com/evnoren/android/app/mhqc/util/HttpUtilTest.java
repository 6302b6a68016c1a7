/*
 * Checks HttpUtil.target with the mhqc.server property both unset and set.
 */
package com.evnoren.android.app.mhqc.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** 设置mhqc.server时请求改发到该服务器，保留路径和参数 */
public class HttpUtilTest {

	private static final String URL = "http://www.bookshop.example/mhapp/appLogin?userid=1&type=2";

	@After
	public void clear() {
		// The property is cleared after each test, so other tests are not redirected.
		System.clearProperty("mhqc.server");
	}

	@Test
	public void urlUnchangedWithoutServer() {
		assertEquals(URL, HttpUtil.target(URL));
	}

	@Test
	public void redirectKeepsPathAndQuery() {
		System.setProperty("mhqc.server", "http://127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080/mhapp/appLogin?userid=1&type=2", HttpUtil.target(URL));
		// An https address with a different path prefix is rewritten the same way: scheme, host
		// and port are replaced.
		assertEquals("http://127.0.0.1:8080/shopapp/appRefundType",
				HttpUtil.target("https://www.bookshop.example/shopapp/appRefundType"));
	}
}
