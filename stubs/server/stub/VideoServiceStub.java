package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the YouTube Data API v3 video service: videos insert by the resumable upload protocol
 * and videos list, kept in memory on com.sun.net.httpserver. It can be told to refuse every request.
 */
public class VideoServiceStub {
	private HttpServer _server;
	private volatile int _refuse = 0;
	private int _count = 0;
	// upload session -> video, video id -> video
	private final Map<String, Video> _sessions = new HashMap<String, Video>();
	private final Map<String, Video> _videos = new HashMap<String, Video>();

	private static class Video {
		String _id;
		JSONObject _resource;
		long _received = 0;
		long _total = -1;

		boolean complete() {
			return _total >= 0 && _received == _total;
		}
	}

	public static VideoServiceStub start(int port) throws IOException {
		VideoServiceStub stub = new VideoServiceStub();
		stub._server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub._server.createContext("/", stub::handle);
		stub._server.start();
		return stub;
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	public String rootUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	// 0 serves normally; else every request gets this HTTP status with a Google JSON error
	public void refuseWith(int status) {
		_refuse = status;
	}

	public void stop() {
		_server.stop(0);
	}

	/**
	 * Reads no Authorization header or API key at all, whereas the real API refuses calls that
	 * lack credentials.
	 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			byte[] body = in.readAllBytes();
			String path = ex.getRequestURI().getPath();
			Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
			String method = ex.getRequestMethod();
			if (_refuse != 0)
				error(ex, _refuse, "refused with " + _refuse);
			else if (path.equals("/upload/youtube/v3/videos") && method.equals("POST") && query.containsKey("uploadType"))
				initiate(ex, body);
			else if (path.equals("/upload/youtube/v3/videos") && method.equals("PUT") && query.containsKey("upload_id"))
				chunk(ex, _sessions.get(query.get("upload_id").get(0)), body);
			else if (path.equals("/youtube/v3/videos") && method.equals("GET"))
				list(ex, query);
			else
				error(ex, 404, "no such call: " + method + " " + path);
		} catch (JSONException | RuntimeException e) {
			error(ex, 400, String.valueOf(e));
		}
	}

	// a new upload session for the metadata sent
	private void initiate(HttpExchange ex, byte[] body) throws IOException, JSONException {
		Video v = new Video();
		v._id = "vid" + (++_count);
		v._resource = new JSONObject(new String(body, StandardCharsets.UTF_8));
		v._resource.put("kind", "youtube#video");
		v._resource.put("id", v._id);
		String length = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
		if (length != null)
			v._total = Long.parseLong(length);
		String session = "s" + _count;
		_sessions.put(session, v);
		_videos.put(v._id, v);
		ex.getResponseHeaders().set("Location", rootUrl() + "upload/youtube/v3/videos?uploadType=resumable&upload_id=" + session);
		send(ex, 200, null);
	}

	// Content-Range: bytes FIRST-LAST/TOTAL, bytes */TOTAL or bytes FIRST-LAST/*
	private void chunk(HttpExchange ex, Video v, byte[] body) throws IOException {
		if (v == null) {
			error(ex, 404, "no such upload session");
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		String[] r = range.substring("bytes ".length()).split("/");
		if (!r[1].equals("*"))
			v._total = Long.parseLong(r[1]);
		// bytes that do not follow on from those received are not taken
		if (!r[0].equals("*") && Long.parseLong(r[0].split("-")[0]) == v._received)
			v._received += body.length;
		if (v.complete()) {
			send(ex, 200, v._resource);
			return;
		}
		if (v._received > 0)
			ex.getResponseHeaders().set("Range", "bytes=0-" + (v._received - 1));
		send(ex, 308, null);
	}

	// the known videos among the ids asked, with the parts asked
	private void list(HttpExchange ex, Map<String, List<String>> query) throws IOException, JSONException {
		JSONArray items = new JSONArray();
		for (String id : split(query.get("id"))) {
			Video v = _videos.get(id);
			if (v == null)
				continue;
			JSONObject item = new JSONObject().put("kind", "youtube#video").put("id", id);
			// With no part asked, an item has only kind and id, whereas the real API rejects a
			// list call that has no part.
			for (String part : split(query.get("part"))) {
				if (part.equals("processingDetails"))
					item.put(part, new JSONObject().put("processingStatus", v.complete() ? "succeeded" : "processing"));
				else if (v._resource.has(part))
					item.put(part, v._resource.get(part));
			}
			items.put(item);
		}
		send(ex, 200, new JSONObject().put("kind", "youtube#videoListResponse").put("items", items)
				.put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length())));
	}

	private void error(HttpExchange ex, int status, String message) throws IOException {
		try {
			String reason = status == 401 ? "authError" : status == 403 ? "forbidden" : status == 404 ? "notFound" : "backendError";
			JSONObject err = new JSONObject().put("domain", "global").put("reason", reason).put("message", message);
			send(ex, status, new JSONObject().put("error", new JSONObject().put("code", status)
					.put("message", message).put("errors", new JSONArray().put(err))));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
		byte[] out = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
		if (json != null)
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// repeated and comma-joined values alike
	private static List<String> split(List<String> values) {
		List<String> out = new ArrayList<String>();
		if (values != null)
			for (String v : values)
				for (String s : v.split(","))
					if (!s.isEmpty())
						out.add(s);
		return out;
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> out = new HashMap<String, List<String>>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
				out.computeIfAbsent(key, k -> new ArrayList<String>())
						.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return out;
	}

	public static void main(String[] args) throws IOException {
		VideoServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("video service stand-in at " + stub.rootUrl());
	}
}
