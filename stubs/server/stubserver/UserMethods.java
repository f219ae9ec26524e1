// Part of the server stand-in (see StubServer): the methods user.*, sms.* and account.*.
package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;

class UserMethods {
	/** user.updateprop: the names the client sends and the fields they set. */
	static final Map<String, String> PROPS = Map.of("nickName", "nickname", "phone", "mobile", "gender", "gender",
			"aboutme", "aboutme", "password", "password", "address", "address", "addressname", "addressname");

	static Row login(Row u) {
		return ok().with("userId", u.s("id"), "headImage", u.s("headimage"), "nickName", u.s("nickname"),
				"isTeacher", u.s("isteacher"));
	}

	/** "1" when a follows b, "2" when both follow each other, else "0". */
	static String attflag(Store s, String a, String b) {
		if (s.t("follows").stream().noneMatch(f -> f.s("userid").equals(a) && f.s("auserid").equals(b)))
			return "0";
		return s.t("follows").stream().anyMatch(f -> f.s("userid").equals(b) && f.s("auserid").equals(a)) ? "2" : "1";
	}

	static Row profile(Store s, Row u, String viewer) {
		if (u == null)
			return fail("用户不存在");
		Row r = ok();
		r.putAll(s.userRow(u));
		return r.with("attflag", attflag(s, viewer, u.s("id")));
	}

