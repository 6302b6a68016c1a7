// Stand-in for the app's backend server: the account side (login, SMS codes, profile, school directory, messages, addresses, pages).
package com.evnoren.android.app.mhqc.stub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evnoren.android.app.mhqc.stub.Db.pick;

class AccountRoutes {
	/** 每页消息数 */
	static final int PAGE = 5;

	static void register(StandInServer s) {
		Db db = s.db;
		s.route(q -> {
			String name = q.need("username", "请输入用户名"), psw = q.need("password", "请输入密码");
			Map<String, String> u = db.rows("users").stream().filter(r -> name.equals(r.get("username")) || name.equals(r.get("telphone"))).findFirst().orElse(null);
			if (u == null || !psw.equals(u.get("password"))) throw new Fail("用户名或密码错误");
			u.put("phoneid", q.p("phoneid"));
			Map<String, String> d = new LinkedHashMap<>(Map.of("userid", u.get("id"), "usertype", u.get("type"), "unitcode", u.get("unitcode"), "unitname", name(db, "schools", "UNITCODE", u.get("unitcode"), "COLLEGENAME")));
			d.putAll(pick(u, "isvalid", "classid", "isBind"));
			return ok("登录成功", d);
		}, "/mhapp/appLogin");
		s.route(q -> {
			Map<String, String> u = user(db, q);
			Map<String, String> d = pick(u, "name", "number", "sex", "telphone", "email");
			d.put("pictureurl", q.base + (u.get("pictureurl").isEmpty() ? "/img/avatar.png" : u.get("pictureurl")));
			d.put("classname", name(db, "classes", "CLASSID", u.get("classid"), "CLASSNAME"));
			d.put("school", name(db, "schools", "UNITCODE", u.get("unitcode"), "COLLEGENAME"));
			d.put("college", name(db, "colleges", "UNITCODE", u.get("college"), "COLLEGENAME"));
			d.put("subjectname", name(db, "subjects", "SUBJECTID", u.get("subjectid"), "SUBJECTNAME"));
			return d;
		}, "/mhapp/appQryUserInfo");
		s.route(q -> {
			s.newSmsCode(phone(q.need("mobile", "请输入手机号")));
			return ok("验证码已发送", null);
		}, "/mhapp/appCode", "/app/appCode");
		s.route(q -> {
			code(s, q);
			return ok("验证成功", null);
		}, "/mhapp/appCheckCode", "/app/appCheckCode");
		s.route(q -> {
			Map<String, String> u = user(db, q);
			String m = phone(q.need("mobile", "请输入手机号"));
			if (db.one("users", "telphone", m) != null) throw new Fail("该手机号已被绑定");
			code(s, q);
			u.put("telphone", m);
			u.put("isBind", "0");
			return ok("绑定成功", null);
		}, "/mhapp/appBindMobile");
		s.route(q -> {
			String name = phone(q.need("username", "请输入手机号"));
			if (db.one("users", "username", name) != null || db.one("users", "telphone", name) != null) throw new Fail("该手机号已注册");
			Map<String, String> u = new LinkedHashMap<>(Map.of("username", name, "telphone", name, "password", q.need("password", "请输入密码"),
					"type", q.need("type", "请选择身份"), "name", q.need("name", "请输入姓名"), "isBind", "0", "isvalid", "1", "phoneid", ""));
			u.putAll(Map.of("sex", q.p("sex"), "number", q.need("studentid", "请输入学号/工号"), "email", q.p("mailbox"),
					"unitcode", q.need("school", "请选择学校"), "college", q.need("college", "请选择学院"), "subjectid", q.need("subjectid", "请选择专业"),
					"classid", "|1|".equals(q.p("type")) ? q.need("classid", "请选择班级") : ""));
			u = db.insert("users", u);
			u.put("pictureurl", q.files.contains("voucherfile1") ? "/upload/" + u.get("id") + ".jpg" : "");
			return ok("注册成功", null);
		}, "/app/appRegister");
		s.route(q -> {
			Map<String, String> u = user(db, q);
			if (!q.p("newmailbox").isEmpty()) u.put("email", q.p("newmailbox"));
			if (!q.p("newtelephone").isEmpty()) u.put("telphone", phone(q.p("newtelephone")));
			if (!q.p("newpassword").isEmpty()) u.put("password", q.p("newpassword"));
			if (q.files.contains("voucherfile1")) u.put("pictureurl", "/upload/" + u.get("id") + "-" + db.newId() + ".jpg");
			return ok("修改成功", null);
		}, "/mhapp/appUpdateUserInfo");
		s.route(q -> {
			code(s, q);
			Map<String, String> u = db.one("users", "telphone", q.p("mobile"));
			if (u == null) throw new Fail("该手机号未注册");
			u.put("password", q.need("password", "请输入新密码"));
			return ok("密码重置成功", null);
		}, "/mhapp/appResetPassword");
		s.route(q -> Map.of("list", q.p("unitcode").isEmpty() ? list(db.rows("schools"), "COLLEGENAME", "UNITCODE")
				: list(db.where("colleges", "school", q.p("unitcode")), "COLLEGENAME", "UNITCODE")), "/app/appSchooldata");
		s.route(q -> Map.of("list", list(db.where("subjects", "college", q.p("unitcode")), "SUBJECTNAME", "SUBJECTID")), "/app/appSubjectdata");
		s.route(q -> Map.of("list", list(db.where("classes", "subject", q.p("subjectid").isEmpty() ? q.p("unitcode") : q.p("subjectid")), "CLASSNAME", "CLASSID")), "/app/appClassdata");
		s.route(q -> {
			db.insert("feedback", Map.of("userid", user(db, q).get("id"), "type", q.need("type", "请选择反馈类型"), "content", q.need("content", "请输入反馈内容"), "phone", q.p("phone"), "createtime", Db.time(0)));
			return ok("提交成功，感谢您的反馈", null);
		}, "/app/appFeedback");
		s.route(q -> list(db.rows("help"), "title", "path"), "/mhapp/apphelp");
		s.route(q -> {
			Map<String, String> h = db.one("help", "id", q.p("id"));
			if (h == null) throw new Fail("没有这个帮助");
			return page(h.get("title"), h.get("content"));
		}, "/mhapp/appHelpDetail");
		s.route(q -> page("用户注册协议", "欢迎使用校园教材服务。注册即表示您同意如实填写个人信息、妥善保管账号密码，并遵守学校教材征订的有关规定。"), "/mhapp/appQryAbout");
		s.route(q -> {
			List<Map<String, String>> all = db.where("messages", "userid", user(db, q).get("id"));
			if (all.isEmpty()) return Map.of();
			int n = all.size(), pages = (n + PAGE - 1) / PAGE, p = Math.min(Math.max(1, num(q.p("page"))), pages);
			List<Map<String, String>> items = all.subList((p - 1) * PAGE, Math.min(n, p * PAGE)).stream().map(m -> {
				Map<String, String> i = pick(m, "USERNAME", "CREATETIME", "CONTENT", "STATUS");
				i.put("MESSAGEID", m.get("id"));
				i.put("PHOTOPATH", q.base + m.get("PHOTOPATH"));
				return i;
			}).toList();
			return Map.of("totalcount", "" + n, "page", "" + p, "pagecount", "" + items.size(), "totalpage", "" + pages, "list", items);
		}, "/mhapp/appMyMessage");
		s.route(q -> Map.of("notcount", "" + db.where("messages", "userid", user(db, q).get("id")).stream().filter(m -> !"1".equals(m.get("STATUS"))).count()), "/mhapp/appQryIdeaCount");
		s.route(q -> {
			Map<String, String> m = message(db, q);
			m.put("STATUS", "1");
			return page(m.get("USERNAME") + "的消息", m.get("CREATETIME") + "<br>" + m.get("CONTENT"));
		}, "/mhapp/appQryMessageDetail");
		s.route(q -> {
			db.rows("messages").remove(message(db, q));
			return ok("删除成功", null);
		}, "/mhapp/appDelMessage");
		s.route(q -> {
			Map<String, String> t = semester(db, q);
			if (t == null) throw new Fail("当前不在学期内");
			Map<String, String> d = pick(t, "semesterid", "semesterpartid", "semesterstarttime", "semesterendtime", "paystarttime", "payendtime",
					"paybegintime", "payclosetime", "collecttype", "paystatus", "studentrate", "earnestmoneyamount");
			d.putAll(Map.of("semestername", t.get("SEMESTERNAME"), "semesterid", t.get("SEMESTERID"), "nowtime", Db.time(0)));
			return d;
		}, "/mhapp/appQrySemesterInfo");
		s.route(q -> {
			if ("1".equals(q.p("isnow"))) {
				Map<String, String> t = semester(db, q);
				if (t == null) throw new Fail("当前不在学期内");
				return List.of(pick(t, "SEMESTERNAME", "SEMESTERID"));
			}
			String now = Db.time(0), unit = unit(db, q);
			return db.where("semesters", "unitcode", unit).stream().filter(t -> "3".equals(q.p("isnow")) || t.get("semesterendtime").compareTo(now) < 0)
					.map(t -> pick(t, "SEMESTERNAME", "SEMESTERID")).toList();
		}, "/mhapp/appQrySemsterList");
		s.route(q -> list(db.where("addresses", "userid", user(db, q).get("id")), "id", "receiver", "receivertel", "address", "isuse"), "/app/appUserAdress");
		s.route(q -> list(db.where("addresses", "userid", user(db, q).get("id")).stream().filter(a -> "1".equals(a.get("isuse"))).toList(),
				"id", "receiver", "receivertel", "address", "isuse"), "/mhapp/appUserAdress");
		s.route(q -> {
			address(db, q, null);
			return ok("添加成功", null);
		}, "/mhapp/appAddUserAdress");
		s.route(q -> {
			Map<String, String> a = db.one("addresses", "id", q.p("useradressid"));
			if (a == null) throw new Fail("地址不存在");
			address(db, q, a);
			return ok("修改成功", null);
		}, "/mhapp/appUpdateUserAdress");
		s.route(q -> {
			Map<String, String> a = db.one("addresses", "id", q.p("id"));
			if (a == null) throw new Fail("地址不存在");
			db.rows("addresses").remove(a);
			List<Map<String, String>> rest = db.where("addresses", "userid", a.get("userid"));
			if ("1".equals(a.get("isuse")) && !rest.isEmpty()) rest.get(0).put("isuse", "1");
			return ok("删除成功", null);
		}, "/app/appCanCelUserAdress");
		s.route(q -> list(db.rows("areas").stream().filter(a -> a.get("level").equals(q.p("type")) && ("1".equals(q.p("type")) || a.get("parent").equals(q.p("areaid")))).toList(),
				"areaid", "areaname"), "/mhapp/appQryArea");
		s.route(q -> {
			Map<String, String> n = notice(db, q);
			return n == null ? "" : n.get("title");
		}, "/mhapp/appGetNotice");
		s.route(q -> {
			Map<String, String> n = notice(db, q);
			return n == null ? page("公告", "暂无公告") : page(n.get("title"), n.get("content"));
		}, "/mhapp/appGetNoticeDetail");
	}

