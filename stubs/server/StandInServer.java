// Stands in for the app's server at MyGlobal.domain: a small working replacement on 127.0.0.1.
// This file is the core (routing by URL prefix, sessions, form and multipart parsing, JSON answers,
// the data file and stored files); the answers of each area live in the *Area files beside it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	/** The data file the server starts from. */
	public static final String DATA = "stubs/server/data.json";

	private final HttpServer http;
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	/** Uploaded files (and the data file's own files, from files/ beside it), by the name the picture URLs carry. */
	final File files;
	/** The whole state: the data file's tables, changed by what the app sends. */
	final JSONObject db;
	/** Check codes "sent" by SMS, newest last: "mobile:code". */
	public final List<String> sms = new ArrayList<>();

	public interface Handler {
		JSONObject handle(Request r) throws Exception;
	}

	/** A refused request: answered with a non-zero Ret_Code and this message. */
	public static class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	public static class Session {
		final String id;
		String doctorId;
		String clientId;
		String checkName, checkCode;

		Session(String id) {
			this.id = id;
		}
	}

	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** One request: its path after the route's prefix, its fields, files and session. */
	public class Request {
		public final String rest;
		public final List<String> segments = new ArrayList<>();
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Upload> uploads = new LinkedHashMap<>();
		public Session session;
		HttpExchange ex;
		String contentType = "application/json; charset=utf-8";
		byte[] raw;

		Request(String rest) {
			this.rest = rest;
			for (String s : rest.split("/"))
				if (s.length() > 0)
					segments.add(decode(s, "UTF-8"));
		}

		/** A form field, or the path segment after a segment of that name (.../Key/abc/...). */
		public String get(String name) {
			String v = params.get(name);
			if (v != null)
				return v;
			int i = segments.indexOf(name);
			return i >= 0 && i + 1 < segments.size() ? segments.get(i + 1) : null;
		}

		public String get(String name, String def) {
			String v = get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		/** A required field: missing or empty is refused. */
		public String need(String name) throws Fail {
			String v = get(name);
			if (v == null || v.trim().length() == 0)
				throw new Fail("缺少参数" + name);
			return v;
		}

		public int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page", get("Page", "1"))));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		/** Values of name0, name1 ... in order. */
		public List<String> list(String name) {
			List<String> l = new ArrayList<>();
			for (Map.Entry<String, String> e : params.entrySet())
				if (e.getKey().matches(java.util.regex.Pattern.quote(name) + "\\d+"))
					l.add(e.getValue());
			return l;
		}

		/** The logged-in doctor of this session. */
		public JSONObject doctor() throws Fail {
			JSONObject d = session.doctorId == null ? null : find("doctors", "doctor_id", session.doctorId);
			if (d == null)
				throw new Fail("请先登录");
			return d;
		}

		/** Stores the uploads named name0, name1 ... and returns their stored names. */
		public List<String> savePics(String name) throws IOException {
			List<String> l = new ArrayList<>();
			for (Map.Entry<String, Upload> e : uploads.entrySet())
				if (e.getKey().startsWith(name))
					l.add(save(e.getValue()));
			return l;
		}

		/** Answers with raw bytes (a stored file) instead of JSON. */
		public JSONObject file(byte[] data, String type) {
			raw = data;
			contentType = type;
			return null;
		}
	}

	public StandInServer(int port) throws IOException, JSONException {
		this(port, new File(DATA));
	}

	public StandInServer(int port, File data) throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		for (JSONObject d : rows("doctors"))
			if (d.has("password"))
				d.put("password_md5", md5((String) d.remove("password")));
		files = Files.createTempDirectory("standin").toFile();
		files.deleteOnExit();
		File pics = new File(data.getParentFile(), "files");
		File[] own = pics.listFiles();
		if (own != null)
			for (File f : own)
				Files.copy(f.toPath(), new File(files, f.getName()).toPath());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::serve);
		AccountArea.register(this);
		PatientArea.register(this);
		ChatArea.register(this);
		MessageArea.register(this);
		ExpertArea.register(this);
		ClinicArea.register(this);
	}

	/**
	 * Starts a server for the app in this JVM: on the port of the awjk.domain setting when one is
	 * set (MyGlobal reads it once, so later servers must take the same port), else on a free port,
	 * which then becomes the setting (with awjk.recordCallBack beside it).
	 */
	public static StandInServer startForApp() throws IOException, JSONException {
		String set = System.getProperty("awjk.domain");
		int port = set == null ? 0 : java.net.URI.create(set).getPort();
		StandInServer s = new StandInServer(port).start();
		System.setProperty("awjk.domain", s.domain());
		System.setProperty("awjk.recordCallBack", s.domain() + "web/index");
		return s;
	}

	public StandInServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the awjk.domain setting: this server's root URL. */
	public String domain() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Routes a URL prefix of MyGlobal (without the domain) to a handler. */
	public void route(String prefix, Handler h) {
		routes.put(prefix, h);
	}

	public static void main(String[] args) throws IOException, JSONException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StandInServer s = args.length > 1 ? new StandInServer(port, new File(args[1])) : new StandInServer(port);
		s.start();
		System.out.println("stand-in server at " + s.domain() + "  (-Dawjk.domain=" + s.domain() + ")");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			String prefix = null;
			for (String p : routes.keySet())
				if (path.startsWith(p) && (prefix == null || p.length() > prefix.length())
						&& (p.endsWith("/") || path.length() == p.length() || path.charAt(p.length()) == '/'))
					prefix = p;
			if (prefix == null) {
				send(ex, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request r = new Request(path.substring(prefix.length()));
			r.ex = ex;
			readBody(ex, r);
			r.session = session(ex);
			JSONObject answer;
			try {
				synchronized (this) {
					answer = routes.get(prefix).handle(r);
				}
			} catch (Fail f) {
				answer = new JSONObject().put("Ret_Code", 1).put("Msg", f.getMessage());
			}
			if (answer != null)
				send(ex, 200, r.contentType, answer.toString().getBytes(StandardCharsets.UTF_8));
			else if (r.raw != null)
				send(ex, 200, r.contentType, r.raw);
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The session named by the PHPSESSID cookie; a new one (and its cookie) when there is none. */
	private synchronized Session session(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1]))
					return sessions.get(kv[1]);
			}
		return newSession(ex);
	}

	/** Starts a fresh session and sets its cookie on the answer (login does so too). */
	synchronized Session newSession(HttpExchange ex) {
		Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
		sessions.put(s.id, s);
		ex.getResponseHeaders().set("Set-Cookie", "PHPSESSID=" + s.id + "; Path=/");
		return s;
	}

	synchronized void endSession(Session s) {
		sessions.remove(s.id);
	}

	Session newSession(Request r) {
		return r.session = newSession(r.ex);
	}

	private static void readBody(HttpExchange ex, Request r) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(bo);
		byte[] body = bo.toByteArray();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			form(query, "UTF-8", r.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0)
			return;
		if (type.startsWith("application/x-www-form-urlencoded"))
			form(new String(body, StandardCharsets.ISO_8859_1), charset(type, "UTF-8"), r.params);
		else if (type.startsWith("multipart/form-data"))
			multipart(body, attr(type, "boundary"), r);
	}

	private static void form(String s, String charset, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.length() == 0)
				continue;
			String[] kv = pair.split("=", 2);
			into.put(decode(kv[0], charset), kv.length > 1 ? decode(kv[1], charset) : "");
		}
	}

	/** Splits a multipart/form-data body into its text fields and files. */
	private static void multipart(byte[] body, String boundary, Request r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String disposition = "", partType = "text/plain; charset=UTF-8";
			for (String line : head.split("\r\n")) {
				String low = line.toLowerCase();
				if (low.startsWith("content-disposition:"))
					disposition = line;
				else if (low.startsWith("content-type:"))
					partType = line.substring(13).trim();
			}
			String name = attr(disposition, "name"), fileName = attr(disposition, "filename");
			if (fileName != null)
				r.uploads.put(name, new Upload(fileName, content));
			else if (name != null)
				r.params.put(name, new String(content, java.nio.charset.Charset.forName(charset(partType, "UTF-8"))));
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		if (from < 0)
			return -1;
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** An attribute of a header value: boundary=..., name="...", charset=... */
	private static String attr(String header, String name) {
		for (String p : header.split(";")) {
			String[] kv = p.trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name))
				return kv[1].trim().replaceAll("^\"|\"$", "");
		}
		return null;
	}

	private static String charset(String type, String def) {
		String c = attr(type, "charset");
		return c == null ? def : c;
	}

	private static String decode(String s, String charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- helpers for the areas

	public JSONArray table(String name) {
		JSONArray a = db.optJSONArray(name);
		if (a == null)
			try {
				db.put(name, a = new JSONArray());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		return a;
	}

	public JSONObject find(String table, String key, String value) {
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optString(key).equals(value))
				return a.optJSONObject(i);
		return null;
	}

	/** A row that must exist, or the request is refused with msg. */
	public JSONObject must(String table, String key, String value, String msg) throws Fail {
		JSONObject o = value == null ? null : find(table, key, value);
		if (o == null)
			throw new Fail(msg);
		return o;
	}

	public List<JSONObject> rows(String table) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	/** One more than the largest numeric id under key in the table. */
	public String nextId(String table, String key) {
		long max = 0;
		for (JSONObject o : rows(table))
			max = Math.max(max, o.optLong(key));
		return String.valueOf(max + 1);
	}

	public JSONObject add(String table, JSONObject row) {
		table(table).put(row);
		return row;
	}

	public void remove(String table, JSONObject row) {
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == row) {
				a.remove(i);
				return;
			}
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("Ret_Code", 0).put("Msg", "成功");
	}

	public static JSONObject ok(Object data) throws JSONException {
		return ok().put("Data", data);
	}

	/** Page (from 1) of size items. */
	public static <T> List<T> page(List<T> l, int page, int size) {
		int from = Math.min(l.size(), (page - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	/**
	 * Head/tail paging of a list ordered newest first by numeric id key: a head id gives the items
	 * newer than it, a tail id the next size items older than it, none the first size items.
	 */
	public static List<JSONObject> cursor(List<JSONObject> l, String key, String head, String tail, int size) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : l) {
			long id = o.optLong(key);
			if (head != null && head.length() > 0) {
				if (id > Long.parseLong(head))
					out.add(o);
			} else if (tail == null || tail.length() == 0 || id < Long.parseLong(tail)) {
				if (out.size() < size)
					out.add(o);
			}
		}
		return out;
	}

	/** Newest first by the numeric id under key. */
	public static List<JSONObject> newestFirst(List<JSONObject> l, String key) {
		l.sort((a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
		return l;
	}

	/** Times travel as second timestamps (the app's MyUtil.pareToDate formats them). */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The next number of a counter kept in the state (ids shared across tables, from 1000). */
	public String seq(String name) throws JSONException {
		JSONObject c = db.optJSONObject("seq");
		if (c == null)
			db.put("seq", c = new JSONObject());
		long n = c.optLong(name, 999) + 1;
		c.put(name, n);
		return String.valueOf(n);
	}

	/** This server's root URL as the request reached it, for URLs the app loads itself. */
	public static String base(Request r) {
		return "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/";
	}

	/** Lowercase hex MD5 of the UTF-8 bytes, as the app's MyUtil.getMD5By32. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores an uploaded file under a new name and returns that name. */
	public String save(Upload u) throws IOException {
		String ext = u.fileName.lastIndexOf('.') >= 0 ? u.fileName.substring(u.fileName.lastIndexOf('.')) : "";
		String name = UUID.randomUUID().toString().replace("-", "") + ext;
		Files.write(new File(files, name).toPath(), u.data);
		return name;
	}

	/** Answers a stored file by its name, or nothing (404) when there is none. */
	public JSONObject serveFile(Request r, String name) throws IOException {
		File f = name == null ? null : new File(files, new File(name).getName());
		if (f == null || !f.isFile())
			return null;
		String type = Files.probeContentType(f.toPath());
		return r.file(Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
	}
}
