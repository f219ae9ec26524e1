// Part of the server stand-in (see StubServer): the methods message.*, datas.* (with the media upload
// datas.upload of upload.UploadManager) and topic.*.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;

class DataMethods {

	/** The messages of a type addressed to the user that the user has not deleted. */
	static List<Row> inbox(Store s, String userid, String mtype) {
		return s.t("messages").stream().filter(m -> m.s("mtype").equals(mtype) && m.s("receiver").equals(userid)
				&& !m.containsKey("del" + userid)).collect(Collectors.toList());
	}

	/** The letters between the user and others that the user has not deleted. */
	static List<Row> letters(Store s, String userid) {
		return s.t("messages").stream().filter(m -> m.s("mtype").equals("10") && !m.containsKey("del" + userid)
				&& (m.s("sender").equals(userid) || m.s("receiver").equals(userid))).collect(Collectors.toList());
	}

	static String peer(Row m, String userid) {
		return m.s("sender").equals(userid) ? m.s("receiver") : m.s("sender");
	}

	static Row media(Row m) {
		return new Row().with("id", m.s("id"), "name", m.s("name"), "type", m.s("type"), "status", m.s("status"),
				"size", m.n("size"), "src", m.s("src"), "uploadtime", m.get("creatime"));
	}

	static Row addMedia(Store s, String userid, String name, String type, long size, String src) {
		Row m = new Row().with("id", s.newId("m"), "userid", userid, "name", name, "type", type, "status", "ready",
				"size", size, "src", src, "creatime", s.now());
		s.t("media").add(m);
		return m;
	}

	/** The user's own media item, or null. */
	static Row own(Store s, StubServer.Req r) {
		Row m = s.find("media", "id", r.p("id"));
		return m != null && m.s("userid").equals(r.s("userid")) ? m : null;
	}

