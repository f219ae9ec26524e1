// Stand-in for the platform's server (the app's ROOT_URL and the other hosts of the first commit):
// a small HTTP server on 127.0.0.1:80 answering from an in-memory Store seeded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	/** One API method: returns the value of the answer's "data" (a Row or a List). */
	public interface Call {
		Object run(Req r, Store s) throws Exception;
	}

	static final Map<String, Call> METHODS = new HashMap<>();
	/** Method groups: each class registers its methods with on(..) in its static block. */
	static final String[] GROUPS = {"UserMethods", "DataMethods", "LessonMethods"};
	/** System property holding the HttpHandler that the JVM's one HTTP server hands each request to. */
	private static final String HANDLER = "stubserver.handler";
	/** The lesson videos: full and preview (sic "Overiew"), by lesson id. */
	private static final Pattern VIDEO = Pattern.compile("/(?:getLessonMP4/true|getLessonMP4Overiew/false)_(.+)\\.mp4");
	private static StubServer running;

	public final Store store;

	private StubServer() throws Exception {
		store = new Store(System.getProperty("stubserver.seed", "stubs/server/stubserver/seed.json"));
		for (String g : GROUPS) {
			try {
				Class.forName("stubserver." + g);
			} catch (ClassNotFoundException e) {
				System.out.println("[stubserver] no method group " + g);
			}
		}
		if (System.getProperties().get(HANDLER) == null) {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", x -> ((HttpHandler) System.getProperties().get(HANDLER)).handle(x));
			http.start();
			System.out.println("[stubserver] listening on http://127.0.0.1:80");
		}
	}

	/**
	 * Starts the server once per JVM and returns it. Robolectric loads these classes once per sandbox:
	 * the JVM's one HTTP server then answers from the store of the sandbox that last called start().
	 */
	public static synchronized StubServer start() {
		try {
			if (running == null)
				running = new StubServer();
			System.getProperties().put(HANDLER, (HttpHandler) running::handle);
			return running;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	static void on(String method, Call c) {
		METHODS.put(method, c);
	}

	public static Row ok() {
		return new Row().with("success", true);
	}

	/** A failure; the client reads the text as "message" (and user.addteacher as "ret"). */
	public static Row fail(String message) {
		return new Row().with("success", false, "message", message, "ret", message);
	}

	/** One page of rows as "datas"; the page is pageNo or pageNum, 20 rows unless pageSize says. */
	public static Row page(Req r, List<?> rows) {
		int size = Math.max(1, r.i("pageSize", 20));
		int from = Math.min(rows.size(), (Math.max(1, r.i("pageNo", r.i("pageNum", 1))) - 1) * size);
		return ok().with("datas", rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			Req r = new Req(x);
			String path = x.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
			Matcher video = VIDEO.matcher(path);
			byte[] out;
			synchronized (store) {
				if (path.startsWith("/img/")) {
					out = store.blobs.get(path.substring(1));
					out = out != null ? out : png(path);
					type = "image/png";
				} else if (path.equals("/media/download.do")) {
					Row m = store.find("media", "id", r.p("id"));
					out = m == null ? null : store.blobs.get("media/" + m.s("id"));
					if (out == null && m != null && m.s("type").equals("Image"))
						out = png(m.s("name"));
					type = m == null ? type : URLConnection.guessContentTypeFromName(m.s("name"));
					type = type == null ? "application/octet-stream" : type;
				} else if (path.startsWith("/app/")) {
					Row v = store.t("version").get(0);
					out = path.equals("/app/update.json") ? new JSONArray().put(new JSONObject(v)).toString().getBytes("GBK")
							: path.equals("/app/" + v.s("fileName")) ? ("stand-in apk " + v.s("verName")).getBytes(UTF_8) : null;
					type = path.endsWith(".json") ? "application/json;charset=GBK" : "application/vnd.android.package-archive";
				} else if (video.matches()) {
					out = store.find("lessons", "id", video.group(1)) != null ? "stand-in mp4".getBytes(UTF_8) : null;
					type = "video/mp4";
				} else if (path.equals("/easemob/login")) {
					out = (store.user(r.p("username")) != null ? "{\"ok\":true}" : "{\"ok\":false,\"error\":\"unknown user\"}").getBytes(UTF_8);
				} else if (path.equals("/easemob/poll")) {
					List<Row> q = store.chat.remove(r.s("username"));
					out = new JSONObject().put("messages", JSONObject.wrap(q != null ? q : List.of())).toString().getBytes(UTF_8);
				} else {
					Call c = METHODS.get(r.s("method"));
					Object data = c == null ? fail("unknown method " + r.s("method")) : c.run(r, store);
					out = new JSONObject().put("data", JSONObject.wrap(data)).toString().getBytes(UTF_8);
				}
			}
			send(x, out == null ? 404 : 200, type, out == null ? new byte[0] : out);
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	/** A small PNG of one colour made from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[64 * 64];
		Arrays.fill(px, name.hashCode() | 0x404040);
		img.setRGB(0, 0, 64, 64, px, 0, 64);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** The request's parameters (query string and form or multipart body), file parts and raw body. */
	public static class Req {
		private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public final byte[] body;

		Req(HttpExchange x) throws IOException {
			form(x.getRequestURI().getRawQuery());
			body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				multipart(type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else if (!type.startsWith("application/octet-stream"))
				form(new String(body, UTF_8));
		}

		private void form(String q) {
			if (q != null)
				for (String kv : q.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						params.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
		}

		private void multipart(String boundary) {
			String all = new String(body, ISO_8859_1), sep = "\r\n--" + boundary;
			int i = all.indexOf(sep.substring(2));
			while (i >= 0) {
				int start = all.indexOf("\r\n", i) + 2, next = all.indexOf(sep, start);
				if (start < 2 || next < 0)
					break;
				int h = all.indexOf("\r\n\r\n", start);
				Matcher m = NAME.matcher(all.substring(start, Math.max(start, h)));
				if (h >= 0 && h < next && m.find()) {
					byte[] v = all.substring(h + 4, next).getBytes(ISO_8859_1);
					if (all.substring(start, h).contains("filename="))
						files.put(m.group(1), v);
					else
						params.put(m.group(1), new String(v, UTF_8));
				}
				i = next + 2;
			}
		}

		/** The parameter, or null when it is missing, "" or "null". */
		public String p(String k) {
			String v = params.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		/** The parameter, or "" when it is missing, "" or "null". */
		public String s(String k) {
			String v = p(k);
			return v == null ? "" : v;
		}

		public int i(String k, int d) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}
	}
}
