/*
 * Sends every request of the app through one shared AsyncHttpClient. Both post forms first pass
 * the address through target, which can send all traffic to another server when a system property
 * is set.
 */
package com.evnoren.android.app.mhqc.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/** 网络请求工具类 */
public class HttpUtil {

	/** 每个请求用自己的上下文（建在共用的上下文之上），同时发出的请求不会互相取到对方的连接 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
			// The new BasicHttpContext takes the shared context as its parent. Values a request
			// stores stay in its own child context, while lookups still fall back to the shared
			// one.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					handler, context);
		}
	};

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
