// Stand-in for the app's backend server: the shop side (cart, orders, after-sale, catalogue, favourites, comments, teachers' textbooks).
package com.evnoren.android.app.mhqc.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.evnoren.android.app.mhqc.stub.AccountRoutes.name;
import static com.evnoren.android.app.mhqc.stub.AccountRoutes.num;
import static com.evnoren.android.app.mhqc.stub.AccountRoutes.ok;
import static com.evnoren.android.app.mhqc.stub.AccountRoutes.semester;
import static com.evnoren.android.app.mhqc.stub.AccountRoutes.unit;
import static com.evnoren.android.app.mhqc.stub.AccountRoutes.user;
import static com.evnoren.android.app.mhqc.stub.Db.pick;

class ShopRoutes {
	/** 搜索、收藏、评价每页条数 */
	static final int PAGE = 10;
	static final String[] BOOK = {"BOOKNAME", "PRICE", "AUTHOR", "PUBLISHEDDATE", "PUBLISHING", "ISBN", "AWARD", "SUBJECTAPP", "DIRECTORY", "INTRODUCTION"};
	static final String DEPOSIT = "待付定金";
	/** 已付款的订单状态 */
	static final List<String> PAID = List.of("1", "2", "3", "9");

	static void register(StandInServer s) {
		Db db = s.db;
		// 购物车
		s.route(q -> "" + db.where("carts", "userid", user(db, q).get("id")).size(), "/mhapp/appQryShoppingCartCount");
		s.route(q -> "" + db.where("orders", "userid", user(db, q).get("id")).stream().filter(o -> "0".equals(o.get("status"))).count(), "/mhapp/appQryToBePaidCount");
		s.route(q -> {
			Map<String, String> u = user(db, q), t = semester(db, q);
			String type = q.p("producttype").equals("1") ? "1" : "2";
			List<Map<String, String>> items = new ArrayList<>();
			for (Map<String, String> c : db.where("carts", "userid", u.get("id"))) {
				if (!type.equals(c.get("PRODUCTTYPE"))) continue;
				Map<String, String> m = book(db, q, db.one("books", "id", c.get("bookid")));
				m.putAll(pick(c, "PRODUCTID", "PRODUCTTYPE", "PRODUCTNUM"));
				Map<String, String> cb = db.one("coursebooks", "id", c.get("coursebookid"));
				m.putAll(Map.of("SHOPINGCARID", c.get("id"), "COURSEBOOKID", c.get("coursebookid"), "STUDENTRATE", rate(t), "EARNESTMONEYAMOUNT", earnest(t),
						"SUBJECTNAME", name(db, "subjects", "SUBJECTID", u.get("subjectid"), "SUBJECTNAME"),
						"COURSENAME", cb == null ? "" : name(db, "courses", "id", cb.get("course"), "COURSENAME")));
				items.add(m);
			}
			return items.isEmpty() ? "" : Map.of("1".equals(type) ? "classbooklist" : "booklist", items);
		}, "/mhapp/appQryShoppingCart");
		s.route(q -> {
			JsonObject o = new JsonObject();
			try {
				Map<String, String> u = user(db, q);
				if ("0".equals(u.get("isvalid"))) throw new Fail("您暂无购书权限");
				String type = q.need("type", "请选择教材");
				for (String info : toks(q.need("infos", "请选择教材"))) {
					String[] f = info.split("-");
					Map<String, String> cb = "2".equals(type) ? db.one("coursebooks", "id", f[0]) : null, b = db.one("books", "id", cb == null ? f[0] : cb.get("bookid"));
					if (b == null || "2".equals(type) && (cb == null || !"2".equals(cb.get("ISSTATUS")))) throw new Fail("该教材暂不可购买");
					String pt = "2".equals(type) ? "1" : "2", n = f.length > 1 && f[1].matches("[1-9]\\d*") ? f[1] : "1";
					Map<String, String> c = db.where("carts", "userid", u.get("id")).stream().filter(r -> pt.equals(r.get("PRODUCTTYPE")) && f[0].equals(r.get("PRODUCTID"))).findFirst().orElse(null);
					if (c != null) c.put("PRODUCTNUM", "" + (Integer.parseInt(c.get("PRODUCTNUM")) + Integer.parseInt(n)));
					else db.insert("carts", Map.of("userid", u.get("id"), "PRODUCTTYPE", pt, "PRODUCTID", f[0], "PRODUCTNUM", n, "bookid", b.get("id"), "coursebookid", cb == null ? "" : cb.get("id")));
				}
				o = ok("加入购物车成功", "");
				o.addProperty("status", "true");
			} catch (Fail f) {
				o.addProperty("code", "0001");
				o.addProperty("msg", f.getMessage());
				o.addProperty("status", "false");
			}
			return o;
		}, "/mhapp/appShoppingCart");
		s.route(q -> {
			for (String info : toks(q.need("infos", "请选择教材"))) {
				String[] f = info.split("-");
				Map<String, String> c = db.one("carts", "id", f[0]);
				if (c == null || f.length < 2 || !f[1].matches("[1-9]\\d*")) throw new Fail("数量格式不正确");
				c.put("PRODUCTNUM", f[1]);
			}
			return ok("修改成功", null);
		}, "/mhapp/appUpdateCount");
		s.route(q -> {
			List<String> ids = toks(q.need("shopingcarids", "请选择要删除的教材"));
			db.rows("carts").removeIf(c -> ids.contains(c.get("id")));
			return ok("删除成功", null);
		}, "/mhapp/appDeleteShoping");
		s.route(q -> {
			String uid = user(db, q).get("id");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)-.*?-\\d+(?=,\\d+-|$)").matcher(q.need("infos", "请选择教材"));
			while (m.find()) {
				if (db.one("books", "id", m.group(1)) == null) throw new Fail("教材不存在");
				favourite(db, uid, m.group(1));
			}
			return ok("收藏成功", null);
		}, "/mhapp/appBatchCollectionBook");
		// 下单、订单
		s.route(q -> {
			Map<String, String> t = term(db, q);
			double pay = 0;
			for (JsonObject i : json(q.need("coursebooks", "请选择教材"), "教材信息格式错误")) pay += DEPOSIT.equals(t.get("paystatus")) ? dbl(earnest(t)) * count(i) : price(t, product(db, i)) * count(i);
			return Map.of("pay", money(pay), "paystatus", DEPOSIT.equals(t.get("paystatus")) ? "应付定金" : "应付全款");
		}, "/mhapp/appUserOrderPay");
		s.route(q -> {
			Map<String, String> u = user(db, q), t = term(db, q);
			List<JsonObject> items = json(q.need("coursebooks", "请选择教材"), "教材信息格式错误");
			if (items.isEmpty()) throw new Fail("请选择教材");
			String code = "D" + Db.time(0).replaceAll("\\D", "") + db.newId();
			double total = 0, dep = 0;
			for (JsonObject i : items) {
				Map<String, String> b = product(db, i);
				int n = count(i);
				double p = price(t, b), e = dbl(earnest(t)) * n;
				total += p * n;
				dep += e;
				db.insert("orderitems", Map.of("ordercode", code, "productid", b.get("id"), "productname", b.get("BOOKNAME"), "productnum", "" + n,
						"productpice", money(p), "orderearnestaccount", money(e), "applystatus", "-1", "auditstatus", "-1", "proapplystatus", ""));
				db.rows("carts").remove(db.one("carts", "id", str(i, "shopingcarid")));
			}
			boolean deposit = DEPOSIT.equals(t.get("paystatus"));
			db.insert("orders", Map.of("ordercode", code, "userid", u.get("id"), "semester", t.get("SEMESTERID"), "createtime", Db.time(0), "status", "0",
					"orderstatus", deposit ? DEPOSIT : "未付款", "totalmoney", money(total), "havepay", "0.00", "orderearnestaccount", money(dep), "orderreceiveinfo", q.p("orderreceiveinfo")));
			return Map.of("ordercode", code, "pay", new BigDecimal(money(deposit ? dep : total)));
		}, "/mhapp/appUserOrder");
		s.route(q -> {
			Map<String, String> o = db.one("orders", "ordercode", q.p("ordercode"));
			if (o == null) throw new Fail("订单不存在");
			if (!"0".equals(o.get("status"))) throw new Fail("该订单不能取消");
			o.put("status", "-1");
			o.put("orderstatus", "已取消");
			return ok("取消订单成功", null);
		}, "/mhapp/appCancelOrder");
		s.route(q -> orders(db, q, o -> (q.p("orderstatus").isEmpty() || q.p("orderstatus").equals(o.get("status"))) && (q.p("semesterid").isEmpty() || q.p("semesterid").equals(o.get("semester")))), "/mhapp/appQryMyOrder");
		s.route(q -> orders(db, q, o -> "0".equals(o.get("status"))), "/mhapp/appQryToBePaid");
		// 售后
		s.route(q -> AccountRoutes.list(db.rows("refundtypes"), "reason", "type"), "/shopapp/appRefundType");
		s.route(q -> {
			Map<String, String> u = user(db, q), o = db.one("orders", "ordercode", q.need("ordercode", "订单不存在"));
			if (o == null || !o.get("userid").equals(u.get("id"))) throw new Fail("订单不存在");
			if (!PAID.contains(o.get("status"))) throw new Fail("该订单未付款，不能申请售后");
			Map<String, String> i = db.where("orderitems", "ordercode", o.get("ordercode")).stream().filter(r -> r.get("productid").equals(q.p("productid"))).findFirst().orElseThrow(() -> new Fail("订单中没有该教材"));
			if (!"-1".equals(i.get("applystatus"))) throw new Fail("该教材已申请过售后");
			Map<String, String> rt = db.one("refundtypes", "type", q.need("reasontype", "请选择售后原因"));
			if (rt == null) throw new Fail("请选择售后原因");
			String reason = "-1".equals(rt.get("type")) ? q.need("reason", "请填写问题描述") : rt.get("reason"), n = q.p("productcount");
			if (!n.matches("[1-9]\\d*") || Integer.parseInt(n) > Integer.parseInt(i.get("productnum"))) throw new Fail("售后数量不正确");
			db.insert("refunds", Map.of("userid", u.get("id"), "ordercode", o.get("ordercode"), "productid", i.get("productid"), "productcount", n, "reasontype", rt.get("type"),
					"reason", reason, "photos", "" + q.files.size(), "unitcode", q.p("unitcode"), "status", "0", "createtime", Db.time(0)));
			i.put("applystatus", "1");
			i.put("auditstatus", "0");
			return ok("售后申请已提交，请等待审核", null);
		}, "/shopapp/appRefund");
		s.route(q -> db.where("orders", "userid", user(db, q).get("id")).stream().filter(o -> PAID.contains(o.get("status")))
				.map(o -> Map.of("ordercode", o.get("ordercode"), "list", items(db, q, o))).toList(), "/shopapp/appRefundOrder");
		// 教材、评价、收藏
		s.route(q -> {
			List<Map<String, String>> items = new ArrayList<>();
			for (Map<String, String> c : classCourses(db, q, q.p("classid").isEmpty() ? user(db, q).get("classid") : q.p("classid"))) {
				if ("2".equals(c.get("needtype")) || !q.p("coursetype").isEmpty() && !q.p("coursetype").equals(c.get("COURSETYPE"))) continue;
				List<Map<String, String>> cbs = db.where("coursebooks", "course", c.get("id"));
				if (cbs.isEmpty()) {
					Map<String, String> m = pick(Map.of(), BOOK);
					m.putAll(Map.of("BOOKID", "", "ICON", "", "FAVOURITEID", "-1", "COURSEBOOKID", "", "ISSTATUS", "-1"));
					cbs = List.of(m);
				}
				for (Map<String, String> cb : cbs) {
					Map<String, String> m = cb.containsKey("course") ? book(db, q, db.one("books", "id", cb.get("bookid"))) : cb;
					m.putAll(Map.of("COURSEBOOKID", cb.get("id") == null ? "" : cb.get("id"), "ISSTATUS", cb.get("ISSTATUS"), "COURSENAME", c.get("COURSENAME"), "COURSETYPE", c.get("COURSETYPE")));
					items.add(m);
				}
			}
			return items.isEmpty() ? "" : Map.of("list", items);
		}, "/mhapp/appQryCourseBook");
		s.route(q -> {
			String key = q.p("key"), code = q.p("subjectcode"), unit = "1".equals(q.p("type")) ? unit(db, q) : "";
			return paged(db.rows("books").stream().filter(b -> (unit.isEmpty() || unit.equals(b.get("unitcode"))) && in(db, b, code)
					&& String.join("|", b.get("BOOKNAME"), b.get("AUTHOR"), b.get("ISBN"), b.get("PUBLISHING")).contains(key)).map(b -> book(db, q, b)).toList(), q);
		}, "/mhapp/appSearchBook");
		s.route(q -> {
			if ("00000002".equals(q.p("type"))) return db.rows("schools").stream().map(u -> cat(db, u.get("UNITCODE"), u.get("COLLEGENAME"))).toList();
			if (!"00000001".equals(q.p("type"))) throw new Fail("分类类型错误");
			List<Map<String, Object>> l = new ArrayList<>(List.of(cat(db, "", "全部")));
			for (Map<String, String> c : db.where("categories", "parent", "")) {
				Map<String, Object> m = cat(db, c.get("booktypecode"), c.get("booktypename"));
				m.put("listtwo", db.where("categories", "parent", c.get("booktypecode")).stream().map(d -> cat(db, d.get("booktypecode"), d.get("booktypename"))).toList());
				l.add(m);
			}
			return l;
		}, "/mhapp/appBookBy");
		s.route(q -> {
			Map<String, String> b = db.one("books", "id", q.p("bookid"));
			if (b != null) return book(db, q, b);
			JsonObject o = ok("", "");
			o.addProperty("code", "0001");
			o.addProperty("msg", "该教材不存在");
			return o;
		}, "/mhapp/appSelectBookDetail");
		s.route(q -> {
			List<Map<String, String>> all = db.where("comments", "bookid", q.p("bookid"));
			int size = q.p("pagerow").isEmpty() ? PAGE : Math.max(1, num(q.p("pagerow"))), pages = Math.max(1, (all.size() + size - 1) / size), p = Math.min(Math.max(1, num(q.p("page"))), pages);
			List<Map<String, String>> l = new ArrayList<>(all);
			java.util.Collections.reverse(l);
			return Map.of("totalcount", "" + all.size(), "totalpage", "" + pages,
					"list", l.subList(Math.min(l.size(), (p - 1) * size), Math.min(l.size(), p * size)).stream().map(c -> pick(c, "USERNAME", "CREATETIME", "CONTENT", "APPRAISE")).toList());
		}, "/mhapp/appQryCommentList");
		s.route(q -> {
			Map<String, String> u = user(db, q);
			if (db.one("books", "id", q.p("bookid")) == null) throw new Fail("该教材不存在");
			String a = q.p("appraise");
			db.insert("comments", Map.of("bookid", q.p("bookid"), "userid", u.get("id"), "USERNAME", u.get("name"), "CONTENT", q.need("content", "请输入评价内容"),
					"APPRAISE", a.matches("[0-5]") ? a : "5", "CREATETIME", Db.time(0)));
			return ok("评价成功", null);
		}, "/mhapp/appBookComment");
		s.route(q -> {
			String uid = user(db, q).get("id");
			if (db.one("books", "id", q.p("bookid")) == null) throw new Fail("该教材不存在");
			return favourite(db, uid, q.p("bookid"));
		}, "/mhapp/appCollectionBook", "/app/appCollectionBook");
		s.route(q -> {
			if (!db.rows("favourites").remove(db.one("favourites", "id", q.p("favouriteid")))) throw new Fail("该教材未收藏");
			return ok("取消收藏成功", null);
		}, "/mhapp/appCancelCollection", "/app/appCancelCollection");
		s.route(q -> paged(db.where("favourites", "userid", user(db, q).get("id")).stream().map(f -> book(db, q, db.one("books", "id", f.get("bookid")))).toList(), q), "/mhapp/appQryCollection");
		// 教师：指定学用、申请教用
		s.route(q -> courseClasses(db, q, null, i -> !"2".equals(q.p("isorder")) && !"1".equals(q.p("isorder")) || i.get("ISORDER").equals("2".equals(q.p("isorder")) ? "1" : "2")), "/mhapp/appQryTeacerCourseBook");
		s.route(q -> {
			List<Map<String, String>> l = teacherCourses(db, q).stream().map(c -> courseClass(db, c, null)).toList();
			return Map.of("allcount", "" + l.size(), "ordercount", "" + l.stream().filter(i -> "1".equals(i.get("ISORDER"))).count(),
					"notordercount", "" + l.stream().filter(i -> "2".equals(i.get("ISORDER"))).count());
		}, "/mhapp/appQryIsOrderCount");
		s.route(q -> {
			for (String p : toks(q.need("PARAMS", "请选择课程班级"))) course(db, q, p).put("needtype", "2".equals(q.p("needtype")) ? "2" : "0");
			return ok("设置成功", null);
		}, "/mhapp/appSetIsNeedType");
		s.route(q -> {
			course(db, q, q.p("params"));
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> cb : db.where("coursebooks", "course", q.p("params"))) {
				Map<String, String> m = book(db, q, db.one("books", "id", cb.get("bookid")));
				String id = cb.get("id");
				m.putAll(Map.of("COURSEBOOKID", id, "coursebookid", id, "classcoursebookid", id, "CANCELPARAMS", id, "CHAEGEPARAMS", id, "ORDERCOUNT", cb.get("ORDERCOUNT"),
						"USERNAME", name(db, "users", "id", cb.get("userid"), "name"), "statusinfo", "2".equals(cb.get("ISSTATUS")) ? "审核通过" : "1".equals(cb.get("ISSTATUS")) ? "审核中" : "待审核"));
				l.add(m);
			}
			return l;
		}, "/app/appQryTeacerCourseBookDetail");
		s.route(q -> {
			Map<Map<String, String>, String> set = new LinkedHashMap<>();
			for (JsonObject i : json(q.need("infos", "请选择教材"), "教材信息格式错误")) {
				Map<String, String> cb = db.one("coursebooks", "id", str(i, "CHAEGEPARAMS"));
				if (cb == null) throw new Fail("该教材未指定");
				if (!str(i, "ordercount").matches("0|[1-9]\\d*")) throw new Fail("输入的数量格式不正确");
				set.put(cb, str(i, "ordercount"));
			}
			set.forEach((cb, n) -> cb.put("ORDERCOUNT", n));
			return ok("修改成功", null);
		}, "/app/appChangeNumber");
		s.route(q -> {
			for (String id : toks(q.need("CANCELPARAMS", "请选择教材"))) {
				Map<String, String> cb = db.one("coursebooks", "id", id);
				if (cb == null) throw new Fail("该教材未指定");
				course(db, q, cb.get("course"));
				db.rows("coursebooks").remove(cb);
			}
			return ok("取消指定成功", null);
		}, "/app/appCancelTeacerCourseBook");
		s.route(q -> {
			Map<String, String> cb = db.one("coursebooks", "id", q.p("classcoursebookid").isEmpty() ? q.p("coursebookid") : q.p("classcoursebookid"));
			if (cb == null) throw new Fail("该教材未指定");
			return log(db, cb, "教师指定教材");
		}, "/mhapp/appCheckSpeed");
		s.route(q -> courseClasses(db, q, "1".equals(q.p("setType")) ? "1" : "0", i -> (i.get("COURSENAME") + "|" + i.get("CLASSNAME")).contains(q.p("key"))), "/app/appSubjectClassList");
		s.route(q -> {
			String uid = user(db, q).get("id");
			List<Map<String, String>> cs = new ArrayList<>();
			for (String p : toks(q.need("PARAMS", "请选择课程班级"))) cs.add(course(db, q, p));
			List<String[]> bs = new ArrayList<>();
			for (String e : q.need("bookid", "请选择教材").split(",(?=\\d+-\\d+-)")) {
				String[] f = e.replaceAll(",$", "").split("-", 3);
				if (db.one("books", "id", f[0]) == null || f.length < 3 || !f[1].matches("\\d+")) throw new Fail("教材信息格式错误");
				bs.add(f);
			}
			if ("1".equals(q.p("settype"))) {
				String batch = db.newId(), courses = cs.stream().map(c -> "|" + c.get("id")).collect(Collectors.joining()) + "|";
				for (String[] f : bs) {
					int n = Integer.parseInt(f[1]);
					if (n < 1) throw new Fail("请输入申请数量");
					if (n > 1 && f[2].isBlank()) throw new Fail("申请多本时请填写备注");
					Map<String, String> r = Map.of("TEACHERBOOKID", db.newId(), "COURSEBOOKID", batch, "userid", uid, "bookid", f[0], "courses", courses,
							"semester", cs.get(0).get("semester"), "ISSTATUS", "0", "createtime", Db.time(0));
					db.insert("teacherbooks", plus(r, "USETYPE", "0", "ORDERQTY", "1", "remark", ""));
					if (n > 1) db.insert("teacherbooks", plus(r, "USETYPE", "1", "ORDERQTY", "" + (n - 1), "remark", f[2].trim()));
				}
				return ok("申请成功", null);
			}
			for (Map<String, String> c : cs) {
				c.put("needtype", "0");
				for (String[] f : bs)
					if (db.where("coursebooks", "course", c.get("id")).stream().noneMatch(r -> f[0].equals(r.get("bookid"))))
						db.insert("coursebooks", Map.of("course", c.get("id"), "bookid", f[0], "ISSTATUS", "0", "userid", uid, "createtime", Db.time(0),
								"ORDERCOUNT", c.get("classid").isEmpty() ? "--" : "" + db.where("users", "classid", c.get("classid")).stream().filter(u -> "|1|".equals(u.get("type"))).count()));
			}
			return ok("指定成功", null);
		}, "/mhapp/appOrderTeacerCourseBook");
		s.route(q -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> t : db.where("teacherbooks", "userid", user(db, q).get("id"))) {
				if (!q.p("semesterid").isEmpty() && !q.p("semesterid").equals(t.get("semester"))) continue;
				Map<String, String> m = book(db, q, db.one("books", "id", t.get("bookid")));
				m.putAll(pick(t, "TEACHERBOOKID", "COURSEBOOKID", "ORDERQTY", "ISSTATUS", "USETYPE"));
				m.putAll(Map.of("ROW_ID", "" + (l.size() + 1), "COURSENAME", courses(t).map(c -> name(db, "courses", "id", c, "COURSENAME")).distinct().collect(Collectors.joining("、"))));
				if (m.get("PUBLISHEDDATE").isEmpty()) m.put("PUBLISHEDDATE", "-1");
				l.add(m);
			}
			return l;
		}, "/mhapp/appMyTeacherBook");
		s.route(q -> {
			for (String info : toks(q.need("infos", "请选择教材"))) {
				String[] f = info.split("-");
				if (f.length == 4) db.rows("teacherbooks").removeIf(t -> t.get("userid").equals(f[0]) && t.get("TEACHERBOOKID").equals(f[2]) && t.get("USETYPE").equals(f[3]) && !"2".equals(t.get("ISSTATUS")));
			}
			return ok("取消成功", null);
		}, "/mhapp/appCancelMyTeacherBook");
		s.route(q -> {
			Map<String, String> t = db.one("teacherbooks", "TEACHERBOOKID", q.p("teacherbookid"));
			if (t == null) return "";
			List<Map<String, String>> l = new ArrayList<>();
			for (String id : courses(t).toList()) {
				Map<String, String> c = db.one("courses", "id", id), cl = db.one("classes", "CLASSID", c.get("classid"));
				String college = cl == null ? "" : name(db, "subjects", "SUBJECTID", cl.get("subject"), "college");
				l.add(Map.of("DEPNAME", name(db, "colleges", "UNITCODE", college, "COLLEGENAME"), "ROW_ID", "" + (l.size() + 1), "COURSENAME", c.get("COURSENAME"), "CLASSNAME", cl == null ? "-1" : cl.get("CLASSNAME")));
			}
			return Map.of("list", l, "list1", log(db, t, "教师申请教师用书"));
		}, "/mhapp/appBookDetail");
		s.route(q -> addBook(db, q, "1", q.p("isbn"), ""), "/mhapp/appAddBook");
		s.route(q -> {
			String sub = q.need("subjectid", "请选择专业");
			return addBook(db, q, "2", "", db.one("subjects", "SUBJECTID", sub) == null ? sub : name(db, "subjects", "SUBJECTID", sub, "SUBJECTNAME"));
		}, "/app/appAddHandout");
		s.route(q -> {
			String uid = user(db, q).get("id");
			return Map.of("booklist", added(db, q, uid, "1"), "handoutlist", added(db, q, uid, "2"));
		}, "/mhapp/appQryMyAddBook");
	}

	/** 列表项形式的教材（图片为绝对地址，含本用户的收藏号与本班课程用书号） */
	static Map<String, String> book(Db db, Req q, Map<String, String> b) {
		Map<String, String> m = pick(b, BOOK);
		Map<String, String> f = db.rows("favourites").stream().filter(r -> r.get("userid").equals(q.p("userid")) && r.get("bookid").equals(b.get("id"))).findFirst().orElse(null);
		String cb = "";
		Map<String, String> u = db.one("users", "id", q.p("userid"));
		if (u != null && !u.get("classid").isEmpty()) try {
			for (Map<String, String> c : classCourses(db, q, u.get("classid")))
				for (Map<String, String> r : db.where("coursebooks", "course", c.get("id"))) if (r.get("bookid").equals(b.get("id"))) cb = r.get("id");
		} catch (Fail e) {
			throw new IllegalStateException(e);
		}
		m.putAll(Map.of("BOOKID", b.get("id"), "ICON", q.base + (b.get("ICON").isEmpty() ? "/img/book.png" : b.get("ICON")), "FAVOURITEID", f == null ? "-1" : f.get("id"), "COURSEBOOKID", cb));
		return m;
	}

	/** 该班本学期的课程 */
	static List<Map<String, String>> classCourses(Db db, Req q, String classid) throws Fail {
		Map<String, String> t = semester(db, q);
		return t == null ? List.of() : db.where("courses", "classid", classid).stream().filter(c -> t.get("SEMESTERID").equals(c.get("semester"))).toList();
	}

	/** 分页：{totalpage, list}，无数据时为 "" */
	static Object paged(List<Map<String, String>> all, Req q) {
		if (all.isEmpty()) return "";
		int pages = (all.size() + PAGE - 1) / PAGE, p = Math.min(Math.max(1, num(q.p("page"))), pages);
		return Map.of("totalpage", "" + pages, "list", all.subList((p - 1) * PAGE, Math.min(all.size(), p * PAGE)));
	}

	/** 教材是否属于该分类（含其子类）或该学校；code 为空时都属于 */
	static boolean in(Db db, Map<String, String> b, String code) {
		return code.isEmpty() || code.equals(b.get("unitcode")) || b.get("cats").contains("|" + code + "|")
				|| db.where("categories", "parent", code).stream().anyMatch(c -> b.get("cats").contains("|" + c.get("booktypecode") + "|"));
	}

	static Map<String, Object> cat(Db db, String code, String name) {
		return new LinkedHashMap<>(Map.of("booktypecode", code, "booktypename", name, "count", "" + db.rows("books").stream().filter(b -> in(db, b, code)).count()));
	}

	/** 收藏（已收藏时返回原收藏号） */
	static String favourite(Db db, String uid, String bookid) {
		Map<String, String> f = db.rows("favourites").stream().filter(r -> r.get("userid").equals(uid) && r.get("bookid").equals(bookid)).findFirst().orElse(null);
		return (f != null ? f : db.insert("favourites", Map.of("userid", uid, "bookid", bookid))).get("id");
	}

	static List<String> toks(String s) {
		return Arrays.stream(s.split(",")).map(String::trim).filter(t -> !t.isEmpty()).toList();
	}

	/** 宽松解析（键不带引号、末尾多逗号）的 JSON 数组 */
	static List<JsonObject> json(String text, String msg) throws Fail {
		try {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) if (e.isJsonObject()) l.add(e.getAsJsonObject());
			return l;
		} catch (RuntimeException e) {
			throw new Fail(msg);
		}
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
	}

	static int count(JsonObject i) throws Fail {
		if (!str(i, "productnum").matches("[1-9]\\d*")) throw new Fail("数量格式不正确");
		return Integer.parseInt(str(i, "productnum"));
	}

	/** 下单项对应的教材：producttype 1 为课程用书号，2 为教材号 */
	static Map<String, String> product(Db db, JsonObject i) throws Fail {
		Map<String, String> cb = "1".equals(str(i, "producttype")) ? db.one("coursebooks", "id", str(i, "productid")) : null;
		Map<String, String> b = db.one("books", "id", cb != null ? cb.get("bookid") : "1".equals(str(i, "producttype")) ? "" : str(i, "productid"));
		if (b == null) throw new Fail("教材不存在");
		return b;
	}

	static Map<String, String> term(Db db, Req q) throws Fail {
		Map<String, String> t = semester(db, q);
		if (t == null) throw new Fail("当前不在购书时间内");
		return t;
	}

	static String rate(Map<String, String> t) {
		return t == null ? "1" : t.get("studentrate");
	}

	static String earnest(Map<String, String> t) {
		return t == null ? "0" : t.get("earnestmoneyamount");
	}

	static double price(Map<String, String> t, Map<String, String> b) {
		return dbl(money(dbl(b.get("PRICE")) * dbl(rate(t))));
	}

	static double dbl(String v) {
		return Double.parseDouble(v);
	}

	static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 本用户符合条件的订单，含书目；无时为 [] */
	static List<Map<String, Object>> orders(Db db, Req q, Predicate<Map<String, String>> keep) throws Fail {
		Map<String, String> u = user(db, q);
		String now = Db.time(0);
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, String> o : db.where("orders", "userid", u.get("id"))) {
			if (!keep.test(o)) continue;
			Map<String, Object> m = new LinkedHashMap<>(pick(o, "ordercode", "orderstatus", "status", "totalmoney", "havepay", "orderearnestaccount", "createtime", "orderreceiveinfo"));
			double due = "-1".equals(o.get("status")) ? 0 : dbl(DEPOSIT.equals(o.get("orderstatus")) ? o.get("orderearnestaccount") : o.get("totalmoney")) - dbl(o.get("havepay"));
			Map<String, String> t = db.one("semesters", "SEMESTERID", o.get("semester"));
			m.putAll(Map.of("paymoney", money(due), "applystatus", "1", "username", o.get("orderreceiveinfo").isEmpty() ? u.get("name") : o.get("orderreceiveinfo").split(",")[0],
					"isBetweenPayTime", t != null && t.get("paystarttime").compareTo(now) <= 0 && now.compareTo(t.get("payendtime")) <= 0, "list", items(db, q, o)));
			l.add(m);
		}
		return l;
	}

	static List<Map<String, String>> items(Db db, Req q, Map<String, String> o) {
		return db.where("orderitems", "ordercode", o.get("ordercode")).stream().map(i -> plus(pick(i, "productid", "productname", "productnum", "productpice", "orderearnestaccount",
				"applystatus", "auditstatus", "proapplystatus"), "ICON", book(db, q, db.one("books", "id", i.get("productid"))).get("ICON"))).toList();
	}

	static Map<String, String> plus(Map<String, String> m, String... kv) {
		Map<String, String> r = new LinkedHashMap<>(m);
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	/** 本教师本学期所授的课程班级 */
	static List<Map<String, String>> teacherCourses(Db db, Req q) throws Fail {
		String uid = user(db, q).get("id");
		Map<String, String> t = semester(db, q);
		return t == null ? List.of() : db.where("courses", "teacher", uid).stream().filter(c -> t.get("SEMESTERID").equals(c.get("semester"))).toList();
	}

	/** 本教师的一个课程班级（PARAMS 即其号） */
	static Map<String, String> course(Db db, Req q, String id) throws Fail {
		Map<String, String> c = db.one("courses", "id", id);
		if (c == null || !c.get("teacher").equals(user(db, q).get("id"))) throw new Fail("课程班级不存在");
		return c;
	}

	/** 课程班级列表项；setType 为 null 时是指定情况（ISORDER 1 已指定 / 2 未指定 / -1 无需教材），否则是学用(0)/教用(1)订量 */
	static Map<String, String> courseClass(Db db, Map<String, String> c, String setType) {
		boolean no = "2".equals(c.get("needtype"));
		int n = db.where("coursebooks", "course", c.get("id")).size();
		int oc = "1".equals(setType) ? db.rows("teacherbooks").stream().filter(t -> t.get("courses").contains("|" + c.get("id") + "|")).mapToInt(t -> Integer.parseInt(t.get("ORDERQTY"))).sum() : n;
		String cls = c.get("classid");
		return new LinkedHashMap<>(Map.of("COURSENAME", c.get("COURSENAME"), "CLASSID", cls, "CLASSNAME", cls.isEmpty() ? "-1" : name(db, "classes", "CLASSID", cls, "CLASSNAME"),
				"PARAMS", c.get("id"), "count", "" + n, "ISORDER", no ? (setType == null ? "-1" : "-2") : n > 0 ? "1" : "2", "ordercount", no ? "-2" : oc > 0 ? "" + oc : "-1"));
	}

	/** 按课程分组的课程班级（ResultCourseClassBean 的 data） */
	static List<Map<String, Object>> courseClasses(Db db, Req q, String setType, Predicate<Map<String, String>> keep) throws Fail {
		Map<String, List<Map<String, String>>> g = new LinkedHashMap<>();
		for (Map<String, String> c : teacherCourses(db, q)) {
			Map<String, String> i = courseClass(db, c, setType);
			if (keep.test(i)) g.computeIfAbsent(c.get("COURSENAME"), k -> new ArrayList<>()).add(i);
		}
		return g.entrySet().stream().map(e -> Map.of("COURSENAME", e.getKey(), "courseordercount", "" + e.getValue().stream().mapToInt(i -> Integer.parseInt(i.get("count"))).sum(),
				"list", (Object) e.getValue())).toList();
	}

	static java.util.stream.Stream<String> courses(Map<String, String> t) {
		return Arrays.stream(t.get("courses").split("\\|")).filter(c -> !c.isEmpty());
	}

	/** 审核日志：提交一条，审核中/审核通过再一条 */
	static List<Map<String, String>> log(Db db, Map<String, String> r, String node) {
		List<Map<String, String>> l = new ArrayList<>(List.of(Map.of("USERNAME", name(db, "users", "id", r.get("userid"), "name"), "NODENAME", node, "CREATETIME", r.get("createtime"))));
		if (!"0".equals(r.get("ISSTATUS"))) l.add(Map.of("USERNAME", "教材科", "NODENAME", "2".equals(r.get("ISSTATUS")) ? "审核通过" : "审核中", "CREATETIME", r.get("createtime")));
		return l;
	}

	/** 教师新增教材（kind 1）或讲义（kind 2），返回新教材号 */
	static Object addBook(Db db, Req q, String kind, String isbn, String subject) throws Fail {
		Map<String, String> u = user(db, q);
		String name = q.need("bookname", "请输入名称"), author = q.need("author", "请输入作者"), price = q.need("price", "请输入价格");
		if (!price.matches("\\d+(\\.\\d{1,2})?")) throw new Fail("请输入正确的价格");
		Map<String, String> b = plus(Map.of("BOOKNAME", name, "AUTHOR", author, "PRICE", price, "PUBLISHING", q.p("publishing"), "ISBN", isbn, "PUBLISHEDDATE", "", "AWARD", "",
				"SUBJECTAPP", subject, "INTRODUCTION", "", "DIRECTORY", ""), "ICON", "", "cats", "", "unitcode", u.get("unitcode"), "owner", u.get("id"), "kind", kind);
		return ok("添加成功", db.insert("books", b).get("id"));
	}

	static List<Map<String, String>> added(Db db, Req q, String uid, String kind) {
		return db.where("books", "owner", uid).stream().filter(b -> kind.equals(b.get("kind"))).map(b -> book(db, q, b)).toList();
	}
}
