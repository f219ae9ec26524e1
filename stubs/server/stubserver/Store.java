// Part of the server stand-in (see StubServer): its data in memory, seeded at start from seed.json.
// Tables are lists of Rows by name (users, lessons, comments, ...); seed.json holds one array per table.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	/** The server's clock; a test may pin it (e.g. to a withdrawal day). */
	public static Clock clock = Clock.systemDefaultZone();
	public static final long DAY = 86400000L;
	public static final String HEAD = "http://localhost/img/head.png";
	/** The user fields every user answer carries. */
	static final String[] PUBLIC = {"id", "seqno", "email", "nickname", "headimage", "gender", "address", "addressname",
			"aboutme", "mobile", "mobilevalid", "isteacher", "teacherbrief", "authflag", "astate", "bill", "editflag",
			"idno", "bankname", "zhifubao"};

	private final Map<String, List<Row>> tables = new HashMap<>();
	/** Stored bytes: "img/<name>" (avatars) and "media/<id>" (uploaded media). */
	public final Map<String, byte[]> blobs = new HashMap<>();
	/** Chat notices per receiver, until the Easemob stand-in polls them. */
	final Map<String, List<Row>> chat = new HashMap<>();
	/** Bytes received so far per upload id. */
	final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
	private final Random random = new Random();
	private long seq = 1000;

	Store(String seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray a = seed.getJSONArray(name);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Row r = new Row();
				for (Iterator<String> k = o.keys(); k.hasNext();) {
					String key = k.next();
					r.put(key, o.get(key));
				}
				// times in the seed are given as days before the start
				if (r.containsKey("daysago"))
					r.put("creatime", now() - DAY * r.n("daysago").longValue());
				r.remove("daysago");
				t(name).add(r);
			}
		}
		for (Row u : t("users"))
			welcome(u);
	}

	public long now() {
		return clock.millis();
	}

	public String newId(String prefix) {
		return prefix + ++seq;
	}

	/** The table of that name (created empty if new). */
	public List<Row> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public synchronized Row find(String table, String key, String value) {
		for (Row r : t(table))
			if (value != null && value.equals(r.s(key)))
				return r;
		return null;
	}

	public synchronized List<Row> where(String table, String key, String value) {
		return t(table).stream().filter(r -> r.s(key).equals(value)).collect(Collectors.toList());
	}

	public Row user(String id) {
		return find("users", "id", id);
	}

	/** The rows by creatime, newest first (the later added first among equal times). */
	public static List<Row> newest(List<Row> rows) {
		List<Row> l = new ArrayList<>(rows);
		Collections.reverse(l);
		l.sort(Comparator.comparing((Row r) -> r.n("creatime")).reversed());
		return l;
	}

	public static List<String> ids(List<Row> rows) {
		return rows.stream().map(r -> r.s("id")).collect(Collectors.toList());
	}

	Row newUser(String nickname, String headimage) {
		Row u = new Row().with("id", newId("u"), "seqno", t("users").size() + 1, "nickname", nickname,
				"headimage", headimage == null ? HEAD : headimage, "mobilevalid", "0", "isteacher", "false", "bill", "0",
				"editflag", "0", "qdcount", 0, "totalincome", "0", "amount", "0", "damount", "0", "creatime", now());
		t("users").add(u);
		welcome(u);
		return u;
	}

	/** Every user gets the notices (mtype 20) of the seed. */
	private void welcome(Row u) {
		for (Row n : t("notices"))
			addMessage("20", "", u.s("id"), n.s("content"));
	}

	/** Stores a message (mtype 10 letter, 20 notice, 30 comment), unread by its receiver. */
	public Row addMessage(String mtype, String sender, String receiver, String content) {
		Row m = new Row().with("id", newId("g"), "mtype", mtype, "sender", sender, "receiver", receiver,
				"content", content, "creatime", now(), "state", "0");
		t("messages").add(m);
		return m;
	}

	/** Queues a chat notice to the receiver for the Easemob stand-in (a left-hand ChatAdapter row). */
	public void queueNotice(String receiver, String sender, String mtype, String content) {
		Row body = new Row().with("sender", sender, "userId", receiver, "mtype", mtype, "content", content, "creatime",
				now(), "headimage", user(sender).s("headimage"), "ttype", "2");
		chat.computeIfAbsent(receiver, k -> new ArrayList<>()).add(new Row().with("msgid", newId("msg"), "from", sender,
				"body", new JSONObject(body).toString(), "time", now()));
	}

	String sendSms(String userid, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		t("sms").add(new Row().with("mobile", mobile, "code", code, "userid", userid, "expires", now() + 10 * 60000));
		System.out.println("[stubserver] SMS to " + mobile + ": " + code);
		return code;
	}

	/** The last SMS code sent to the mobile and not used yet, or null. */
	public synchronized String lastSmsCode(String mobile) {
		List<Row> l = where("sms", "mobile", mobile);
		return l.isEmpty() ? null : l.get(l.size() - 1).s("code");
	}

	/** Checks the code against the last one sent to the mobile and uses the codes up; null when right. */
	String checkSms(String mobile, String code) {
		List<Row> l = where("sms", "mobile", mobile);
		Row c = l.isEmpty() ? null : l.get(l.size() - 1);
		if (c == null || !c.s("code").equals(code))
			return "验证码错误";
		if (now() > c.n("expires").longValue())
			return "验证码已过期";
		t("sms").removeAll(l);
		return null;
	}

	public boolean enrolled(String userid, String lessonid) {
		return t("study").stream().anyMatch(x -> x.s("userid").equals(userid) && x.s("lessonid").equals(lessonid));
	}

	void enrol(String userid, String lessonid) {
		if (!enrolled(userid, lessonid))
			t("study").add(new Row().with("userid", userid, "lessonid", lessonid, "creatime", now()));
	}

	/** The payment provider's confirmation of an unpaid order; only test code calls it. */
	public synchronized void confirmPayment(String orderId) {
		Row o = find("orders", "id", orderId);
		if (o != null && o.s("status").equals("0"))
			settle(o);
	}

	/** Marks a paid order paid and applies it: a lesson enrols, a recharge adds QiaoDou, else the teacher earns. */
	void settle(Row o) {
		o.put("status", "1");
		if (o.s("otype").equals("buy"))
			enrol(o.s("userid"), o.s("lessonid"));
		if (o.s("otype").equals("rechargeQD")) {
			Row u = user(o.s("userid"));
			u.put("qdcount", u.n("qdcount").add(o.n("price")));
			return;
		}
		Row t = user(o.s("memberId"));
		if (t == null)
			return;
		boolean reward = o.s("otype").equals("reward");
		t.with("totalincome", t.n("totalincome").add(o.n("price")), "amount", t.n("amount").add(o.n("price")));
		t("accountlog").add(new Row().with("id", newId("a"), "userid", t.s("id"), "logtype", reward ? "6" : "2", "amount",
				o.n("price"), "minamount", reward ? "打赏收益" : o.s("otype").equals("buy") ? "课程收益" : "商品收益", "creatime", now()));
	}

	/** The published lessons of a teacher. */
	public List<Row> lessonsOf(String memberId) {
		return t("lessons").stream().filter(l -> l.s("memberId").equals(memberId) && l.s("status").equals("published"))
				.collect(Collectors.toList());
	}

	/** The comments (not replies) on these lessons. */
	public List<Row> topComments(Collection<String> lessonIds) {
		return t("comments").stream().filter(c -> c.s("referenceid").isEmpty() && lessonIds.contains(c.s("lessonid")))
				.collect(Collectors.toList());
	}

	/** The users enrolled in any of these lessons. */
	public Set<String> students(Collection<String> lessonIds) {
		return t("study").stream().filter(x -> lessonIds.contains(x.s("lessonid"))).map(x -> x.s("userid"))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** A user as user.get and the lists show it, with its counts (lower-case keys, also isTeacher and mseqno). */
	public Row userRow(Row u) {
		Row r = new Row();
		for (String k : PUBLIC)
			r.put(k, u.s(k));
		List<String> ls = ids(lessonsOf(u.s("id")));
		return r.with("isTeacher", u.s("isteacher"), "mseqno", u.s("seqno"), "lessonnum", ls.size(),
				"studentnum", students(ls).size(), "commentcount", topComments(ls).size(),
				"productcount", where("products", "memberId", u.s("id")).size());
	}

	/** A lesson row of the lists: the lesson without lc and invitecode, its teacher and counts. */
	public Row lessonRow(Row l) {
		Row r = new Row(), t = user(l.s("memberId"));
		r.putAll(l);
		r.remove("lc");
		r.remove("invitecode");
		List<String> id = List.of(l.s("id"));
		return r.with("headimage", t == null ? HEAD : t.s("headimage"), "nickname", t == null ? "" : t.s("nickname"),
				"operatetime", l.get("creatime"), "lovenum", where("likes", "lessonid", l.s("id")).size(),
				"commentnum", topComments(id).size(), "studentnum", students(id).size());
	}

	/** The replies to a comment as reply-list items, oldest first. */
	public List<Row> replies(String commentId) {
		List<Row> out = new ArrayList<>();
		for (Row c : where("comments", "referenceid", commentId)) {
			Row a = user(c.s("memberid")), to = user(c.s("receiver"));
			out.add(new Row().with("id", c.s("id"), "nickname", a == null ? "" : a.s("nickname"),
					"receivername", to == null ? "" : to.s("nickname"), "content", c.s("content"),
					"memberid", c.s("memberid"), "referenceid", commentId, "lessonid", c.s("lessonid"),
					"creatime", c.get("creatime")));
		}
		return out;
	}
}
