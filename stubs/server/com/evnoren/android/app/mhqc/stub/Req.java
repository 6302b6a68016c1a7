// Stand-in for the app's backend server: one request, its parameters (query, form, multipart) in UTF-8.
package com.evnoren.android.app.mhqc.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Req {
	public final String path, base;
	public final Map<String, String> p = new HashMap<>();
	/** 收到的文件分段名（如 voucherfile1） */
	public final List<String> files = new ArrayList<>();

	Req(HttpExchange ex, String url) throws IOException {
		path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		base = host == null ? url : "http://" + host;
		form(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : body.split(boundary)) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h), name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=")) files.add(name);
				else p.put(name, new String(part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1), UTF_8));
			}
		} else form(body);
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(new String(s.getBytes(ISO_8859_1), UTF_8), UTF_8);
	}

	/** 参数值，没有时为 "" */
	public String p(String key) {
		return p.getOrDefault(key, "");
	}

	/** 必填参数，为空时以 msg 拒绝 */
	public String need(String key, String msg) throws Fail {
		String v = p(key);
		if (v.isEmpty()) throw new Fail(msg);
		return v;
	}
}
