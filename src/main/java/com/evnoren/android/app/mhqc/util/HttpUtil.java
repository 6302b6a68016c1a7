package com.evnoren.android.app.mhqc.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** 网络请求工具类 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 带参数的post请求 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(target(url), params, handler);
	}

	/** 不带参数的post请求 */
	public static void post(String url, AsyncHttpResponseHandler handler) {
		client.post(target(url), handler);
	}

	/** 设置了系统属性mhqc.server时，保留地址的路径和参数，发往该服务器 */
	static String target(String url) {
		String server = System.getProperty("mhqc.server");
		if (server == null) {
			return url;
		}
		int i = url.indexOf('/', url.indexOf("://") + 3);
		return server + (i < 0 ? "" : url.substring(i));
	}
}
