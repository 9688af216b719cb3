// Stand-in for the job portal's backend at https://service.example/server.php: the JSON API
// and the legacy form-encoded calls, plus the stored CV files under /cv/.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.StandInServer.Reply;

final class Portal {

	private static final String USER = "profJsonApiController.", ADV = "profJsonApiAdvertisementController.";
	private static final String[] FILTERS = {"keywords", "sector", "region", "qualifications", "languages", "positionlevels"};
	static final String CV_URL = "https://service.example/cv";
	private static final Set<String> CV_TYPES = Set.of("pdf", "doc", "docx", "rtf", "odt", "txt", "jpg", "png");

	private final StandInServer server;
	final JsonObject data;
	/** The ads, newest first. */
	final List<JsonObject> ads = new ArrayList<>();
	private final Map<String, JsonObject> adById = new HashMap<>();
	private final Set<String> childSectors = new HashSet<>();
	private final Map<String, String> applyHash = new HashMap<>();
	/** Search id -> criteria (the search_object). */
	private final Map<String, JsonObject> searches = new HashMap<>();

	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Map<String, String>> savedAds = new HashMap<>();
	/** Records that belong to a user (key "owner", stripped from replies), by id. */
	private final Map<String, JsonObject> cvs = new LinkedHashMap<>(), savedSearches = new LinkedHashMap<>(), newsletters = new LinkedHashMap<>();
	private final Map<String, byte[]> cvBytes = new HashMap<>();
	private int nextId = 100;

	/** The command being answered; failure replies take its shape. */
	private String method = "";

