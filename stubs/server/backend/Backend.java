/*
 * Replacement for the app's HR backend, an Axis2 web service that can't be had here. A plain Java
 * program on the JDK's HTTP server, bound to 127.0.0.1: the app POSTs form fields to
 * ROOT + "Service/operation" (ROOT = http://127.0.0.1:PORT/axis2/services/), and each answer is the
 * Axis2 XML envelope whose <ns:return> element holds the JSON text that the app's Parser takes out.
 * State lives in memory, seeded at start from backend-seed.json beside this file; every answer is
 * computed from the request and that state. A file part's bytes are kept and served back (GET) under
 * the URL that its operation answers for it (see keep); the default avatar pictures (placeholders
 * beside this file) are served under any URL whose last segment names them.
 *
 * Run: mvn -B -q test-compile exec:java (see README), or new Backend(0).start() from a test.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Backend {
	public static final String PREFIX = "/axis2/services/";

	/** One operation: the posted form fields in, the JSON text of <ns:return> out. */
	public interface Op {
		Object call(Map<String, String> form) throws Exception;
	}

	public final JSONObject db;
	private final Map<String, Op> ops = new LinkedHashMap<String, Op>();
	/** Uploaded files by the path of the URL that their operation answers for them. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The file parts of the request being answered, by file name. */
	private Map<String, byte[]> parts;
	private HttpServer server;
	private final int wantedPort;

	public Backend(int port) {
		this.wantedPort = port;
		this.db = JSON.parseObject(readAll(Backend.class.getResourceAsStream("backend-seed.json")));
		Account.register(this);
		Me.register(this);
		Attendance.register(this);
		Jobs.register(this);
		Resume.register(this);
		Contacts.register(this);
		Board.register(this);
		OldLeave.register(this);
		FieldWork.register(this);
	}

	/** Registers an operation under the app's own path constant ("Service/operation"). */
	public void on(String path, Op op) {
		ops.put(path, op);
	}

	/** Keeps the answered request's file part of that name under the URL's path; gives the URL. */
	public String keep(String url, String file) {
		if (parts != null && parts.containsKey(file))
			files.put(url.substring(url.indexOf('/', url.indexOf("://") + 3)), parts.get(file));
		return url;
	}

	/** The common answer {"result": value}. */
	public static JSONObject result(String value) {
		JSONObject r = new JSONObject();
		r.put("result", value);
		return r;
	}

	public JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			db.put(name, t);
		}
		return t;
	}

	/** The first row of a table whose field equals the value, or null. */
	public JSONObject find(String table, String field, Object value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (value != null && String.valueOf(value).equals(row.getString(field)))
				return row;
		}
		return null;
	}

	public synchronized Backend start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The root the app saves as Pref "ROOT". */
	public String root() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	private void serve(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().getPath(), name = uri.substring(uri.lastIndexOf('/') + 1);
		String path = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : uri;
		Op op = ops.get(path);
		byte[] out, file = op == null ? file(uri, name) : null;
		int status = 200;
		if (op == null && file != null) {
			ex.getResponseHeaders().set("Content-Type", java.net.URLConnection.guessContentTypeFromName(name));
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file);
			ex.close();
			return;
		} else if (op == null) {
			status = 404;
			out = ("no such operation: " + path).getBytes(StandardCharsets.UTF_8);
		} else {
			try {
				Map<String, byte[]> uploads = new HashMap<String, byte[]>();
				Map<String, String> form = Form.parse(ex.getRequestHeaders().getFirst("Content-Type"),
						bytes(ex.getRequestBody()), ex.getRequestURI().getRawQuery(), uploads);
				Object result;
				synchronized (this) {
					parts = uploads;
					try {
						result = op.call(form);
					} finally {
						parts = null;
					}
				}
				String json = result instanceof String ? (String) result : JSON.toJSONString(result);
				out = envelope(path, json).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 500;
				out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static String envelope(String path, String json) {
		String op = path.substring(path.indexOf('/') + 1);
		return "<?xml version='1.0' encoding='UTF-8'?><ns:" + op + "Response xmlns:ns=\"http://service.axis2\">"
				+ "<ns:return>" + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</ns:return></ns:" + op + "Response>";
	}

	/** An uploaded file by its URL's path, or a default picture by file name; null when there is none. */
	private synchronized byte[] file(String path, String name) {
		if (files.containsKey(path))
			return files.get(path);
		InputStream in = name.matches("(wo)?man\\.png") ? Backend.class.getResourceAsStream(name) : null;
		return in == null ? null : bytes(in);
	}

	static String readAll(InputStream in) {
		return new String(bytes(in), StandardCharsets.UTF_8);
	}

	static byte[] bytes(InputStream in) {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The posted fields: URL-encoded or multipart. A file part's field holds its file name, and its
	 * bytes go to the parts map under that name (the body is read byte for byte as ISO-8859-1, text parts
	 * are UTF-8).
	 */
	static class Form {
		static Map<String, String> parse(String type, byte[] raw, String query, Map<String, byte[]> uploads)
				throws Exception {
			Map<String, String> form = new HashMap<String, String>();
			if (query != null)
				urlEncoded(query, form);
			String body = new String(raw, StandardCharsets.ISO_8859_1);
			if (type != null && type.startsWith("multipart/")) {
				String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
				for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
					int head = part.indexOf("\r\n\r\n");
					if (head < 0)
						continue;
					String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8);
					int n = headers.indexOf("name=\"");
					if (n < 0)
						continue;
					String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
					int f = headers.indexOf("filename=\"");
					byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
					String file = f >= 0 ? headers.substring(f + 10, headers.indexOf('"', f + 10)) : null;
					if (file != null && !file.isEmpty())
						uploads.put(file, value);
					form.put(name, file != null ? file : new String(value, StandardCharsets.UTF_8));
				}
			} else {
				urlEncoded(new String(raw, StandardCharsets.UTF_8), form);
			}
			return form;
		}

		static void urlEncoded(String s, Map<String, String> form) throws Exception {
			for (String pair : s.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Backend b = new Backend(port).start();
		System.out.println("backend replacement at " + b.root());
	}
}
