// Stand-in for the app's backend server: its whole in-memory state, tables of flat string records seeded from seed.json.
package com.evnoren.android.app.mhqc.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Db {
	public final Map<String, List<Map<String, String>>> tables;
	private long seq = 1000;

	/** 载入种子数据；形如 "now+3d" / "now-30d" 的值换成相对今天的时间 */
	Db(Path seed) throws IOException {
		tables = new Gson().fromJson(Files.readString(seed), new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() {}.getType());
		for (List<Map<String, String>> t : tables.values())
			for (Map<String, String> r : t)
				for (Map.Entry<String, String> e : r.entrySet()) {
					String v = e.getValue();
					if (v.matches("now[+-]\\d+d")) e.setValue(time(Long.parseLong(v.substring(3, v.length() - 1)) * 86400000L));
					if (e.getKey().equals("id") && v.matches("\\d+")) seq = Math.max(seq, Long.parseLong(v));
				}
	}

	/** 当前时间加 ms 毫秒，格式 yyyy-MM-dd HH:mm:ss */
	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + ms));
	}

	public List<Map<String, String>> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public Map<String, String> one(String table, String key, String value) {
		for (Map<String, String> r : rows(table)) if (value.equals(r.get(key))) return r;
		return null;
	}

	public List<Map<String, String>> where(String table, String key, String value) {
		return rows(table).stream().filter(r -> value.equals(r.get(key))).collect(Collectors.toList());
	}

	public Map<String, String> insert(String table, Map<String, String> row) {
		Map<String, String> r = new LinkedHashMap<>(row);
		r.putIfAbsent("id", newId());
		rows(table).add(r);
		return r;
	}

	public synchronized String newId() {
		return String.valueOf(++seq);
	}

	/** 只取记录的这些键（缺的为 ""），作扁平的列表项 */
	public static Map<String, String> pick(Map<String, String> r, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, r.getOrDefault(k, ""));
		return m;
	}
}
