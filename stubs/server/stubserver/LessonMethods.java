// Part of the server stand-in (see StubServer): the methods les.*, order.*, reward.*, shop.* and qiaodou.*.
// Orders are created unpaid; only Store.confirmPayment (the payment provider) or a QiaoDou payment settles one.
package stubserver;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;

class LessonMethods {
	/** les.homerecommd: the block keys of the seed's categories, in their order. */
	static final String[] BLOCKS = {"food", "diy", "life", "beauty", "sport", "ent", "art", "lang"};
	/** les.query orderType and the lesson row field it sorts on. */
	static final Map<String, String> ORDER = Map.of("studentNum", "studentnum", "commentNum", "commentnum",
			"loveNum", "lovenum");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** The published lessons that pass the test, newest first, as lesson rows. */
	static List<Row> published(Store s, Predicate<Row> test) {
		return rows(s, Store.newest(s.where("lessons", "status", "published")).stream().filter(test)
				.collect(Collectors.toList()));
	}

	static List<Row> rows(Store s, List<Row> lessons) {
		return lessons.stream().map(s::lessonRow).collect(Collectors.toList());
	}

	/** Stores a comment or reply and, for another user, the comment message and its chat notice. */
	static Row comment(Store s, String user, Row lesson, String content, String ref, String receiver) {
		if (s.user(user) == null || lesson == null)
			return fail("评论失败");
		s.t("comments").add(new Row().with("id", s.newId("c"), "lessonid", lesson.s("id"), "memberid", user,
				"content", content, "creatime", s.now(), "btype", "1", "referenceid", ref, "receiver", receiver));
		if (!receiver.equals(user)) {
			s.addMessage("30", user, receiver, content);
			s.queueNotice(receiver, user, "30", content);
		}
		return ok();
	}

	/** Stores a new unpaid order (memberId = the teacher it pays). */
	static Row newOrder(Store s, String user, String otype, String memberId, String title, BigDecimal price, Object... kv) {
		Row o = new Row().with("id", s.newId("o"), "userid", user, "otype", otype, "memberId", memberId, "title", title,
				"price", price, "status", "0", "creatime", s.now()).with(kv);
		s.t("orders").add(o);
		return o;
	}

	/** A new unpaid order; answers its payment payload as data.order. */
	static Row order(Store s, String user, String otype, String memberId, String title, BigDecimal price, Object... kv) {
		if (s.user(user) == null)
			return fail("用户不存在");
		Row o = newOrder(s, user, otype, memberId, title, price, kv);
		return ok().with("order", new Row().with("out_trade_no", o.s("id"), "subject", title, "total_fee", price));
	}

