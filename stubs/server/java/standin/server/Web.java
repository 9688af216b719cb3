// Stand-in for the web hosts beside the backend: the job portal's pages and images, static.example, the banner
// page, bit.ly, the Gemius hit counter, Twitter's OAuth and REST endpoints and Google Drive v2.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;

import static standin.server.Portal.o;

final class Web {

	private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern Q_CLAUSE = Pattern.compile("mimeType = '([^']*)'|trashed = (false)|(true|false)");
	private static final Pattern Q_GROUP = Pattern.compile("\\(([^()]*)\\)");

	private final StandInServer server;
	private final Portal portal;
	private final Path dir, accounts;
	/** host + path of every image the data names -> {width, height}. */
	private final Map<String, int[]> images = new HashMap<>();
	private final Map<String, String> shortToLong = new HashMap<>(), longToShort = new HashMap<>();
	/** Request token -> {callback, verifier}. */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Set<String> accessTokens = new HashSet<>();
	private long nextTweet = 500000000000000000L;

	Web(StandInServer server, Path dir, Path accounts) {
		this.server = server;
		this.portal = server.portal;
		this.dir = dir;
		this.accounts = accounts;
		JsonObject data = portal.data;
		for (JsonObject ad : portal.ads) {
			image(Portal.logoUrl(ad), 120, 60);
			image(Portal.str(ad.getAsJsonObject("details"), "mobile_template_header_image"), 320, 80);
			image(Portal.str(ad.getAsJsonObject("details"), "mobile_template_footer_image"), 320, 80);
		}
		JsonObject spons = data.getAsJsonObject("menuSponsoration");
		spons.getAsJsonArray("entries").forEach(e -> image(Portal.str(spons, "imageUrl") + Portal.str(e.getAsJsonObject(), "img"), 48, 48));
		data.getAsJsonObject("banners").entrySet().forEach(e -> image(Portal.str(e.getValue().getAsJsonObject(), "banner"), 320, 50));
	}

	private void image(String url, int w, int h) {
		if (!url.isEmpty()) {
			URI u = URI.create(url);
			images.put(u.getHost() + u.getPath(), new int[] {w, h});
		}
	}

	Reply route(String host, Request req) {
		int[] size = images.get(host + req.path);
		if (size != null) {
			return new Reply(200, "image/png", StandInServer.png(size[0], size[1], (host + req.path).hashCode() & 0x7f7f7f | 0x404040));
		}
		switch (host) {
		case "www.jobportal.example": return portalPage(req);
		case "banners.example": return req.path.equals("/ads/goa3.html") ? bannerPage() : notFound();
		case "api.bit.ly": return req.path.equals("/v3/shorten") ? shorten(req.params()) : notFound();
		case "bit.ly": return shortToLong.containsKey(req.path.substring(1)) ? Reply.redirect(301, shortToLong.get(req.path.substring(1))) : notFound();
		case "hu.hit.gemius.pl": return req.path.equals("/redot.gif") ? hit(req.params()) : notFound();
		case "twitter.com":
		case "api.twitter.com": return twitter(req);
		case "www.googleapis.com": return req.path.startsWith("/drive/v2/files") ? drive(req) : notFound();
		default: return notFound();
		}
	}

	private static Reply notFound() {
		return Reply.text(404, "Not found");
	}

	// ---- job portal pages: an ad (bit.ly's long links), a search's list, the external apply page, privacy notices

	private Reply portalPage(Request req) {
		String last = req.path.substring(req.path.lastIndexOf('/') + 1);
		if (req.path.startsWith("/hu/allas/") && portal.ad(last) != null) {
			JsonObject d = portal.details(portal.ad(last));
			StringBuilder body = new StringBuilder("<h2>" + StandInServer.esc(Portal.str(d, "c_name")) + "</h2>");
			for (String k : new String[] {"tasks", "requirements", "offer", "workplace", "salary", "contact_info"}) {
				body.append("<p>").append(StandInServer.esc(Portal.str(d, k))).append("</p>");
			}
			return Reply.html(200, Portal.str(d, "position"), body.toString());
		}
		if (req.path.equals("/hu/allasok")) {
			String list = portal.ads.stream()
					.map(ad -> "<li><a href=\"" + Portal.adUrl(Portal.str(ad, "id")) + "\">" + StandInServer.esc(Portal.str(ad, "position") + " – " + Portal.str(ad, "company")) + "</a></li>")
					.collect(Collectors.joining());
			return Reply.html(200, "Állások", "<ul>" + list + "</ul>");
		}
		if (req.path.startsWith("/jelentkezes/") && portal.ad(last) != null) {
			JsonObject d = portal.details(portal.ad(last));
			return Reply.html(200, "Jelentkezés: " + Portal.str(d, "position"), "<p>Önéletrajzát és kísérőlevelét erre a címre küldje: " + StandInServer.esc(Portal.str(d, "contact_info")) + "</p>");
		}
		for (JsonObject ad : portal.ads) {
			if (Portal.str(ad, "privacy_url").endsWith("www.jobportal.example" + req.path)) {
				return Reply.html(200, "Adatkezelési tájékoztató", "<p>A jelentkezők adatait a(z) " + StandInServer.esc(Portal.str(ad, "company"))
						+ " kizárólag a kiválasztás céljára kezeli, és a folyamat végén törli.</p>");
			}
		}
		return notFound();
	}