	/** 带提示语的成功应答 */
	static JsonObject ok(String msg, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "0000");
		o.addProperty("msg", msg);
		if (data != null) o.add("data", StandInServer.GSON.toJsonTree(data));
		return o;
	}

	static Html page(String title, String body) {
		return new Html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>");
	}

	static Map<String, String> user(Db db, Req q) throws Fail {
		Map<String, String> u = db.one("users", "id", q.need("userid", "请先登录"));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** 表中 key=value 那一行的名称列，没有时为 "" */
	static String name(Db db, String table, String key, String value, String col) {
		Map<String, String> r = db.one(table, key, value);
		return r == null ? "" : r.get(col);
	}

	static String phone(String m) throws Fail {
		if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		return m;
	}

	/** 校验该手机号最近收到的验证码 */
	static void code(StandInServer s, Req q) throws Fail {
		if (!q.need("code", "请输入验证码").equals(s.smsCode(q.need("mobile", "请输入手机号")))) throw new Fail("验证码错误");
	}

	static List<Map<String, String>> list(List<Map<String, String>> rows, String... keys) {
		return rows.stream().map(r -> pick(r, keys)).toList();
	}

	static int num(String v) {
		return v.matches("\\d+") ? Integer.parseInt(v) : 1;
	}

	static Map<String, String> message(Db db, Req q) throws Fail {
		Map<String, String> m = db.one("messages", "id", q.p("messageid"));
		if (m == null || !m.get("userid").equals(q.p("userid"))) throw new Fail("消息不存在");
		return m;
	}

	/** 请求的学校代码，没有时取用户所在学校 */
	static String unit(Db db, Req q) throws Fail {
		return q.p("unitcode").isEmpty() ? user(db, q).get("unitcode") : q.p("unitcode");
	}

	/** 本校当前学期（今天在其起止时间内），没有时为 null */
	static Map<String, String> semester(Db db, Req q) throws Fail {
		String now = Db.time(0);
		return db.where("semesters", "unitcode", unit(db, q)).stream()
				.filter(t -> t.get("semesterstarttime").compareTo(now) <= 0 && now.compareTo(t.get("semesterendtime")) <= 0).findFirst().orElse(null);
	}

	/** 新增（a 为 null）或修改收货地址；设为默认时取消本用户其他默认地址 */
	static void address(Db db, Req q, Map<String, String> a) throws Fail {
		Map<String, String> f = Map.of("receiver", q.need("receiver", "请输入收货人"), "receivertel", q.need("receivertel", "请输入联系电话"),
				"address", q.need("address", "请选择收货地址"));
		if (a == null) {
			String uid = user(db, q).get("id");
			a = db.insert("addresses", Map.of("userid", uid, "isuse", db.where("addresses", "userid", uid).isEmpty() ? "1" : "0"));
		}
		a.putAll(f);
		if ("1".equals(q.p("isuse"))) for (Map<String, String> r : db.where("addresses", "userid", a.get("userid"))) r.put("isuse", r == a ? "1" : "0");
		else if (!q.p("isuse").isEmpty()) a.put("isuse", "0");
	}

	/** 本校对该身份（type）的公告，没有时为 null */
	static Map<String, String> notice(Db db, Req q) throws Fail {
		String unit = unit(db, q);
		return db.where("notice", "type", q.p("type")).stream().filter(n -> n.get("unitcode").equals(unit)).findFirst().orElse(null);
	}
}
