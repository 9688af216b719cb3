// Stand-in for the portal's backend and the web hosts the app calls (job portal, banners, bit.ly, Gemius, Twitter, Google Drive):
// one HTTPS (127.0.0.1:443) and HTTP (127.0.0.1:80) server that dispatches on the Host header.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #ensureStarted()} (tests) or {@link #main(String[])} (README). State lives in
 * memory; seed data comes from stubs/server/data.json (system property standin.server.dir
 * overrides stubs/server, standin.accounts overrides stubs/accounts).
 */
public final class StandInServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom RANDOM = new SecureRandom();
	private static final String STARTED = "standin.server.started";
	private static volatile boolean started;

	final Portal portal;
	final Web web;
	/** Recorded traffic by kind: gemius, applications, sentAds, tweets. */
	final Map<String, JsonArray> records = new LinkedHashMap<>();

	private StandInServer(Path dir, Path accounts) throws IOException {
		portal = new Portal(this, dir);
		web = new Web(this, dir, accounts);
	}

	/**
	 * Starts the server once per JVM, even when several class loaders load this class. When the
	 * ports are already held by a running stand-in server (e.g. the README's start command), that
	 * one is used.
	 */
	public static void ensureStarted() {
		if (started) {
			return;
		}
		synchronized (System.getProperties()) {
			if (!started && System.getProperty(STARTED) == null) {
				try {
					start();
				} catch (BindException e) {
					if (!isRunning()) {
						throw new IllegalStateException("Ports 443/80 on 127.0.0.1 are taken by another program", e);
					}
				} catch (Exception e) {
					throw new IllegalStateException("Stand-in server did not start", e);
				}
				System.setProperty(STARTED, "true");
			}
			started = true;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in server listening on https://127.0.0.1:443 and http://127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** What the server recorded so far for a kind (gemius, applications, sentAds, tweets), oldest first. */
	public static List<Map<String, Object>> records(String kind) {
		ensureStarted();
		String json = new String(fetch("http://localhost/records/" + kind), StandardCharsets.UTF_8);
		return GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
	}

	/**
	 * Does the browser step of the Twitter sign-in: opens the authorize page at authUrl (as
	 * signpost's retrieveRequestToken returned it) and returns its "allow" link, the callback URL
	 * with oauth_token and oauth_verifier.
	 */
	public static String authorizeTwitter(String authUrl) {
		ensureStarted();
		String page = new String(fetch(authUrl), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
		if (!m.find()) {
			throw new IllegalStateException("No authorize link on " + authUrl);
		}
		return m.group(1).replace("&amp;", "&");
	}

	private static void start() throws Exception {
		Path dir = Paths.get(System.getProperty("standin.server.dir", "stubs/server"));
		Path accounts = Paths.get(System.getProperty("standin.accounts", "stubs/accounts"));
		StandInServer server = new StandInServer(dir, accounts);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dir.resolve("standin.p12"))) {
			ks.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		} catch (IOException e) {
			https.stop(0);
			throw e;
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer s : new HttpServer[] {https, http}) {
			s.createContext("/", server::handle);
			s.setExecutor(pool);
		}
		// The servers' dispatcher threads inherit the daemon flag of the thread that starts them.
		Thread starter = new Thread(() -> {
			https.start();
			http.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	private static boolean isRunning() {
		try {
			return new String(fetch("http://localhost/"), StandardCharsets.UTF_8).startsWith("Stand-in server");
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static byte[] fetch(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return in == null ? new byte[0] : in.readAllBytes();
			}
		} catch (IOException e) {
			throw new IllegalStateException("GET " + url + " failed", e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			Reply reply;
			synchronized (this) {
				reply = route(host, new Request(ex, body));
			}
			if (reply.location != null) {
				ex.getResponseHeaders().set("Location", reply.location);
			}
			if (reply.cookie != null) {
				ex.getResponseHeaders().set("Set-Cookie", reply.cookie);
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			ex.getResponseBody().write(reply.body);
		} catch (Exception e) {
			e.printStackTrace();
			byte[] msg = ("Stand-in server error: " + e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, msg.length);
			ex.getResponseBody().write(msg);
		} finally {
			ex.close();
		}
	}

	private Reply route(String host, Request req) {
		switch (host) {
		case "localhost":
		case "127.0.0.1":
			if (req.path.startsWith("/records/")) {
				return Reply.json(records.getOrDefault(req.path.substring(9), new JsonArray()));
			}
			return req.path.equals("/") ? Reply.text(200, "Stand-in server") : Reply.text(404, "Not found");
		case "service.example":
			if (req.path.equals("/server.php") && req.method.equals("POST")) {
				return Reply.json(portal.call(req.body()));
			}
			if (req.path.startsWith("/cv/")) {
				return portal.cvFile(req.path.substring(4), form(req.query, false));
			}
			return Reply.text(404, "Not found");
		default:
			return web.route(host, req);
		}
	}

	void record(String kind, JsonElement entry) {
		records.computeIfAbsent(kind, k -> new JsonArray()).add(entry);
	}

	/** One request as the handlers see it. */
	static final class Request {
		final String method, path, query, auth;
		final byte[] bytes;

		Request(HttpExchange ex, byte[] bytes) {
			this.method = ex.getRequestMethod();
			this.path = ex.getRequestURI().getPath();
			this.query = ex.getRequestURI().getRawQuery();
			this.auth = ex.getRequestHeaders().getFirst("Authorization");
			this.bytes = bytes;
		}

		String body() {
			return new String(bytes, StandardCharsets.UTF_8);
		}

		Map<String, String> params() {
			return form(query, true);
		}
	}

	/** A reply: status, content type, body, an optional Location and an optional Set-Cookie. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String location, cookie;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, JsonElement json) {
			return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(JsonElement json) {
			return json(200, json);
		}

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String title, String body) {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
			return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}

		static Reply redirect(int status, String location) {
			Reply r = new Reply(status, "text/plain", new byte[0]);
			r.location = location;
			return r;
		}
	}

	/** Parses a query or form body; plusIsSpace false keeps a literal '+' (values the app does not encode). */
	static Map<String, String> form(String s, boolean plusIsSpace) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(decode(i < 0 ? kv : kv.substring(0, i), plusIsSpace), i < 0 ? "" : decode(kv.substring(i + 1), plusIsSpace));
			}
		}
		return m;
	}

	private static String decode(String s, boolean plusIsSpace) {
		try {
			return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	/** A plain one-colour PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