	private Reply bannerPage() {
		try {
			String page = Files.readString(dir.resolve("goa3.html")).replace("/*ZONES*/{}", portal.data.getAsJsonObject("banners").toString());
			return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- bit.ly and Gemius

	private Reply shorten(Map<String, String> params) {
		// Unlike the bit.ly v3 API, which requires login and apiKey or an access token, this
		// shorten call never checks credentials and reads only longUrl. The same long URL always
		// gets the same code back, with new_hash 0 after the first time.
		String longUrl = params.get("longUrl");
		boolean fresh = !longToShort.containsKey(longUrl);
		if (fresh) {
			String code;
			do {
				code = Long.toString(StandInServer.RANDOM.nextInt(Integer.MAX_VALUE), 36);
			} while (shortToLong.containsKey(code));
			shortToLong.put(code, longUrl);
			longToShort.put(longUrl, code);
		}
		String code = longToShort.get(longUrl);
		return Reply.json(o("status_code", 200, "status_txt", "OK",
				"data", o("url", "http://bit.ly/" + code, "hash", code, "global_hash", code, "long_url", longUrl, "new_hash", fresh ? 1 : 0)));
	}

	private Reply hit(Map<String, String> params) {
		server.record("gemius", StandInServer.GSON.toJsonTree(params));
		Reply r = new Reply(200, "image/gif", GIF);
		// The counter names the visitor in a session cookie (no expiry date).
		r.cookie = "Gvisitor=" + StandInServer.hex(8) + "; Path=/";
		return r;
	}

	// ---- Twitter: signpost's OAuth 1.0a steps and the twitter4j 3.0.6 REST calls

	private Reply twitter(Request req) {
		Map<String, String> oauth = new HashMap<>();
		// The OAuth header is only parsed, and oauth_signature is never verified. Twitter rejects
		// a request whose signature does not match with 401, but this stub accepts any signature.
		Matcher m = OAUTH_PARAM.matcher(req.auth != null && req.auth.startsWith("OAuth ") ? req.auth : "");
		while (m.find()) {
			oauth.put(m.group(1), StandInServer.form("x=" + m.group(2), false).get("x"));
		}
		JsonObject user = portal.data.getAsJsonObject("twitterUser");
		switch (req.path) {
		case "/oauth/request_token":
			String token = "rt" + StandInServer.hex(16), secret = StandInServer.hex(16);
			requestTokens.put(token, new String[] {oauth.get("oauth_callback"), StandInServer.hex(10)});
			return tokenReply("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		case "/oauth/authorize":
			String t = req.params().get("oauth_token");
			String[] rt = requestTokens.get(t);
			String link = rt[0] + "?oauth_token=" + t + "&oauth_verifier=" + rt[1];
			return Reply.html(200, "Alkalmazás engedélyezése", "<p>Az alkalmazás hozzáférést kér a(z) @" + Portal.str(user, "screen_name") + " fiókhoz.</p>"
					+ "<a id=\"allow\" href=\"" + StandInServer.esc(link) + "\">Engedélyezés</a>");
		case "/oauth/access_token":
			String[] authorized = requestTokens.get(oauth.get("oauth_token"));
			if (authorized == null || !authorized[1].equals(oauth.get("oauth_verifier"))) {
				return Reply.text(401, "Invalid request token or verifier");
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String access = Portal.str(user, "id") + "-" + StandInServer.hex(16), accessSecret = StandInServer.hex(20);
			accessTokens.add(access);
			return tokenReply("oauth_token=" + access + "&oauth_token_secret=" + accessSecret + "&user_id=" + Portal.str(user, "id") + "&screen_name=" + Portal.str(user, "screen_name"));
		default:
		}
		if (!accessTokens.contains(oauth.get("oauth_token"))) {
			return twitterError(401, 32, "Could not authenticate you.");
		}
		if (req.path.equals("/1.1/users/show.json")) {
			return Reply.json(twitterUser(user));
		}
		if (req.path.equals("/1.1/statuses/update.json") && req.method.equals("POST")) {
			// Twitter answers a status that repeats the previous one with 403 and code 187, and it
			// also enforces a length limit. This stub checks for neither, so repeated or long
			// statuses are each recorded as a new tweet.
			String status = StandInServer.form(req.body(), true).get("status").trim();
			if (status.isEmpty()) {
				return twitterError(403, 170, "Missing required parameter: status.");
			}
			SimpleDateFormat date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			date.setTimeZone(TimeZone.getTimeZone("UTC"));
			JsonObject s = o("created_at", date.format(new Date()), "id", nextTweet, "id_str", String.valueOf(nextTweet++), "text", status, "user", twitterUser(user));
			server.record("tweets", s);
			return Reply.json(s);
		}
		return twitterError(404, 34, "Sorry, that page does not exist.");
	}

	private static Reply tokenReply(String body) {
		return new Reply(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject twitterUser(JsonObject user) {
		return o(user, "id_str", Portal.str(user, "id"), "created_at", "Mon Jan 06 10:00:00 +0000 2014");
	}

	private static Reply twitterError(int status, int code, String message) {
		return Reply.json(status, o("errors", List.of(o("message", message, "code", code))));
	}

	// ---- Google Drive v2: files.list with q, files.get, and the downloadUrl content, from stubs/accounts/drive
	// (its folder trash holds the trashed files)

	private Reply drive(Request req) {
		// Any bearer token that begins with "standin-" is accepted without further checks. Drive,
		// by contrast, validates the OAuth access token and rejects expired or unknown ones.
		if (req.auth == null || !req.auth.startsWith("Bearer standin-")) {
			return driveError(401, "authError", "Invalid Credentials");
		}
		Map<String, Path> files = new LinkedHashMap<>();
		for (Path folder : List.of(accounts.resolve("drive"), accounts.resolve("drive/trash"))) {
			try (Stream<Path> s = Files.isDirectory(folder) ? Files.list(folder) : Stream.empty()) {
				s.filter(Files::isRegularFile).sorted().forEach(f -> files.put(f.getFileName().toString().replaceAll("[^A-Za-z0-9]", "-"), f));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Map<String, String> params = req.params();
		try {
			if (req.path.equals("/drive/v2/files")) {
				JsonArray items = new JsonArray();
				// Drive v2 falls back to a default page size when maxResults is absent. Here a
				// missing value makes parseInt throw, and the request ends as a 400. This stub
				// never returns a nextPageToken, so files beyond max are simply left out.
				int max = Integer.parseInt(params.get("maxResults"));
				for (Map.Entry<String, Path> f : files.entrySet()) {
					JsonObject meta = driveFile(f.getKey(), f.getValue());
					if (items.size() < max && query(params.get("q"), meta)) {
						items.add(meta);
					}
				}
				return Reply.json(o("kind", "drive#fileList", "items", items));
			}
			Path f = files.get(req.path.substring("/drive/v2/files/".length()));
			if (f == null) {
				return driveError(404, "notFound", "File not found: " + req.path.substring(16));
			}
			JsonObject meta = driveFile(req.path.substring(16), f);
			return "media".equals(params.get("alt")) ? new Reply(200, Portal.str(meta, "mimeType"), Files.readAllBytes(f)) : Reply.json(meta);
		} catch (IOException | RuntimeException e) {
			return driveError(400, "invalid", "Invalid request: " + e.getMessage());
		}
	}

	private static JsonObject driveFile(String id, Path f) throws IOException {
		String name = f.getFileName().toString(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		return o("kind", "drive#file", "id", id, "title", name, "fileExtension", ext, "mimeType", Map.of("pdf", "application/pdf", "doc", "application/msword", "zip", "application/zip",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document").getOrDefault(ext, "application/octet-stream"),
				"fileSize", String.valueOf(Files.size(f)), "downloadUrl", "https://www.googleapis.com/drive/v2/files/" + id + "?alt=media",
				"labels", o("trashed", f.getParent().getFileName().toString().equals("trash")));
	}

	/**
	 * Drive's q as the app sends it: clauses "mimeType = '<type>'" and "trashed = false" joined by and (binding tighter) and or,
	 * and groups in parentheses. The innermost group is read first and stands in the query as its value, true or false.
	 */
	private static boolean query(String q, JsonObject meta) {
		Matcher group = Q_GROUP.matcher(q);
		if (group.find()) {
			return query(q.substring(0, group.start()) + query(group.group(1), meta) + q.substring(group.end()), meta);
		}
		for (String alternative : q.split(" or ")) {
			boolean all = true;
			for (String clause : alternative.split(" and ")) {
				Matcher m = Q_CLAUSE.matcher(clause);
				if (!m.matches()) {
					// Only mimeType and trashed clauses and the literals true and false are
					// understood. Other q terms that Drive accepts, such as title or parents
					// conditions, make this stub reply 400 "invalid".
					throw new IllegalArgumentException("unsupported query clause: " + clause);
				}
				all &= m.group(1) != null ? m.group(1).equals(Portal.str(meta, "mimeType"))
						: m.group(2) != null ? !meta.getAsJsonObject("labels").get("trashed").getAsBoolean() : Boolean.parseBoolean(m.group(3));
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static Reply driveError(int code, String reason, String message) {
		return Reply.json(code, o("error", o("errors", List.of(o("domain", "global", "reason", reason, "message", message)), "code", code, "message", message)));
	}
}