	static {
		on("user.login", (r, s) -> {
			Row u = s.find("users", "email", r.p("email"));
			if (u == null)
				return fail("用户不存在");
			return u.s("password").equals(r.s("password")) ? login(u) : fail("密码错误");
		});
		on("user.reg", (r, s) -> {
			if (r.p("email") == null || r.p("password") == null)
				return fail("请输入邮箱和密码");
			if (s.find("users", "email", r.p("email")) != null)
				return fail("该邮箱已注册");
			Row u = s.newUser(r.s("nickName"), null);
			u.with("email", r.p("email"), "password", r.p("password"));
			return login(u);
		});
		on("user.snslogin", (r, s) -> {
			if (r.p("openId") == null || r.p("type") == null)
				return fail("授权信息不全");
			Row u = s.t("users").stream().filter(x -> x.s("snstype").equals(r.s("type")) && x.s("openid").equals(r.s("openId")))
					.findFirst().orElse(null);
			if (u == null)
				u = s.newUser(r.s("nickName"), r.p("headImg")).with("snstype", r.s("type"), "openid", r.s("openId"));
			u.put("authcode", r.s("authcode"));
			return login(u);
		});
		on("user.get", (r, s) -> profile(s, s.user(r.p("userid")), r.s("crtuser")));
		on("user.getbyseqno", (r, s) -> profile(s, s.find("users", "seqno", r.p("seqno")), ""));
		on("user.updateprop", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			for (String name : r.s("propName").split(";")) {
				String field = PROPS.get(name);
				if (field == null)
					continue;
				if (field.equals("mobile") && !u.s("mobile").equals(r.s(name)))
					u.put("mobilevalid", "0");
				u.put(field, r.s(name));
			}
			return ok();
		});
		on("user.updatepic", (r, s) -> {
			Row u = s.user(r.p("userid"));
			byte[] img = r.files.get("headimg");
			if (u == null || img == null)
				return fail("上传失败");
			String name = "head-" + s.newId(u.s("id") + "-") + ".png";
			s.blobs.put("img/" + name, img);
			u.put("headimage", "http://localhost/img/" + name);
			return ok().with("ret", u.s("headimage"));
		});
		on("user.feedback", (r, s) -> {
			s.t("feedback").add(new Row().with("email", r.s("email"), "nickname", r.s("nickname"), "content",
					r.s("content"), "creatime", s.now()));
			return ok();
		});
		on("user.addteacher", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			if (!u.s("mobilevalid").equals("1"))
				return fail("请先验证手机号");
			u.with("isteacher", "true", "teacherbrief", r.s("intro"), "realname", r.s("realname"), "idcard", r.s("idcard"));
			return ok();
		});
		on("user.recommdteacher", (r, s) -> s.t("users").stream()
				.filter(u -> u.s("isteacher").equals("true") && u.s("bill").equals("1")).map(s::userRow)
				.collect(Collectors.toList()));
		on("user.seachteacher", (r, s) -> {
			List<Row> l = s.t("users").stream().filter(u -> u.s("isteacher").equals("true")).map(s::userRow)
					.collect(Collectors.toList());
			// newest users first, or most students first
			String key = r.s("orderType").equals("studentNum") ? "studentnum" : "seqno";
			l.sort(Comparator.comparing((Row u) -> u.n(key)).reversed());
			return page(r, l);
		});
		on("user.studylist", (r, s) -> page(r, s.students(Store.ids(s.lessonsOf(r.s("memberId")))).stream()
				.map(id -> s.userRow(s.user(id))).collect(Collectors.toList())));
		on("user.commentlist", (r, s) -> {
			List<Row> l = new ArrayList<>();
			for (Row c : Store.newest(s.topComments(Store.ids(s.lessonsOf(r.s("memberId")))))) {
				Row a = s.user(c.s("memberid"));
				l.add(new Row().with("id", c.s("id"), "memberId", c.s("memberid"), "headimage", a.s("headimage"),
						"nickname", a.s("nickname"), "content", c.s("content"), "creatime", c.get("creatime"),
						"lessonid", c.s("lessonid"), "bobj", s.lessonRow(s.find("lessons", "id", c.s("lessonid")))));
			}
			return page(r, l);
		});
		on("user.atentionadd", (r, s) -> {
			String a = r.s("userid"), b = r.s("auserid");
			if (s.user(a) == null || s.user(b) == null)
				return fail("用户不存在");
			if (attflag(s, a, b).equals("0"))
				s.t("follows").add(new Row().with("userid", a, "auserid", b, "creatime", s.now()));
			return ok();
		});
		on("user.atentiondel", (r, s) -> {
			s.t("follows").removeIf(f -> f.s("userid").equals(r.s("userid")) && f.s("auserid").equals(r.s("auserid")));
			return ok();
		});
		on("user.myatention", (r, s) -> page(r, s.where("follows", "userid", r.s("userid")).stream()
				.map(f -> s.userRow(s.user(f.s("auserid")))).collect(Collectors.toList())));
		on("user.atentionmy", (r, s) -> page(r, s.where("follows", "auserid", r.s("userid")).stream()
				.map(f -> s.userRow(s.user(f.s("userid")))).collect(Collectors.toList())));

		on("sms.send", (r, s) -> {
			if (r.p("mobileno") == null)
				return fail("请输入手机号");
			s.sendSms(r.s("userid"), r.p("mobileno"));
			return ok();
		});
		on("sms.validmobile", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			String err = s.checkSms(r.s("mobile"), r.s("authcode"));
			if (err != null)
				return fail(err);
			u.with("mobile", r.s("mobile"), "mobilevalid", "1");
			return ok();
		});

		on("account.queryToal", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			return ok().with("totalIncome", u.n("totalincome"), "amount", u.n("amount"), "damount", u.n("damount"));
		});
		on("account.querydays", (r, s) -> {
			// income (logtype 2, 6) per day, today and the days before; dayvalue = the day's start, epoch ms
			List<Row> log = s.where("accountlog", "userid", r.s("userid")), days = new ArrayList<>();
			for (int i = 0; i < r.i("pageSize", 7); i++) {
				long start = LocalDate.now(Store.clock).minusDays(i).atStartOfDay(Store.clock.getZone()).toInstant().toEpochMilli();
				BigDecimal sum = log.stream().filter(x -> x.s("logtype").matches("2|6")
						&& x.n("creatime").longValue() >= start && x.n("creatime").longValue() < start + Store.DAY)
						.map(x -> x.n("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
				days.add(new Row().with("dayvalue", start, "amount", sum));
			}
			return ok().with("datas", days);
		});
		on("account.querylog", (r, s) -> {
			List<String> types = Arrays.asList(r.s("logtype").split(","));
			return page(r, Store.newest(s.where("accountlog", "userid", r.s("userid")).stream()
					.filter(x -> types.contains(x.s("logtype"))).collect(Collectors.toList())));
		});
		on("account.querydraw", (r, s) -> page(r, Store.newest(s.where("draws", "userid", r.s("userid")))));
		on("account.mteachinfo", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			u.with("zhifubao", r.s("zhifubao"), "bankname", r.s("bankName"), "idno", r.s("idNo"), "realname",
					r.s("realname"), "idcard", r.s("idcard"), "editflag", "1");
			return ok();
		});
		on("account.newdraw", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			BigDecimal x;
			try {
				x = new BigDecimal(r.s("amount").trim());
			} catch (NumberFormatException e) {
				return fail("提现金额不正确");
			}
			BigDecimal balance = u.n("amount");
			if (LocalDate.now(Store.clock).getDayOfMonth() > 20)
				return fail("申请提现必须在每月1号~20号");
			if (balance.compareTo(new BigDecimal(100)) <= 0)
				return fail("账户余额不足100元");
			if (x.signum() <= 0 || x.compareTo(balance) > 0)
				return fail("余额不足");
			String err = s.checkSms(u.s("mobile"), r.s("authcode"));
			if (err != null)
				return fail(err);
			u.with("amount", balance.subtract(x), "damount", u.n("damount").add(x));
			s.t("draws").add(new Row().with("id", s.newId("d"), "userid", u.s("id"), "amount", x, "banktype",
					r.s("banktype"), "creatime", s.now(), "status", "0"));
			s.t("accountlog").add(new Row().with("id", s.newId("a"), "userid", u.s("id"), "logtype", "1", "amount", x,
					"minamount", "提现", "creatime", s.now()));
			return ok();
		});
	}
}