	/** The amount as a positive decimal, or null. */
	static BigDecimal amount(String v) {
		try {
			BigDecimal x = new BigDecimal(v.trim());
			return x.signum() > 0 ? x : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Pays a lesson order or a reward in QiaoDou: needs the balance, lowers it, settles the order. */
	static Row payQiaoDou(Store s, Row u, Row l, String otype, BigDecimal price, String done) {
		if (u.n("qdcount").compareTo(price) < 0)
			return fail("您的巧豆不足");
		u.put("qdcount", u.n("qdcount").subtract(price));
		s.settle(newOrder(s, u.s("id"), otype, l.s("memberId"), l.s("name"), price, "lessonid", l.s("id")));
		return ok().with("message", done);
	}

	static Row buyProduct(StubServer.Req r, Store s) {
		Row p = s.find("products", "id", r.p("prodid"));
		if (p == null)
			return fail("商品不存在");
		int num = r.i("num", 1);
		return order(s, r.s("userid"), "prodbuy", p.s("memberId"), p.s("pname"), p.n("price").multiply(new BigDecimal(num)),
				"prodid", p.s("id"), "num", num, "areaid", r.s("areaid"), "areaname", r.s("areaname"), "addres",
				r.s("addres"), "postcode", r.s("postcode"), "username", r.s("username"), "mobileno", r.s("mobileno"),
				"remark", r.s("remark"));
	}

	/** A comment row of les.commentlist and les.teachercommentlist (camelCase keys). */
	static Row commentRow(Store s, Row c) {
		Row a = s.user(c.s("memberid")), l = s.find("lessons", "id", c.s("lessonid"));
		return new Row().with("id", c.s("id"), "memberId", c.s("memberid"), "headImage", a.s("headimage"), "nickName",
				a.s("nickname"), "isTeacher", a.s("isteacher"), "content", c.s("content"), "creatime", c.get("creatime"),
				"publishDate", DATE.format(Instant.ofEpochMilli(c.n("creatime").longValue()).atZone(Store.clock.getZone())),
				"lessonId", c.s("lessonid"), "name", l.s("name"), "replyList", s.replies(c.s("id")));
	}

	static {
		on("les.detail", (r, s) -> {
			Row l = r.p("seqno") != null ? s.find("lessons", "seqno", r.p("seqno")) : s.find("lessons", "id", r.p("lessonId"));
			if (l == null)
				return new Row();
			Row t = s.user(l.s("memberId"));
			// the teacher's invitecode only tells the client that the lesson asks for a code
			Row teacher = s.userRow(t).with("invitecode", l.s("inviteflag").equals("1") ? "1" : "");
			return ok().with("lesson", s.lessonRow(l).with("lc", l.get("lc")), "tearcher", teacher, "study",
					String.valueOf(s.enrolled(r.s("userid"), l.s("id"))), "hasOverview", l.s("hasOverview"));
		});
		on("les.study", (r, s) -> {
			Row l = s.find("lessons", "id", r.p("lessonId"));
			if (s.user(r.p("userid")) == null || l == null)
				return fail("加入失败");
			if (l.n("price").signum() > 0)
				return fail("该课程需要购买");
			s.enrol(r.s("userid"), l.s("id"));
			return ok();
		});
		on("les.checkstudy", (r, s) -> s.enrolled(r.s("userid"), r.s("lessonId")) ? ok() : fail("尚未加入该课程"));
		on("les.like", (r, s) -> {
			if (s.user(r.p("userid")) == null || s.find("lessons", "id", r.p("lessonId")) == null)
				return fail("点赞失败");
			if (s.t("likes").stream().noneMatch(x -> x.s("userid").equals(r.s("userid")) && x.s("lessonid").equals(r.s("lessonId"))))
				s.t("likes").add(new Row().with("userid", r.s("userid"), "lessonid", r.s("lessonId"), "creatime", s.now()));
			return ok();
		});
		on("les.comment", (r, s) -> {
			Row l = s.find("lessons", "id", r.p("lessonId"));
			return comment(s, r.s("userid"), l, r.s("comment"), "", l == null ? "" : l.s("memberId"));
		});
		on("les.commentreply", (r, s) -> {
			Row c = s.find("comments", "id", r.p("commentId"));
			if (c == null)
				return fail("评论不存在");
			return comment(s, r.s("userid"), s.find("lessons", "id", c.s("lessonid")), r.s("content"), c.s("id"),
					r.p("receiver") != null ? r.p("receiver") : c.s("memberid"));
		});
		on("les.commentlist", (r, s) -> page(r, Store.newest(s.topComments(List.of(r.s("lessonId")))).stream()
				.map(c -> commentRow(s, c)).collect(Collectors.toList())));
		on("les.teachercommentlist", (r, s) -> page(r, Store.newest(s.topComments(Store.ids(s.lessonsOf(r.s("memberId")))))
				.stream().map(c -> commentRow(s, c)).collect(Collectors.toList())));
		on("les.mylist", (r, s) -> page(r, rows(s, Store.newest(s.t("lessons").stream().filter(l -> l.s("memberId")
				.equals(r.s("userid")) && l.s("status").equals(r.s("status"))).collect(Collectors.toList())))));
		on("les.query", (r, s) -> {
			List<Row> l = published(s, x -> (r.p("category") == null || x.s("category").equals(r.p("category")))
					&& (r.p("memberId") == null || x.s("memberId").equals(r.p("memberId"))));
			String key = ORDER.getOrDefault(r.s("orderType"), "creatime");
			l.sort(Comparator.comparing((Row x) -> x.n(key)).reversed());
			return page(r, l);
		});
		on("les.search", (r, s) -> page(r, published(s, l -> l.s("name").contains(r.s("keyWord"))
				|| l.s("description").contains(r.s("keyWord")))));
		on("les.studylist", (r, s) -> page(r, Store.newest(s.where("study", "userid", r.s("id"))).stream()
				.map(x -> s.lessonRow(s.find("lessons", "id", x.s("lessonid")))).collect(Collectors.toList())));
		on("les.clasmatelist", (r, s) -> page(r, s.students(List.of(r.s("lessonId"))).stream()
				.map(id -> s.userRow(s.user(id))).collect(Collectors.toList())));
		on("les.homerecommd", (r, s) -> {
			Row d = ok().with("master", published(s, x -> x.s("recommend").equals("master")), "like",
					published(s, x -> x.s("recommend").equals("like")));
			for (int i = 0; i < BLOCKS.length && i < s.t("categories").size(); i++) {
				String cat = s.t("categories").get(i).s("id");
				List<Row> l = published(s, x -> x.s("category").equals(cat));
				if (!l.isEmpty())
					d.put(BLOCKS[i], l);
			}
			return d;
		});
		on("les.cate", (r, s) -> s.t("categories"));
		on("les.judgeinvitationcode", (r, s) -> {
			Row l = s.find("lessons", "id", r.p("lessonId"));
			Row t = l == null ? null : s.user(l.s("memberId"));
			String code = r.s("inviteCode");
			return t != null && !code.isEmpty() && (code.equals(l.s("invitecode")) || code.equals(t.s("invitecode"))) ? ok()
					: fail("邀请码不正确");
		});
		on("les.buyLesson", (r, s) -> {
			Row u = s.user(r.p("userid")), l = s.find("lessons", "id", r.p("lessonId"));
			if (u == null || l == null)
				return fail("购买失败");
			if (s.enrolled(u.s("id"), l.s("id")))
				return fail("已购买过课程");
			return payQiaoDou(s, u, l, "buy", l.n("price"), "购买成功");
		});
		on("les.rewardLesson", (r, s) -> {
			Row u = s.user(r.p("userid")), l = s.find("lessons", "id", r.p("lessonId"));
			BigDecimal x = amount(r.s("price"));
			if (u == null || l == null || x == null)
				return fail("打赏失败");
			return payQiaoDou(s, u, l, "reward", x, "打赏成功");
		});
		on("les.uansw", (r, s) -> {
			Row a = s.t("answers").stream().filter(x -> x.s("userid").equals(r.s("userid")) && x.s("eid").equals(r.s("eid")))
					.findFirst().orElse(null);
			return a == null ? new Row() : new Row().with("anwright", a.s("answright"), "content", a.s("answ"));
		});
		on("les.answ", (r, s) -> {
			if (s.user(r.p("userid")) == null)
				return fail("用户不存在");
			s.t("answers").removeIf(x -> x.s("userid").equals(r.s("userid")) && x.s("eid").equals(r.s("eid")));
			s.t("answers").add(new Row().with("userid", r.s("userid"), "lessonid", r.s("lessonId"), "eid", r.s("eid"),
					"answ", r.s("answ"), "answright", r.s("answright"), "creatime", s.now()));
			return ok();
		});

		on("order.create", (r, s) -> {
			Row l = s.find("lessons", "id", r.p("lessonId"));
			return l == null ? fail("课程不存在")
					: order(s, r.s("userid"), "buy", l.s("memberId"), l.s("name"), l.n("price"), "lessonid", l.s("id"));
		});
		on("reward.create", (r, s) -> {
			Row l = s.find("lessons", "id", r.p("lessonId"));
			BigDecimal x = amount(r.s("price"));
			return l == null || x == null ? fail("打赏失败")
					: order(s, r.s("userid"), "reward", l.s("memberId"), l.s("name"), x, "lessonid", l.s("id"));
		});
		on("order.rechargeQiaoDou", (r, s) -> {
			BigDecimal x = amount(r.s("price"));
			return x == null ? fail("充值失败") : order(s, r.s("userid"), "rechargeQD", "", x.intValue() + "个巧豆", x);
		});
		on("order.buyprod", LessonMethods::buyProduct);
		on("shop.buyProduct", LessonMethods::buyProduct);
		on("order.getUserOrderLog", (r, s) -> page(r, Store.newest(s.where("orders", "userid", r.s("userid"))).stream()
				.filter(o -> o.s("status").equals("1")).collect(Collectors.toList())));

		on("shop.queryitems", (r, s) -> page(r, r.p("lessonId") != null ? s.where("products", "lessonid", r.p("lessonId"))
				: s.where("products", "memberId", r.s("memberId"))));
		on("shop.getitems", (r, s) -> {
			Row p = s.find("products", "id", r.p("id"));
			if (p == null)
				return fail("商品不存在");
			Row d = ok();
			d.putAll(p);
			return d;
		});

		on("qiaodou.getUserQiaoDou", (r, s) -> {
			Row u = s.user(r.p("userid"));
			return u == null ? fail("用户不存在") : ok().with("qdcount", u.n("qdcount"));
		});
	}
}
