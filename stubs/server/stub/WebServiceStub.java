package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web service (http://api.example/mitubews/v1/): a small working
 * replacement that keeps its state in memory, loaded from a JSON seed file.
 * <p>
 * Seed file (every key but the ids optional):
 * <pre>
 * {"users":[{"id","email","password" (MD5 hex),"name","photo","country","verified" (true),"disabled" (false)}],
 *  "wants":[{"id","owner","content","created","total_follows","followers":[user ids],
 *            "attachment":{"id","media","url","thumb_url","total_views"}}],
 *  "shares":[{"id","owner","content","created","type","subtype","url","attachment"}],
 *  "replies":[{"id","owner","want_id" or "share_id","content","created"}],
 *  "notifications":[{"id","user","type","actor","created","read",
 *                    "want_id" or "share_id" (+ "reply_id","sub_reply") or "system":"text"}]}
 * </pre>
 * A want's total_follows counts its listed followers too. Missing times default to the load time.
 * The example seed stubs/server/seed.json has ann@example.com / apple (verified),
 * bob@example.com / banana (not verified) and cid@example.com / cherry (disabled).
 * <p>
 * Run: {@code WebServiceStub <seed.json> [port]}; it prints the port and keeps serving.
 */
public class WebServiceStub {
	public static final int PAGE_SIZE = 10;
	static final String BASE = "/mitubews/v1/";
	static final String PHOTO_URL = "http://api.example/mitubews/v1/photos/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	static class User {
		String _id, _email, _password, _name, _photo, _country;
		boolean _verified, _disabled;
	}

	static class Att {
		String _id, _media, _url, _thumb;
		int _views;
	}

	// a want or a share
	static class Post {
		boolean _share;
		String _id, _owner, _content, _created, _type, _subtype, _url;
		int _baseFollows;
		Att _att;
		Set<String> _followers = new HashSet<>(), _later = new HashSet<>();
		Map<String, String> _reports = new HashMap<>();
	}

	static class Reply {
		String _id, _owner, _wantId, _shareId, _content, _created;
		Set<String> _helpful = new HashSet<>();
		Map<String, String> _reports = new HashMap<>();
	}

	static class Note {
		int _id;
		String _user, _type, _actor, _created, _wantId, _shareId, _replyId, _system;
		boolean _subReply, _read;
	}

	static class Part {
		String _type, _filename;
		byte[] _data;
	}

	// an error answer
	static class Fail extends Exception {
		final int _status;
		final String _code;

		Fail(int status, String code, String message) {
			super(message);
			_status = status;
			_code = code;
		}
	}

	private final Map<String, User> _users = new LinkedHashMap<>();
	private final Map<String, Post> _wants = new LinkedHashMap<>();
	private final Map<String, Post> _shares = new LinkedHashMap<>();
	private final Map<String, Reply> _replies = new LinkedHashMap<>();
	private final List<Note> _notes = new ArrayList<>();
	private final Map<String, String> _auths = new HashMap<>();
	private final Map<String, Part> _photos = new HashMap<>();
	private int _nextNote = 1, _nextId = 1;
	private HttpServer _server;
	private ExecutorService _pool;

	public static WebServiceStub start(String seedPath, int port) throws IOException {
		WebServiceStub s = new WebServiceStub();
		try {
			s.load(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Bad seed file " + seedPath + ": " + e.getMessage(), e);
		}
		s._server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s._pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebServiceStub");
			t.setDaemon(true);
			return t;
		});
		s._server.setExecutor(s._pool);
		s._server.createContext("/", s::handle);
		s._server.start();
		return s;
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
		_pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: WebServiceStub <seed.json> [port]");
			System.exit(2);
		}
		WebServiceStub s = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(s.port());
		new CountDownLatch(1).await();
	}

	// ---- seed ----

	private void load(JSONObject seed) throws JSONException {
		String now = now();
		JSONArray a = seed.optJSONArray("users");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u._id = o.getString("id");
			u._email = o.optString("email");
			u._password = o.optString("password");
			u._name = o.optString("name");
			u._photo = o.optString("photo");
			u._country = o.optString("country");
			u._verified = o.optBoolean("verified", true);
			u._disabled = o.optBoolean("disabled", false);
			_users.put(u._id, u);
		}
		for (String kind : new String[] {"wants", "shares"}) {
			a = seed.optJSONArray(kind);
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Post p = new Post();
				p._share = kind.equals("shares");
				p._id = o.getString("id");
				p._owner = o.optString("owner");
				p._content = o.optString("content");
				p._created = o.optString("created", now);
				p._type = o.optString("type", p._share ? "" : "general");
				p._subtype = o.optString("subtype");
				p._url = o.optString("url");
				JSONArray f = o.optJSONArray("followers");
				for (int j = 0; f != null && j < f.length(); j++)
					p._followers.add(f.getString(j));
				p._baseFollows = Math.max(0, o.optInt("total_follows", 0) - p._followers.size());
				JSONObject at = o.optJSONObject("attachment");
				if (at != null) {
					p._att = new Att();
					p._att._id = at.getString("id");
					p._att._media = at.optString("media", "photo");
					p._att._url = at.optString("url");
					p._att._thumb = at.optString("thumb_url", p._att._url);
					p._att._views = at.optInt("total_views", 0);
				}
				(p._share ? _shares : _wants).put(p._id, p);
			}
		}
		a = seed.optJSONArray("replies");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Reply r = new Reply();
			r._id = o.getString("id");
			r._owner = o.optString("owner");
			r._wantId = o.optString("want_id", null);
			r._shareId = o.optString("share_id", null);
			r._content = o.optString("content");
			r._created = o.optString("created", now);
			_replies.put(r._id, r);
		}
		a = seed.optJSONArray("notifications");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Note n = new Note();
			n._id = o.getInt("id");
			n._user = o.optString("user");
			n._type = o.optString("type");
			n._actor = o.optString("actor");
			n._created = o.optString("created", now);
			n._read = o.optBoolean("read", false);
			n._wantId = o.optString("want_id", null);
			n._shareId = o.optString("share_id", null);
			n._replyId = o.optString("reply_id", "");
			n._subReply = o.optBoolean("sub_reply", false);
			n._system = o.optString("system", null);
			_notes.add(n);
			_nextNote = Math.max(_nextNote, n._id + 1);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null || !path.startsWith(BASE))
				throw new Fail(404, "EM0002", "No such path");
			String[] seg = path.substring(BASE.length()).split("/");
			Map<String, String> p = new HashMap<>();
			Map<String, Part> parts = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, ctype, p, parts);
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
			Object r;
			synchronized (this) {
				r = route(ex.getRequestMethod().toUpperCase(), seg, p, parts, ex.getRequestHeaders().getFirst("Authorization"));
			}
			if (r instanceof Part) {
				out = ((Part) r)._data;
				type = ((Part) r)._type;
			} else {
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f._status;
			out = error(f._code, f.getMessage());
		} catch (Exception e) {
			status = 500;
			out = error("EM0000", "Server error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] error(String code, String message) {
		try {
			return new JSONObject().put("error", true).put("code", code).put("message", message)
					.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// key=value&... (raw, URL-encoded UTF-8) into p
	private static void parseForm(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty())
			return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		// bytes came in as ISO-8859-1; re-read them as UTF-8 after percent-decoding
		String d = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
		return new String(d.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	// multipart/form-data: file parts into parts, plain fields into p
	private static void parseMultipart(byte[] body, String ctype, Map<String, String> p, Map<String, Part> parts) throws Fail {
		String b = attr(ctype, "boundary");
		if (b == null)
			throw new Fail(400, "EM0004", "Missing multipart boundary");
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2, end = s.indexOf("\r\n" + delim, start);
			if (start < 2 || end < 0)
				break;
			String part = s.substring(start, end);
			int h = part.indexOf("\r\n\r\n");
			String head = h < 0 ? part : part.substring(0, h), data = h < 0 ? "" : part.substring(h + 4);
			String name = null;
			Part pt = new Part();
			pt._type = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				String low = line.toLowerCase();
				if (low.startsWith("content-disposition:")) {
					name = attr(line, "name");
					pt._filename = attr(line, "filename");
				} else if (low.startsWith("content-type:"))
					pt._type = line.substring(13).trim();
			}
			pt._data = data.getBytes(StandardCharsets.ISO_8859_1);
			if (name != null) {
				if (pt._filename != null)
					parts.put(name, pt);
				else
					p.put(name, new String(pt._data, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	// value of ; key=value or ; key="value" in a header
	private static String attr(String header, String key) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith(key + "=")) {
				String v = piece.substring(key.length() + 1).trim();
				return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	// ---- routes ----

	private Object route(String method, String[] seg, Map<String, String> p, Map<String, Part> parts, String auth) throws Exception {
		if (seg.length == 0 || seg.length > 3 || seg[0].isEmpty())
			throw new Fail(404, "EM0002", "No such path");
		String id = seg.length > 1 ? seg[1] : null;
		String key = method + " " + seg[0] + (seg.length > 1 ? "/" + (seg[0].equals("me") ? seg[1] : "*") : "")
				+ (seg.length > 2 ? "/" + seg[2] : "");
		switch (key) {
		case "POST login":
			return login(p);
		case "POST register":
			return register(p);
		case "GET verify":
			userByEmail(need(p, "email"), true)._verified = true;
			return ok();
		case "GET photos/*":
			// photos are public, as images are
			Part ph = _photos.get(id);
			if (ph == null)
				throw new Fail(404, "EM0002", "No such photo");
			return ph;
		}
		User me = auth == null ? null : _users.get(_auths.get(auth.trim()));
		if (me == null)
			throw new Fail(401, "EM0001", "Not logged in");
		boolean share = seg[0].equals("shares");
		Map<String, Post> posts = share ? _shares : _wants;
		String what = share ? "share" : "want";
		Post w;
		Reply r;
		switch (key) {
		case "GET me":
			return userResult(me);
		case "POST me":
			if (p.containsKey("name"))
				me._name = p.get("name");
			if (p.containsKey("photo"))
				me._photo = p.get("photo");
			if (p.containsKey("locate_country"))
				me._country = p.get("locate_country");
			return userResult(me);
		case "POST me/portrait":
			Part img = parts.get("IMAGE1");
			if (img == null)
				throw new Fail(400, "EM0004", "Missing IMAGE1 file part");
			String ext = img._filename == null ? "" : img._filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
			String name = me._id + "-" + _nextId++ + ext;
			_photos.put(name, img);
			me._photo = PHOTO_URL + name;
			return userResult(me);
		case "POST wants/*/follow":
		case "DELETE wants/*/follow":
			w = find(_wants, id, "want");
			if (method.equals("DELETE"))
				w._followers.remove(me._id);
			else if (w._followers.add(me._id))
				notify(w._owner, "follow", me._id, w, null);
			return ok().put("total_follows", w._baseFollows + w._followers.size());
		case "POST wants/*/replylater":
			w = find(_wants, id, "want");
			if (w._later.add(me._id))
				notify(w._owner, "willreply", me._id, w, null);
			return ok();
		case "DELETE wants/*/replylater":
			find(_wants, id, "want")._later.remove(me._id);
			return ok();
		case "POST wants/*/report":
		case "POST shares/*/report":
			find(posts, id, what)._reports.put(me._id, p.getOrDefault("reason", ""));
			return ok();
		case "DELETE wants/*/report":
		case "DELETE shares/*/report":
			find(posts, id, what)._reports.remove(me._id);
			return ok();
		case "GET wants/*":
		case "GET shares/*":
			return ok().put(what, postJson(find(posts, id, what), me._id));
		case "DELETE wants/*":
		case "DELETE shares/*":
			owner(find(posts, id, what)._owner, me);
			posts.remove(id);
			_replies.values().removeIf(x -> id.equals(share ? x._shareId : x._wantId));
			return ok();
		case "POST replies/*/report":
			r = find(_replies, id, "reply");
			String reason = p.getOrDefault("reason", "");
			if (!reason.equals("helpful"))
				r._reports.put(me._id, reason);
			else if (r._helpful.add(me._id))
				notify(r._owner, "help", me._id, r._wantId != null ? _wants.get(r._wantId) : _shares.get(r._shareId), r);
			return ok();
		case "DELETE replies/*/report":
			find(_replies, id, "reply")._reports.remove(me._id);
			return ok();
		case "GET replies/*":
			return ok().put("reply", replyJson(find(_replies, id, "reply"), me._id));
		case "DELETE replies/*":
			owner(find(_replies, id, "reply")._owner, me);
			_replies.remove(id);
			return ok();
		case "POST attachments/*/view":
			for (Map<String, Post> m : List.of(_wants, _shares))
				for (Post x : m.values())
					if (x._att != null && x._att._id.equals(id))
						return ok().put("total_views", ++x._att._views);
			throw new Fail(404, "EM0002", "No such attachment");
		case "GET notifications":
			return notifications(me, p);
		}
		throw new Fail(404, "EM0002", "No such path: " + key);
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		String type = need(p, "account_type");
		User u;
		if (type.equals("1")) {
			u = userByEmail(p.getOrDefault("email", ""), false);
			if (u == null || !u._password.equalsIgnoreCase(p.getOrDefault("password", "")))
				throw new Fail(401, "EM0011", "Wrong email or password");
			if (u._disabled)
				throw new Fail(403, "EM0013", "Account disabled");
			if (!u._verified)
				throw new Fail(403, "EM0017", "Email not verified");
		} else if (type.equals("2") || type.equals("3")) {
			if (p.getOrDefault("token", "").isEmpty())
				throw new Fail(401, "EM0011", "Empty token");
			String email = need(p, "email");
			u = userByEmail(email, false);
			if (u == null) {
				u = newUser(email, "", p.getOrDefault("name", ""));
				u._photo = p.getOrDefault("photo", "");
				u._verified = true;
			}
			if (u._disabled)
				throw new Fail(403, "EM0013", "Account disabled");
		} else
			throw new Fail(400, "EM0004", "Bad account_type");
		String auth = UUID.randomUUID().toString();
		_auths.put(auth, u._id);
		return ok().put("auth", auth);
	}

	private JSONObject register(Map<String, String> p) throws Exception {
		String email = need(p, "email"), password = need(p, "password");
		if (userByEmail(email, false) != null)
			throw new Fail(409, "EM0005", "Email already registered");
		return ok().put("user_id", newUser(email, password, p.getOrDefault("name", ""))._id);
	}

	private JSONObject notifications(User me, Map<String, String> p) throws Exception {
		String filter = need(p, "filter");
		if (!filter.equals("new") && !filter.equals("old"))
			throw new Fail(400, "EM0004", "filter must be new or old");
		boolean unread = filter.equals("new");
		String max = p.getOrDefault("max_id", "");
		int maxId;
		try {
			maxId = max.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(max.trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "EM0004", "Bad max_id");
		}
		List<Note> hits = new ArrayList<>();
		for (Note n : _notes)
			if (n._user.equals(me._id) && n._read != unread)
				hits.add(n);
		if ("true".equals(p.get("summary")))
			return ok().put("total_items", hits.size());
		hits.removeIf(n -> n._id >= maxId);
		hits.sort((x, y) -> Integer.compare(y._id, x._id));
		JSONArray arr = new JSONArray();
		for (Note n : hits.subList(0, Math.min(PAGE_SIZE, hits.size()))) {
			arr.put(noteJson(n));
			n._read = true;
		}
		return ok().put("notifications", arr);
	}

	// ---- state helpers ----

	private static String now() {
		return TIME.format(Instant.now());
	}

	private static String need(Map<String, String> p, String k) throws Fail {
		String v = p.get(k);
		if (v == null || v.isEmpty())
			throw new Fail(400, "EM0004", "Missing parameter " + k);
		return v;
	}

	private static <T> T find(Map<String, T> m, String id, String what) throws Fail {
		T t = m.get(id);
		if (t == null)
			throw new Fail(404, "EM0002", "No such " + what + " " + id);
		return t;
	}

	private static void owner(String owner, User me) throws Fail {
		if (!me._id.equals(owner))
			throw new Fail(403, "EM0003", "Not the owner");
	}

	private User userByEmail(String email, boolean must) throws Fail {
		for (User u : _users.values())
			if (u._email.equalsIgnoreCase(email))
				return u;
		if (must)
			throw new Fail(404, "EM0002", "No such user " + email);
		return null;
	}

	private User newUser(String email, String password, String name) {
		User u = new User();
		do
			u._id = "u" + _nextId++;
		while (_users.containsKey(u._id));
		u._email = email;
		u._password = password;
		u._name = name.isEmpty() ? email.replaceAll("@.*", "") : name;
		u._photo = "";
		u._country = "";
		_users.put(u._id, u);
		return u;
	}

	// a new notification for owner, unless the actor is the owner
	private void notify(String owner, String type, String actor, Post post, Reply r) {
		if (owner == null || owner.equals(actor) || post == null)
			return;
		Note n = new Note();
		n._id = _nextNote++;
		n._user = owner;
		n._type = type;
		n._actor = actor;
		n._created = now();
		n._wantId = post._share ? null : post._id;
		n._shareId = post._share ? post._id : null;
		n._replyId = r == null ? "" : r._id;
		_notes.add(n);
	}

	// ---- JSON forms ----

	// a success answer to fill
	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", false);
	}

	private JSONObject actor(String userId) throws JSONException {
		User u = _users.get(userId);
		return new JSONObject().put("id", userId == null ? "" : userId).put("name", u == null ? "" : u._name)
				.put("photo", u == null ? "" : u._photo);
	}

	private JSONObject userResult(User u) throws JSONException {
		return ok().put("user", new JSONObject().put("id", u._id).put("email", u._email)
				.put("name", u._name).put("photo", u._photo).put("locate_country", u._country));
	}

	private int replyCount(Post p) {
		int n = 0;
		for (Reply r : _replies.values())
			if (p._id.equals(p._share ? r._shareId : r._wantId))
				n++;
		return n;
	}

	private JSONObject postJson(Post p, String me) throws JSONException {
		JSONObject o = new JSONObject().put("id", p._id).put("created", p._created).put("content", p._content)
				.put("type", p._type);
		if (p._share)
			o.put("subtype", p._subtype).put("url", p._url);
		else
			o.put("total_follows", p._baseFollows + p._followers.size());
		o.put("total_replies", replyCount(p)).put("actor", actor(p._owner));
		if (p._att != null)
			o.put("attachment", new JSONObject().put("id", p._att._id).put("media", p._att._media).put("url", p._att._url)
					.put("thumb_url", p._att._thumb).put("total_views", p._att._views));
		JSONObject st = new JSONObject();
		if (!p._share)
			st.put("following", p._followers.contains(me)).put("reply_later", p._later.contains(me));
		return o.put("status_to_me", st.put("reporting", p._reports.containsKey(me)));
	}

	private JSONObject replyJson(Reply r, String me) throws JSONException {
		return new JSONObject().put("id", r._id).put("created", r._created).put("content", r._content)
				.put("helpful", r._helpful.contains(me)).put("actor", actor(r._owner))
				.put("status_to_me", new JSONObject().put("reporting", r._reports.containsKey(me)));
	}

	private JSONObject noteJson(Note n) throws JSONException {
		JSONObject o = new JSONObject().put("id", n._id).put("created", n._created).put("type", n._type)
				.put("actor", actor(n._actor));
		String pid = n._wantId != null ? n._wantId : n._shareId;
		if (pid == null || n._system != null)
			return o.put("system", new JSONObject().put("content", n._system == null ? "" : n._system));
		Post p = (n._wantId != null ? _wants : _shares).get(pid);
		JSONObject src = new JSONObject().put("id", pid).put("content", p == null ? "" : p._content)
				.put("reply_id", n._replyId == null ? "" : n._replyId).put("sub_reply", n._subReply);
		if (p != null)
			src.put("actor", actor(p._owner));
		return o.put(n._wantId != null ? "want" : "share", src);
	}
}
