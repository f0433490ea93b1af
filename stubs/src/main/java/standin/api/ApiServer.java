package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberStrategy;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's API server (URLS.HTTP_SERVER, "https://app2.apihost.example"), which cannot be had.
 * A small in-memory HTTP server (JDK com.sun.net.httpserver + Gson) on 127.0.0.1 that answers the URLs the
 * app calls, computing each answer from the requests it has received (no canned answers). Data no app call
 * creates (start coins, goods, tasks) comes from the seed file stubs/seed.json; pictures it names can lie in
 * stubs/seed/ and are served under /files/ like uploaded files.
 *
 * The app reaches it through the JVM proxy settings: https URLs by -Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=PORT+1, where TlsFront takes the TLS and hands the plain HTTP on to PORT (the port
 * -Dhttps.proxyPort names, when set); http URLs by -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT (the
 * request line then carries the absolute URI; the server routes by its path).
 *
 * Start it from the project root (port 18086 unless given; -Dport=N or a first argument sets it):
 *   mvn -q -o compile exec:java -Dexec.mainClass=standin.api.ApiServer -Dexec.classpathScope=compile
 * In tests: ApiServer s = ApiServer.start(18086); ... s.reset(); ... s.stop();
 *
 * Modules: each XxxApi has a static register(ApiServer) that calls route(path, handler) per URL; add one
 * line per module in registerModules(). Handlers read server.store at call time (reset() replaces it).
 * Params arrive as strings (query string, urlencoded or multipart form); file parts come as Upload's.
 * A handler returns a Map/List/JsonElement (sent as JSON, UTF-8; null map values are left out) or a String
 * (sent as it is). An exception gives 500 {"code":"ERROR","msg":...}; an unknown path 404.
 */
public class ApiServer {

	/** The public base URL of the server the app knows. */
	public static final String BASE = "https://app2.apihost.example";

	/** All in-memory data; reset() replaces it. */
	public volatile Store store;
	/** Print one line per request (main() turns it on). */
	public boolean log = Boolean.getBoolean("standin.log");

	private final Map<String, Route> routes = new LinkedHashMap<>();
	private final HttpServer http;
	private TlsFront front;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private Path seedDir; // folder of seed files served under /files/, or null

	/** File names stay unique across reset() so cached URLs never meet a different file. */
	private static final AtomicLong FILE_SEQ = new AtomicLong();

	private ApiServer(int port) throws IOException {
		store = new Store(loadSeed());
		registerModules();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(null); // single-threaded: the dispatcher thread answers each request
	}

	/** The modules of the API, one line each. */
	private void registerModules() {
		UserApi.register(this);
		MallApi.register(this);
		CompanyApi.register(this);
		CommentApi.register(this);
		CollectApi.register(this);
		WeipaiApi.register(this);
		ProfileApi.register(this);
		FollowApi.register(this);
		QuestionApi.register(this);
		MessageApi.register(this);
	}

	/** Servers of this class loader that run, by port (start() on a busy port hands back the running one). */
	private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();

	/**
	 * Binds 127.0.0.1:port, loads the seed, starts answering. If this class loader already runs a server on
	 * that port (e.g. started by an earlier test class), that one is returned as it is (call reset()).
	 */
	public static synchronized ApiServer start(int port) throws IOException {
		ApiServer running = RUNNING.get(port);
		if (running != null) return running;
		ApiServer s = new ApiServer(port);
		s.http.start();
		s.front = new TlsFront(Integer.getInteger("https.proxyPort", s.port() + 1), s.port());
		RUNNING.put(s.port(), s);
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		synchronized (ApiServer.class) {
			RUNNING.remove(port(), this);
		}
		http.stop(0);
		front.stop();
	}

	/** A fresh Store (the seed file is read again). */
	public synchronized void reset() {
		store = new Store(loadSeed());
	}

	/** Exact path, e.g. "/user/login"; GET and POST alike. */
	public void route(String path, Route r) {
		routes.put(path, r);
	}