	static {
		on("message.count", (r, s) -> {
			Row c = ok();
			for (String t : new String[] {"10", "20", "30"})
				c.put(t, inbox(s, r.s("userid"), t).stream().filter(m -> m.s("state").equals("0")).count());
			return c;
		});
		on("message.update", (r, s) -> {
			inbox(s, r.s("userid"), r.s("mtype")).forEach(m -> m.put("state", "1"));
			return ok();
		});
		on("message.getuser", (r, s) -> {
			String me = r.s("userid");
			Map<String, Row> talks = new LinkedHashMap<>();
			for (Row m : Store.newest(letters(s, me))) {
				Row p = s.user(peer(m, me));
				if (p != null && !talks.containsKey(p.s("id")))
					talks.put(p.s("id"), new Row().with("id", p.s("id"), "headimage", p.s("headimage"), "nickname",
							p.s("nickname"), "content", m.s("content"), "creatime", m.get("creatime"), "newcount", 0));
				if (p != null && m.s("receiver").equals(me) && m.s("state").equals("0"))
					talks.get(p.s("id")).put("newcount", (int) talks.get(p.s("id")).get("newcount") + 1);
			}
			return page(r, new ArrayList<>(talks.values()));
		});
		on("message.delfromu", (r, s) -> {
			letters(s, r.s("userid")).stream().filter(m -> peer(m, r.s("userid")).equals(r.s("fuserid")))
					.forEach(m -> m.put("del" + r.s("userid"), "1"));
			return ok();
		});
		on("message.quryuser", (r, s) -> {
			String me = r.s("userid");
			List<Row> l = new ArrayList<>();
			for (Row m : Store.newest(letters(s, me)))
				if (peer(m, me).equals(r.s("ruserid")))
					l.add(new Row().with("id", m.s("id"), "ttype", m.s("sender").equals(me) ? "1" : "2", "content",
							m.s("content"), "creatime", m.get("creatime"), "headimage", s.user(m.s("sender")).s("headimage")));
			return page(r, l);
		});
		on("message.add", (r, s) -> {
			if (s.user(r.p("userid")) == null || s.user(r.p("recevier")) == null)
				return fail("用户不存在");
			s.addMessage("10", r.s("userid"), r.s("recevier"), r.s("content"));
			s.queueNotice(r.s("recevier"), r.s("userid"), "10", r.s("content"));
			return ok();
		});
		on("message.qurynotice", (r, s) -> page(r, Store.newest(inbox(s, r.s("userid"), "20")).stream()
				.map(m -> new Row().with("id", m.s("id"), "state", m.s("state"), "content", m.s("content"), "creatime",
						m.get("creatime"))).collect(Collectors.toList())));
		on("message.qurycomment", (r, s) -> {
			// comments of others on my lessons (btype 1, bobj = the lesson) and replies to me (btype 2,
			// bobj = the comment replied to), each with the replies of its thread
			String me = r.s("userid");
			List<Row> l = new ArrayList<>();
			for (Row c : Store.newest(s.t("comments"))) {
				Row lesson = s.find("lessons", "id", c.s("lessonid")), a = s.user(c.s("memberid"));
				boolean top = c.s("referenceid").isEmpty();
				if (c.s("memberid").equals(me) || !(top ? lesson.s("memberId") : c.s("receiver")).equals(me))
					continue;
				Row parent = top ? null : s.find("comments", "id", c.s("referenceid"));
				Row bobj = top ? s.lessonRow(lesson) : new Row().with("headimage",
						s.user(parent.s("memberid")).s("headimage"), "content", parent.s("content"));
				l.add(new Row().with("id", c.s("id"), "headimage", a.s("headimage"), "nickname", a.s("nickname"),
						"content", c.s("content"), "creatime", c.get("creatime"), "btype", top ? "1" : "2", "bobj", bobj,
						"replylist", s.replies(top ? c.s("id") : c.s("referenceid")), "lessonid", c.s("lessonid"),
						"referenceid", c.s("referenceid"), "memberid", c.s("memberid")));
			}
			return page(r, l);
		});

		on("datas.ad", (r, s) -> s.t("ads").stream().map(a -> new Row().with("id", a.s("id"), "ctype", a.s("ctype"),
				"lid", a.s("lid"), "mid", a.s("mid"), "picurl", a.s("image"), "imgurl", a.s("image"), "pic", a.s("image"),
				"url", a.s("image"), "image", a.s("image"))).collect(Collectors.toList()));
		on("datas.searchkeys", (r, s) -> s.t("hotkeys"));
		on("datas.count", (r, s) -> {
			Row u = s.user(r.p("userid"));
			if (u == null)
				return fail("用户不存在");
			List<String> ls = Store.ids(s.lessonsOf(u.s("id")));
			BigDecimal space = s.where("media", "userid", u.s("id")).stream().map(m -> m.n("size"))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
			return ok().with("studentnum", s.students(ls).size(), "lsum", ls.size(), "commentnum",
					s.topComments(ls).size(), "likenum", s.t("likes").stream().filter(x -> ls.contains(x.s("lessonid")))
							.count(), "totalincome", u.n("totalincome"), "usespace", space);
		});
		on("datas.medialist", (r, s) -> page(r, Store.newest(s.where("media", "userid", r.s("userid"))).stream()
				.map(DataMethods::media).collect(Collectors.toList())));
		on("datas.mediadel", (r, s) -> {
			Row m = own(s, r);
			if (m == null)
				return fail("素材不存在");
			s.t("media").remove(m);
			s.blobs.remove("media/" + m.s("id"));
			return ok();
		});
		on("datas.mediarename", (r, s) -> {
			Row m = own(s, r);
			if (m == null)
				return fail("素材不存在");
			m.put("name", r.s("name"));
			return ok();
		});
		on("datas.addurl", (r, s) -> {
			if (s.user(r.p("userid")) == null)
				return fail("用户不存在");
			addMedia(s, r.s("userid"), r.s("fileName"), "Url", 0, r.s("urlStr"));
			return ok();
		});
		on("datas.upload", (r, s) -> {
			// body = the chunk at offset; appended only when offset is what is held; done at size
			if (s.user(r.p("userid")) == null)
				return fail("用户不存在");
			ByteArrayOutputStream b = s.uploads.computeIfAbsent(r.s("uploadid"), k -> new ByteArrayOutputStream());
			long size = Long.parseLong(r.s("size")), held = b.size();
			if (r.i("offset", -1) == held && held < size) {
				b.write(r.body);
				if (b.size() == size) {
					String name = r.s("filename");
					boolean video = name.toLowerCase().matches(".*\\.(mp4|3gp|avi|rmvb|mkv|flv|wmv|mov)");
					Row m = addMedia(s, r.s("userid"), name, video ? "Video" : "Image", size, "");
					s.blobs.put("media/" + m.s("id"), b.toByteArray());
				}
			}
			return ok().with("received", b.size());
		});

		on("topic.list", (r, s) -> s.t("topics").stream().map(t -> new Row().with("id", t.s("id"), "name", t.s("name"),
				"picurl", t.s("picurl"))).collect(Collectors.toList()));
		on("topic.lesson", (r, s) -> {
			Row t = s.find("topics", "id", r.p("tid"));
			List<Row> l = new ArrayList<>();
			JSONArray ids = t == null ? new JSONArray() : (JSONArray) t.get("lessons");
			for (int i = 0; i < ids.length(); i++) {
				Row lesson = s.find("lessons", "id", ids.optString(i));
				if (lesson != null && lesson.s("status").equals("published"))
					l.add(s.lessonRow(lesson));
			}
			return page(r, l);
		});
	}
}
