// Stand-in for the app's backend server (every host and path of shared/api.md): JDK HttpServer, in-memory state from seed.json.
package com.evnoren.android.app.mhqc.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	public final Db db;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Random random = new Random();
	private final AtomicInteger busy = new AtomicInteger();
	private volatile long lastAnswer = System.currentTimeMillis();

	private StandInServer(int port) throws IOException {
		db = new Db(Path.of(System.getProperty("mhqc.seed", "stubs/server/seed.json")));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		AccountRoutes.register(s);
		ShopRoutes.register(s);
		s.http.start();
		return s;
	}

	public static void main(String[] a) throws IOException {
		System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void route(Route r, String... paths) {
		for (String p : paths) routes.put(p, r);
	}

	/** 为该手机号新发一个 6 位随机验证码 */
	String newSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		return code;
	}

	/** 该手机号最近收到的验证码 */
	public String smsCode(String phone) {
		return sms.get(phone);
	}

	/** 没有进行中的请求，且已有 ms 毫秒没有回答过（测试等请求都结束） */
	public boolean quietFor(long ms) {
		return busy.get() == 0 && System.currentTimeMillis() - lastAnswer >= ms;
	}

	private void handle(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			answer(ex);
		} finally {
			lastAnswer = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		Route r = routes.get(ex.getRequestURI().getPath());
		int status = 200;
		String type = "application/json; charset=UTF-8", text;
		try {
			if (r == null) {
				status = 404;
				text = "{\"code\":\"0404\",\"msg\":\"没有这个接口\"}";
			} else {
				Req q = new Req(ex, url());
				Object data = null;
				JsonObject body = new JsonObject();
				try {
					synchronized (db) {
						data = r.answer(q);
					}
					if (data instanceof JsonObject o && o.has("code")) body = o;
					else {
						body.addProperty("code", "0000");
						body.addProperty("msg", "成功");
						if (data != null) body.add("data", GSON.toJsonTree(data));
					}
				} catch (Fail f) {
					body.addProperty("code", "0001");
					body.addProperty("msg", f.getMessage());
				}
				if (data instanceof Html h) {
					type = "text/html; charset=UTF-8";
					text = h.text();
				} else text = GSON.toJson(body);
			}
		} catch (RuntimeException e) {
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			e.printStackTrace();
			status = 500;
			text = w.toString();
		}
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