	/** Keeps the bytes; returns the public URL BASE/files/&lt;id&gt;.&lt;ext&gt; under which they are served. */
	public String saveFile(Upload u) {
		String name = FILE_SEQ.incrementAndGet() + "." + ext(u);
		store.files.put(name, u);
		return BASE + "/files/" + name;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 18086);
		ApiServer s = start(port);
		s.log = true;
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("API stand-in listening on 127.0.0.1:" + s.port() + " (TLS front: " + s.front.port() + ")");
		Thread.currentThread().join(); // runs until stopped (Ctrl-C)
	}

	// ---- request handling ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null || path.isEmpty()) path = "/";
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			Route r = routes.get(path);
			if (r == null) {
				if (log) System.out.println("404 " + ex.getRequestMethod() + " " + path);
				sendJson(ex, 404, error("NOT_FOUND", "no route: " + path));
				return;
			}
			Req req = parse(ex, path, body);
			if (log) System.out.println(req);
			Object result;
			try {
				synchronized (this) {
					result = r.handle(req);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendJson(ex, 500, error("ERROR", String.valueOf(e)));
				return;
			}
			String json = result instanceof String ? (String) result : gson.toJson(result);
			if (log) System.out.println("  -> " + (json.length() > 300 ? json.substring(0, 300) + "…" : json));
			sendJson(ex, 200, json);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				sendJson(ex, 500, error("ERROR", String.valueOf(t)));
			} catch (Throwable ignored) {
				// headers were already sent
			}
		} finally {
			ex.close();
		}
	}

	private String error(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return gson.toJson(o);
	}

	private void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
		}
	}

	// ---- files ----

	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] data = null;
		String type = null;
		if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
			Upload u = store.files.get(name);
			if (u != null) {
				data = u.data;
				type = u.contentType;
			} else {
				data = seedFile(name);
			}
		}
		if (data == null) {
			if (log) System.out.println("404 file " + name);
			sendJson(ex, 404, error("NOT_FOUND", "no file: " + name));
			return;
		}
		String byExt = typeOf(name);
		if (byExt != null || type == null || type.isEmpty()) type = byExt != null ? byExt : "application/octet-stream";
		if (log) System.out.println("file " + name + " (" + data.length + " bytes)");
		send(ex, 200, type, data);
	}

	private byte[] seedFile(String name) throws IOException {
		if (seedDir != null) {
			Path p = seedDir.resolve(name);
			return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
		}
		try (InputStream in = ApiServer.class.getResourceAsStream("/seed/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static final String[][] TYPES = {
			{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
			{"webp", "image/webp"}, {"bmp", "image/bmp"}, {"amr", "audio/amr"}, {"mp3", "audio/mpeg"},
			{"3gp", "audio/3gpp"}, {"aac", "audio/aac"}, {"m4a", "audio/mp4"}, {"wav", "audio/wav"},
			{"ogg", "audio/ogg"}, {"mp4", "video/mp4"}, {"txt", "text/plain; charset=utf-8"}};

	/** Content type of a file name by its extension, or null. */
	static String typeOf(String name) {
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String[] t : TYPES) if (t[0].equals(ext)) return t[1];
		return null;
	}

	/** Extension for a saved upload: from its file name, else from its content type, else "bin". */
	static String ext(Upload u) {
		String fn = u.filename == null ? "" : u.filename;
		int dot = fn.lastIndexOf('.');
		if (dot >= 0 && dot < fn.length() - 1) {
			String e = fn.substring(dot + 1).toLowerCase(Locale.ROOT);
			if (e.matches("[a-z0-9]{1,8}")) return e;
		}
		String ct = u.contentType == null ? "" : u.contentType.toLowerCase(Locale.ROOT);
		for (String[] t : TYPES) if (ct.startsWith(t[1])) return t[0];
		return "bin";
	}

	// ---- seed ----

	/** Whole numbers of the seed become Integer (Long when large), others Double. */
	private static final ToNumberStrategy NUMBERS = (JsonReader in) -> {
		String s = in.nextString();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e1) {
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException e2) {
				return Double.parseDouble(s);
			}
		}
	};

	/** Reads the seed: -Dstandin.seed, else stubs/seed.json (working dir), else class path /seed.json. */
	private Map<String, Object> loadSeed() {
		Gson g = new GsonBuilder().setObjectToNumberStrategy(NUMBERS).create();
		java.lang.reflect.Type t = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();
		String prop = System.getProperty("standin.seed");
		Path p = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/seed.json");
		try {
			if (Files.isRegularFile(p)) {
				seedDir = p.toAbsolutePath().getParent().resolve("seed");
				try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
					Map<String, Object> m = g.fromJson(r, t);
					return m != null ? m : new LinkedHashMap<>();
				}
			}
			seedDir = null;
			try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
				if (in != null) {
					Map<String, Object> m = g.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), t);
					return m != null ? m : new LinkedHashMap<>();
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read seed " + p, e);
		}
		System.err.println("API stand-in: no seed file found (" + p.toAbsolutePath() + "), starting empty");
		return new LinkedHashMap<>();
	}

	// ---- request parsing ----

	private static Req parse(HttpExchange ex, String path, byte[] body) {
		Map<String, String> params = new LinkedHashMap<>();
		List<Upload> files = new ArrayList<>();
		parseQuery(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
		if (body.length > 0) {
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
			Charset cs = charsetOf(ct);
			if (lct.startsWith("multipart/")) {
				String boundary = headerParam(ct, "boundary");
				if (boundary != null && !boundary.isEmpty()) parseMultipart(body, boundary, params, files);
			} else if (lct.startsWith("application/json")) {
				parseJson(new String(body, cs), params);
			} else {
				// application/x-www-form-urlencoded, or no/unknown type with a form-looking body
				parseQuery(new String(body, cs).trim(), cs, params);
			}
		}
		return new Req(ex.getRequestMethod(), path, params, files);
	}

	private static void parseQuery(String q, Charset cs, Map<String, String> into) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k, cs), decode(v, cs));
		}
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseJson(String s, Map<String, String> into) {
		try {
			JsonElement e = JsonParser.parseString(s);
			if (!e.isJsonObject()) return;
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement v = en.getValue();
				into.put(en.getKey(), v.isJsonNull() ? null
						: v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		} catch (RuntimeException ignored) {
			// not JSON: no params
		}
	}

	/** Value of a parameter in a header like Content-Type ("boundary", "charset", "name"...); quotes removed. */
	static String headerParam(String header, String name) {
		if (header == null) return null;
		List<String> parts = splitParams(header);
		for (int i = 1; i < parts.size(); i++) {
			String p = parts.get(i).trim();
			int eq = p.indexOf('=');
			if (eq < 0) continue;
			if (p.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = p.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
				}
				return v;
			}
		}
		return null;
	}

	/** Splits "a; b=\"x;y\"; c" at the semicolons outside quotes. */
	private static List<String> splitParams(String h) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < h.length(); i++) {
			char c = h.charAt(i);
			if (quoted && c == '\\' && i + 1 < h.length()) {
				cur.append(c).append(h.charAt(++i));
				continue;
			}
			if (c == '"') quoted = !quoted;
			if (c == ';' && !quoted) {
				out.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		out.add(cur.toString());
		return out;
	}

	private static Charset charsetOf(String contentType) {
		String cs = headerParam(contentType, "charset");
		try {
			if (cs != null && !cs.isEmpty()) return Charset.forName(cs);
		} catch (RuntimeException ignored) {
			// unknown charset: UTF-8
		}
		return StandardCharsets.UTF_8;
	}

	private static final byte[] CRLFCRLF = {'\r', '\n', '\r', '\n'};
	private static final byte[] LFLF = {'\n', '\n'};

	/** multipart/form-data: text parts go to params, parts with a filename to files. */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int p = pos + delim.length;
			if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
			// skip the rest of the delimiter line
			while (p < body.length && body[p] != '\n') p++;
			p++;
			if (p >= body.length) break;
			// headers end at an empty line (a part without headers starts with it)
			int hdrEnd, dataStart;
			if (body[p] == '\n') {
				hdrEnd = p;
				dataStart = p + 1;
			} else if (body[p] == '\r' && p + 1 < body.length && body[p + 1] == '\n') {
				hdrEnd = p;
				dataStart = p + 2;
			} else {
				int crlf = indexOf(body, CRLFCRLF, p);
				int lf = indexOf(body, LFLF, p);
				if (crlf >= 0 && (lf < 0 || crlf <= lf)) {
					hdrEnd = crlf;
					dataStart = crlf + 4;
				} else if (lf >= 0) {
					hdrEnd = lf;
					dataStart = lf + 2;
				} else {
					break;
				}
			}
			String headerText = new String(body, p, hdrEnd - p, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, dataStart);
			int dataEnd = next < 0 ? body.length : next;
			// the line break before the delimiter belongs to the delimiter
			if (dataEnd > dataStart && body[dataEnd - 1] == '\n') dataEnd--;
			if (dataEnd > dataStart && body[dataEnd - 1] == '\r') dataEnd--;
			addPart(headerText, body, dataStart, Math.max(dataStart, dataEnd), params, files);
			pos = next;
		}
	}

	private static void addPart(String headerText, byte[] body, int from, int to,
								Map<String, String> params, List<Upload> files) {
		String disposition = null, type = null;
		for (String line : headerText.split("\r?\n")) {
			int c = line.indexOf(':');
			if (c < 0) continue;
			String k = line.substring(0, c).trim().toLowerCase(Locale.ROOT);
			String v = line.substring(c + 1).trim();
			if (k.equals("content-disposition")) disposition = v;
			else if (k.equals("content-type")) type = v;
		}
		if (disposition == null) return;
		String name = headerParam(disposition, "name");
		String filename = headerParam(disposition, "filename");
		String extended = headerParam(disposition, "filename*");
		if (extended != null) {
			int q = extended.indexOf("''");
			String cs = q > 0 ? extended.substring(0, q) : "UTF-8";
			try {
				filename = URLDecoder.decode(q >= 0 ? extended.substring(q + 2) : extended, cs);
			} catch (Exception ignored) {
				// keep the plain filename
			}
		}
		if (name == null) name = "";
		byte[] data = java.util.Arrays.copyOfRange(body, from, to);
		if (filename != null) {
			if (filename.isEmpty() && data.length == 0) return; // an empty file field
			Upload u = new Upload();
			u.field = name;
			u.filename = filename;
			u.contentType = type;
			u.data = data;
			files.add(u);
		} else {
			params.put(name, new String(data, charsetOf(type)));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** For tests and routes that want a JSON string of a row (e.g. /user/info's "user"). */
	public String toJson(Object o) {
		return gson.toJson(o);
	}
}