	Portal(StandInServer server, Path dir) throws IOException {
		this.server = server;
		data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("ads")) {
			ads.add(e.getAsJsonObject());
			adById.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
			applyHash.put(str(e.getAsJsonObject(), "id"), StandInServer.hex(12));
		}
		ads.sort((a, b) -> str(b, "date_from").compareTo(str(a, "date_from")));
		data.getAsJsonArray("mainSectors").forEach(e -> childSectors.addAll(e.getAsJsonObject().getAsJsonObject("children").keySet()));
		data.getAsJsonObject("menuSponsoration").getAsJsonArray("entries").forEach(e -> searches.put(str(e.getAsJsonObject(), "url"), e.getAsJsonObject().getAsJsonObject("criteria")));
	}

	/** Answers one POST to server.php: the JSON API when the body is JSON, a legacy call when it is a form with method. */
	JsonObject call(String body) {
		return body.trim().startsWith("{") ? o("result", api(body)) : legacy(StandInServer.form(body, true));
	}

	// ---- the JSON API

	private JsonObject api(String body) {
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		String cmd = str(req, "cmd");
		JsonObject args = obj(req, "params");
		method = cmd.substring(cmd.indexOf('.') + 1);
		switch (cmd) {
		case USER + "loginUser": return login(args);
		case USER + "saveUser": return saveUser(obj(args, "params"));
		case USER + "getRegistrationParams": return params(false);
		case USER + "getNewsletterParams": return params(true);
		case USER + "getMenuSponsoration": return menu();
		case ADV + "getAdvertisementPrivacyDoc": return privacyDoc(adById.get(str(args, "id")));
		case ADV + "applyAdvertisement": return apply(obj(args, "params"));
		case ADV + "sendAdvertisment": return sendAd(str(args, "email"), adById.get(str(args, "id")));
		default:
		}
		String user = tokens.get(str(args, "token"));
		if (user == null || !user.equalsIgnoreCase(str(args, "email"))) {
			return fail("Hibás email cím vagy token");
		}
		JsonObject payload = obj(args, "params");
		switch (method) {
		case "getUser":
			JsonObject u = users.get(key(user)).deepCopy();
			u.remove("password");
			return ok("user", u);
		case "modifyUser": return modifyUser(users.get(key(user)), payload);
		case "getCvList": return ok("cvList", o("cv_url", CV_URL, "list", owned(cvs, user)));
		case "saveCv": return saveCv(user, str(payload, "filename"), str(payload, "content"));
		case "deleteCv": return delete(cvs, user, strings(payload, "id"), "Nem található cv!");
		case "getSavedAdvertisementList": return savedAdList(user);
		case "saveAdvertisement":
			if (!adById.containsKey(str(payload, "id"))) {
				return fail("Nem létező hirdetés.");
			}
			savedAds.computeIfAbsent(user, k -> new LinkedHashMap<>()).putIfAbsent(str(payload, "id"), now());
			return ok();
		case "deleteSavedAdvertisement":
			return savedAds.getOrDefault(user, new HashMap<>()).remove(str(payload, "id")) != null ? ok() : fail("Nem található mentett hirdetés.");
		case "getSavedSearchList": return ok("savedSearchList", o("list", owned(savedSearches, user)));
		case "saveSearch": return saveSearch(user, payload);
		case "deleteSavedSearch": return delete(savedSearches, user, strings(args, "params"), "Nem található mentett keresés.");
		case "getNewsletterList": return newsletterList(user);
		case "saveNewsletter": return saveNewsletter(user, payload);
		case "deleteNewsletter": return delete(newsletters, user, strings(payload, "id"), "Nem található hírlevél.");
		default: return fail("Ismeretlen parancs: " + cmd);
		}
	}

	private JsonObject login(JsonObject args) {
		JsonObject user = users.get(key(str(args, "email")));
		if (user == null || !str(user, "password").equals(str(args, "password"))) {
			return fail("Hibás email cím vagy jelszó");
		}
		String token = StandInServer.hex(16);
		tokens.put(token, str(user, "email"));
		return ok("token", token, "activated", "1");
	}

	private JsonObject saveUser(JsonObject registration) {
		List<String> errors = new ArrayList<>();
		String email = str(registration, "email");
		need(errors, validEmail(email), email.isEmpty() ? "Az e-mail cím megadása kötelező." : "Érvénytelen e-mail cím.");
		need(errors, !users.containsKey(key(email)), "Ezzel az e-mail címmel már regisztráltak.");
		need(errors, !str(registration, "name").trim().isEmpty(), "A név megadása kötelező.");
		need(errors, !str(registration, "password").isEmpty(), "A jelszó megadása kötelező.");
		if (!checkProfile(registration, errors)) {
			return fail(errors);
		}
		JsonObject user = o("s_login_id", String.valueOf(nextId++), "email", email, "name", str(registration, "name"), "password", str(registration, "password"), "last_apply_text", "");
		users.put(key(email), user);
		modifyUser(user, registration);
		return ok("message", List.of("Sikeres regisztráció."));
	}

	/** Checks the profile fields registration and modification share (ids from the parameter lists); true when there are no errors. */
	private boolean checkProfile(JsonObject profile, List<String> errors) {
		need(errors, data.getAsJsonObject("qualifications").has(str(profile, "qual_id")), "Hiányzó vagy ismeretlen végzettség.");
		need(errors, data.getAsJsonObject("regions").has(str(profile, "location_id")), "Hiányzó vagy ismeretlen lakhely.");
		need(errors, data.getAsJsonObject("experience").has(str(profile, "experience_id")), "Hiányzó vagy ismeretlen szakmai tapasztalat.");
		need(errors, strings(profile, "lang").size() > 0, "Legalább egy nyelv megadása kötelező.");
		strings(profile, "lang").forEach(l -> need(errors, data.getAsJsonObject("languages").has(l.getAsString()), "Ismeretlen nyelv: " + l.getAsString()));
		checkSectors(profile, errors);
		return errors.isEmpty();
	}

	private void checkSectors(JsonObject o, List<String> errors) {
		need(errors, strings(o, "sector").size() > 0, "Legalább egy szakterület megadása kötelező.");
		strings(o, "sector").forEach(s -> need(errors, childSectors.contains(s.getAsString()), "Ismeretlen szakterület: " + s.getAsString()));
	}

	private JsonObject modifyUser(JsonObject user, JsonObject profile) {
		List<String> errors = new ArrayList<>();
		if (!checkProfile(profile, errors)) {
			return fail(errors);
		}
		for (String k : new String[] {"qual_id", "location_id", "experience_id", "currently_working"}) {
			user.addProperty(k, str(profile, k));
		}
		user.add("lang", strings(profile, "lang"));
		user.add("sector", strings(profile, "sector"));
		return ok("message", List.of("Adatait sikeresen módosítottuk."));
	}

	private JsonObject params(boolean newsletter) {
		JsonObject sectors = new JsonObject();
		for (JsonElement e : data.getAsJsonArray("mainSectors")) {
			sectors.add("ms-" + str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("name"));
			e.getAsJsonObject().getAsJsonObject("children").entrySet().forEach(c -> sectors.add(c.getKey(), c.getValue()));
		}
		JsonObject r = ok("sectorMainSectorList", sectors, "qualificationList", idValues("qualifications"), "langList", idValues("languages"),
				"experienceList", idValues("experience"), "locationList", idValues("regions"));
		return newsletter ? o(r, "advertisementSearchMatchType", idValues("matchTypes"), "advertisementFreshness", idValues("freshness"),
				"langLevelList", idValues("langLevels"), "frequency", idValues("frequency")) : r;
	}

	private JsonArray idValues(String list) {
		JsonArray a = new JsonArray();
		data.getAsJsonObject(list).entrySet().forEach(e -> a.add(o("id", e.getKey(), "value", e.getValue())));
		return a;
	}

	private JsonObject menu() {
		JsonObject spons = data.getAsJsonObject("menuSponsoration");
		JsonArray list = new JsonArray();
		spons.getAsJsonArray("entries").forEach(e -> list.add(o("text", e.getAsJsonObject().get("text"), "img", e.getAsJsonObject().get("img"), "url", e.getAsJsonObject().get("url"))));
		return ok("imageUrl", spons.get("imageUrl"), "menuSponsoration", list);
	}

	private JsonObject saveCv(String email, String name, String content) {
		int dot = name.lastIndexOf('.');
		String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		byte[] bytes = Base64.getMimeDecoder().decode(content);
		if (dot < 0 || !CV_TYPES.contains(ext)) {
			return fail("Nem megengedett fájltípus.");
		} else if (bytes.length == 0 || bytes.length > 5 << 20) {
			return fail("A fájl üres vagy túl nagy (legfeljebb 5 MB).");
		}
		String id = String.valueOf(nextId++);
		String stored = Normalizer.normalize(name.substring(0, dot), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^A-Za-z0-9_-]", "_")
				+ "." + StandInServer.hex(5) + "." + ext;
		cvs.put(id, o("s_emp_doc_id", id, "orig_system_original_name", name, "filename", stored,
				"c_send", new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss").format(new Date()), "owner", email));
		cvBytes.put(id, bytes);
		return ok("message", "Az önéletrajzot elmentettük.");
	}

	/** GET /cv/&lt;filename&gt;?email=..&amp;token=.. : the file, for its owner only. */
	Reply cvFile(String filename, Map<String, String> query) {
		String user = tokens.get(query.getOrDefault("token", ""));
		if (user == null || !user.equalsIgnoreCase(query.getOrDefault("email", ""))) {
			return Reply.text(403, "Hibás email cím vagy token");
		}
		for (JsonObject cv : cvs.values()) {
			if (str(cv, "filename").equals(filename) && str(cv, "owner").equals(user)) {
				return new Reply(200, "application/octet-stream", cvBytes.get(str(cv, "s_emp_doc_id")));
			}
		}
		return Reply.text(404, "Nem található cv!");
	}

	private JsonObject savedAdList(String email) {
		JsonArray list = new JsonArray();
		savedAds.getOrDefault(email, Map.of()).keySet().forEach(id -> {
			JsonObject ad = adById.get(id);
			list.add(o("s_advertisement_id", id, "advertiser_id", ad.get("advertiser_id"), "position", ad.get("position"), "c_name", ad.get("company"),
					"city", ad.get("cities"), "real_start_date", ad.get("date_from"), "exp_date", ad.get("date_to"), "logo_full_url", logoUrl(ad)));
		});
		return ok("savedAdvertisementList", o("current_page", "1", "pages", "1", "count", String.valueOf(list.size()), "list", list));
	}

	private JsonObject saveSearch(String email, JsonObject payload) {
		String name = str(payload, "name").trim(), searchId = str(payload, "searchId");
		if (name.isEmpty()) {
			return fail("A keresés nevének megadása kötelező.");
		}
		if (!searches.containsKey(searchId)) {
			try {
				searches.put(searchId, JsonParser.parseString(str(payload, "search_object")).getAsJsonObject());
			} catch (RuntimeException e) {
				return fail("Ismeretlen keresés.");
			}
		}
		JsonObject saved = savedSearches.values().stream().filter(x -> str(x, "owner").equals(email) && str(x, "name").equals(name)).findFirst()
				.orElseGet(() -> o("id", String.valueOf(nextId++)));
		savedSearches.put(str(saved, "id"), o(saved, "name", name, "searchId", searchId, "url", str(payload, "url").isEmpty() ? searchUrl(searchId) : str(payload, "url"),
				"search_object", searches.get(searchId).toString(), "date", now(), "owner", email));
		return ok("id", saved.get("id"));
	}

	private JsonObject newsletterList(String email) {
		JsonArray list = owned(newsletters, email);
		for (JsonElement e : list) {
			JsonObject newsletter = e.getAsJsonObject();
			JsonArray lg = new JsonArray(), lang = strings(newsletter, "lang"), level = strings(newsletter, "lang_level");
			for (int i = 0; i < lang.size(); i++) {
				lg.add(lang.get(i).getAsString() + "@" + (i < level.size() ? level.get(i).getAsString() : ""));
			}
			newsletter.add("search_object", o("s", newsletter.remove("sector"), "l", newsletter.remove("location"), "q", newsletter.remove("qualification"), "e", newsletter.remove("experience"),
					"lg", lg, "kw", str(newsletter, "adv_pattern"), "fr", strings(newsletter, "freshness")));
			newsletter.remove("lang");
			newsletter.remove("lang_level");
		}
		return ok("newsletterList", list);
	}

	private JsonObject saveNewsletter(String email, JsonObject payload) {
		List<String> errors = new ArrayList<>();
		checkSectors(payload, errors);
		need(errors, strings(payload, "location").size() > 0, "Legalább egy régió megadása kötelező.");
		String id = str(payload, "id");
		JsonObject old = newsletters.get(id);
		need(errors, id.isEmpty() || old != null && str(old, "owner").equals(email), "Nem található hírlevél.");
		if (!errors.isEmpty()) {
			return fail(errors);
		}
		JsonObject newsletter = o("id", id.isEmpty() ? String.valueOf(nextId++) : id, "e_mail", email, "s_login_id", users.get(key(email)).get("s_login_id"),
				"reg_date", old == null ? now() : str(old, "reg_date"), "owner", email);
		for (String k : new String[] {"newsletter_name", "adv_pattern", "match_type", "f_ind", "freshness"}) {
			newsletter.addProperty(k, str(payload, k));
		}
		for (String k : new String[] {"sector", "experience", "location", "qualification", "lang", "lang_level"}) {
			newsletter.add(k, strings(payload, k));
		}
		newsletters.put(str(newsletter, "id"), newsletter);
		return ok("id", newsletter.get("id"));
	}

	private JsonObject privacyDoc(JsonObject ad) {
		return o(ad == null ? fail("Nem létező hirdetés.") : ok(), "url", str(ad, "privacy_url"), "apply_hash", ad == null ? "" : applyHash.get(str(ad, "id")),
				"advertiser_id", ad == null ? 0 : ad.get("advertiser_id").getAsInt(), "advertiser_name", str(ad, "company"));
	}

	private JsonObject apply(JsonObject application) {
		JsonObject ad = adById.get(str(application, "id"));
		if (ad == null) {
			return fail("Nem létező hirdetés.");
		}
		List<String> errors = new ArrayList<>();
		need(errors, !str(ad, "apply_info").contains("http"), "Erre az állásra a hirdető oldalán lehet jelentkezni.");
		need(errors, str(application, "applyHash").equals(applyHash.get(str(ad, "id"))), "Lejárt jelentkezési űrlap, kérjük, nyissa meg újra.");
		need(errors, validEmail(str(application, "email")), "Érvénytelen e-mail cím.");
		need(errors, !str(application, "name").trim().isEmpty(), "A név megadása kötelező.");
		need(errors, str(application, "letter").trim().length() >= 30, "A kísérőlevél legalább 30 karakter legyen.");
		need(errors, data.getAsJsonObject("qualifications").has(str(application, "qual_id")), "Hiányzó vagy ismeretlen végzettség.");
		need(errors, data.getAsJsonObject("regions").has(str(application, "location_id")), "Hiányzó vagy ismeretlen lakhely.");
		need(errors, data.getAsJsonObject("experience").has(str(application, "experience_id")), "Hiányzó vagy ismeretlen szakmai tapasztalat.");
		JsonArray files = new JsonArray();
		boolean attachment = application.has("attachment") && application.get("attachment").getAsBoolean();
		obj(application, "files").entrySet().forEach(f -> {
			JsonObject cv = cvs.get(str(f.getValue().getAsJsonObject(), "id"));
			need(errors, attachment && cv != null && str(cv, "owner").equalsIgnoreCase(str(application, "email")), "Nem található önéletrajz: " + str(f.getValue().getAsJsonObject(), "filename"));
			files.add(str(cv, "filename"));
		});
		if (!errors.isEmpty()) {
			return fail(errors);
		}
		if (users.containsKey(key(str(application, "email")))) {
			users.get(key(str(application, "email"))).add("last_apply_text", application.get("letter"));
		}
		JsonObject rec = o(application.deepCopy(), "cv_files", files, "received", now());
		rec.remove("applyHash");
		server.record("applications", rec);
		return ok("message", List.of("Jelentkezését elküldtük."));
	}

	private JsonObject sendAd(String email, JsonObject ad) {
		if (!validEmail(email) || ad == null) {
			return fail(ad == null ? "Nem létező hirdetés." : "Érvénytelen e-mail cím.");
		}
		server.record("sentAds", o("email", email, "id", ad.get("id"), "position", ad.get("position")));
		return ok("message", "Az állást elküldtük a(z) " + email + " címre.");
	}

	/** Copies of a user's records, without the owner key. */
	private static JsonArray owned(Map<String, JsonObject> records, String email) {
		JsonArray list = new JsonArray();
		records.values().stream().filter(r -> str(r, "owner").equals(email)).forEach(r -> {
			JsonObject copy = r.deepCopy();
			copy.remove("owner");
			list.add(copy);
		});
		return list;
	}

	/** Deletes a user's records by id; all must exist and be the user's. */
	private JsonObject delete(Map<String, JsonObject> records, String email, JsonArray ids, String missing) {
		for (JsonElement id : ids) {
			if (!str(records.get(id.getAsString()), "owner").equals(email)) {
				return fail(missing);
			}
		}
		ids.forEach(id -> cvBytes.remove(str(records.remove(id.getAsString()), "s_emp_doc_id")));
		return ids.size() > 0 ? ok() : fail(missing);
	}

	// ---- the legacy form-encoded calls

	private JsonObject legacy(Map<String, String> form) {
		JsonElement result = null;
		switch (form.getOrDefault("method", "")) {
		case "getSearchResults":
			result = search(form);
			break;
		case "getMainSectors":
			JsonArray main = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("mainSectors")) {
				Set<String> children = e.getAsJsonObject().getAsJsonObject("children").keySet();
				main.add(o("id", e.getAsJsonObject().get("id"), "name", e.getAsJsonObject().get("name"),
						"advert_count", String.valueOf(ads.stream().filter(ad -> shares(ad, "sector", children)).count())));
			}
			result = main;
			break;
		case "getSectors":
			JsonObject sectors = new JsonObject();
			data.getAsJsonArray("mainSectors").forEach(e -> sectors.add(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("children")));
			result = sectors;
			break;
		case "getDetailedSearchOptions":
			result = data.get(form.get("field").equals("positionlevels") ? "positionLevels" : form.get("field"));
			break;
		case "getAdvertisement":
			result = details(adById.get(form.get("id")));
			break;
		default:
		}
		return result != null ? o("success", true, "result", result) : o("success", false, "message", "Hibás kérés: " + form.getOrDefault("method", ""));
	}

	private JsonObject search(Map<String, String> form) {
		String type = form.getOrDefault("type", "newest"), searchId = form.getOrDefault("searchId", "");
		JsonObject crit = type.equals("saved") ? searches.get(searchId) : o("type", type);
		if (crit == null) {
			return null;
		} else if (!type.equals("saved")) {
			for (String k : FILTERS) {
				JsonArray values = filter(form.get(k));
				if (values.size() > 0 && (type.equals("detailed") || type.equals("keyword") && k.equals("keywords"))) {
					crit.add(k, values);
				}
			}
			searchId = "s-" + UUID.nameUUIDFromBytes(crit.toString().getBytes(StandardCharsets.UTF_8)).toString().substring(0, 13);
			searches.put(searchId, crit);
		}
		List<JsonObject> hits = new ArrayList<>();
		ads.stream().filter(ad -> matches(ad, crit)).forEach(hits::add);
		int limit = Math.max(1, number(form.get("limit"), 20)), page = Math.max(1, number(form.get("page"), 1));
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) {
			JsonObject ad = hits.get(i);
			String logo = logoUrl(ad);
			rows.add(o("id", String.valueOf(i + 1), "profession_id", ad.get("id"), "position", ad.get("position"), "company", ad.get("company"),
					"cities", ad.get("cities"), "date_from", ad.get("date_from"), "date_to", ad.get("date_to"), "adv_type", ad.get("adv_type"),
					"premium", ad.get("premium"), "accen", ad.get("accen"), "url", adUrl(str(ad, "id")), "logo_url", logo, "logo_url_thumb", logo,
					"logo_url_thumb_list", logo, "source", "", "no", i + 1));
		}
		return o("searchID", searchId, "records", String.valueOf(hits.size()), "page", page, "pages", (hits.size() + limit - 1) / limit,
				"url", searchUrl(searchId), "search_object", crit.toString(), "results", rows);
	}

	/** Every list criterion must share an id with the ad; every keyword word must occur in its position, company or text. */
	private boolean matches(JsonObject ad, JsonObject crit) {
		for (String k : FILTERS) {
			Set<String> wanted = new HashSet<>();
			strings(crit, k).forEach(v -> wanted.add(v.getAsString().toLowerCase(Locale.ROOT)));
			if (k.equals("sector")) {
				// A main sector's id stands for all its children, as getMainSectors counts them.
				data.getAsJsonArray("mainSectors").forEach(e -> {
					if (wanted.contains(str(e.getAsJsonObject(), "id"))) {
						wanted.addAll(e.getAsJsonObject().getAsJsonObject("children").keySet());
					}
				});
			}
			if (k.equals("keywords")) {
				StringBuilder text = new StringBuilder((str(ad, "position") + " " + str(ad, "company")).toLowerCase(Locale.ROOT));
				ad.getAsJsonObject("details").entrySet().forEach(e -> text.append(' ').append(e.getValue().getAsString().toLowerCase(Locale.ROOT)));
				for (String kw : wanted) {
					for (String word : kw.trim().split("\\s+")) {
						if (text.indexOf(word) < 0) {
							return false;
						}
					}
				}
			} else if (crit.has(k) && !shares(ad, k, wanted)) {
				return false;
			}
		}
		return true;
	}

	private static boolean shares(JsonObject ad, String key, Set<String> ids) {
		for (JsonElement e : ad.getAsJsonArray(key)) {
			if (ids.contains(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The flat detail map AdvertisementFragment reads. */
	JsonObject details(JsonObject ad) {
		return ad == null ? null : o(o("position", ad.get("position"), "c_name", ad.get("company")), ad.getAsJsonObject("details"), "apply_info", ad.get("apply_info"),
				"logo_file_url", ad.get("logo"));
	}

	JsonObject ad(String id) {
		return adById.get(id);
	}

	static String logoUrl(JsonObject ad) {
		return str(ad, "logo").isEmpty() ? "" : "http://www.jobportal.example/images/advertiser" + str(ad, "logo");
	}

	static String adUrl(String id) {
		return "http://www.jobportal.example/hu/allas/" + id;
	}

	static String searchUrl(String searchId) {
		return "http://www.jobportal.example/hu/allasok?s=" + searchId;
	}

	/** A filter value: JSON array text, or none when the filter was not sent. */
	private static JsonArray filter(String value) {
		JsonArray out = new JsonArray();
		if (value != null) {
			JsonParser.parseString(value).getAsJsonArray().forEach(v -> {
				if (!v.getAsString().trim().isEmpty()) {
					out.add(v.getAsString().trim());
				}
			});
		}
		return out;
	}

	// ---- helpers

	/** Builds an object from key/value pairs (String, Number, Boolean or JsonElement values); a leading JsonObject is extended. */
	static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		int i = 0;
		for (; i < kv.length && kv[i] instanceof JsonObject; i++) {
			JsonObject base = (JsonObject) kv[i];
			base.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
		}
		for (; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			r.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : StandInServer.GSON.toJsonTree(v));
		}
		return r;
	}

	private JsonObject ok(Object... kv) {
		return o(o("success", "1"), o(kv));
	}

	private JsonObject fail(String message) {
		return fail(List.of(message));
	}

	/** success "0"; message is a String for saveCv and sendAdvertisment, an array elsewhere; saveSearch always carries an id. */
	private JsonObject fail(List<String> messages) {
		JsonObject r = o("success", "0", "message", method.equals("saveCv") || method.equals("sendAdvertisment") ? String.join("\n", messages) : messages);
		return method.equals("saveSearch") ? o(r, "id", "0") : r;
	}

	private static void need(List<String> errors, boolean ok, String message) {
		if (!ok) {
			errors.add(message);
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonObject obj(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	/** A list of string values; a single value counts as a one-element list. */
	private static JsonArray strings(JsonObject o, String key) {
		JsonArray out = new JsonArray();
		JsonElement e = o.get(key);
		if (e != null && e.isJsonArray()) {
			e.getAsJsonArray().forEach(v -> out.add(v.getAsString()));
		} else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
			out.add(e.getAsString());
		}
		return out;
	}

	private static String key(String email) {
		return email.toLowerCase(Locale.ROOT);
	}

	private static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
