/*
 * Runs the app's JSON API end to end under Robolectric. Each test sends request VOs through the
 * inherited api helper, reads back the exact body that was posted from the "profession" log tag,
 * and checks how the reply VOs parse. newUser registers and logs in, leaving email and token in
 * fields that later requests in the same test use, so it must run before any request that needs a
 * login. sent, envelope and sentParams build on each other: sent collects the bodies, envelope
 * checks the wrapper of the last one, and sentParams returns that body's params.
 */
package hu.dalronor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.dalronor.AppTestBase;
import hu.dalronor.model.apivo.GetSavedSearchListRequestVO;
import hu.dalronor.model.apivo.GetSavedSearchListResponseVO;
import hu.dalronor.model.apivo.GetUserRequestVO;
import hu.dalronor.model.apivo.GetUserResponseVO;
import hu.dalronor.model.apivo.LoginUserRequestVO;
import hu.dalronor.model.apivo.LoginUserResponseVO;
import hu.dalronor.model.apivo.RegistrationParamsRequestVO;
import hu.dalronor.model.apivo.RegistrationParamsResponseVO;
import hu.dalronor.model.apivo.SaveSearchRequestVO;
import hu.dalronor.model.apivo.SaveSearchResponseVO;
import hu.dalronor.model.apivo.SaveUserRequestVO;
import hu.dalronor.model.apivo.SaveUserResponseVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The JSON API as ProfJsonApiDownloader speaks it with the stand-in server: the envelope and
 * payloads it posts (read from its "[jsonRequest]" log line, the exact body it sends), how the VOs
 * read the replies, and the cache of cacheable requests.
 */
public class JsonApiTest extends AppTestBase {

	/**
	 * Prefix of every command name: the cmd field is this plus the method, e.g.
	 * profJsonApiController.saveUser.
	 */
	private static final String API = "profJsonApiController.";
	private Activity activity;
	/**
	 * Set by newUser and read by later requests in the same test; both stay null until it runs.
	 */
	private String email;
	private String token;

	@Before
	public void setUp() {
		// A plain, fully set-up Activity serves as the Activity argument of api; no app screen is
		// involved.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void registrationNestsTheUserAndLoginIsFlat() {
		SaveUserRequestVO.User sent = newUser();
		// saveUser nests the user's fields in a params object, with ids as strings and lists as
		// JSON arrays; comparing parsed JsonElements ignores key order at this level.
		assertEquals(JsonParser.parseString("{\"params\":{\"email\":\"" + email + "\",\"name\":\"Teszt Elek\",\"password\":\"titok+1\","
				+ "\"qual_id\":\"13\",\"location_id\":\"1\",\"experience_id\":\"11\",\"lang\":[\"8\"],\"sector\":[\"101\"],\"currently_working\":\"1\"}}"),
				sentParams(API + "saveUser"));
		// loginUser's params are flat, holding just email and password, with no nested user
		// object.
		assertEquals(JsonParser.parseString("{\"email\":\"" + email + "\",\"password\":\"titok+1\"}"), sentParams(API + "loginUser"));

		// getUser's reply is read into the User type the registration sent.
		GetUserResponseVO reply = api(activity, new GetUserRequestVO(email, token), GetUserResponseVO.class);
		assertTrue(reply.result.isSucces());
		SaveUserRequestVO.User user = reply.result.user;
		// Every sent field comes back on the same User type, with the lists compared against the
		// very lists that were sent.
		assertEquals(Arrays.asList(email, "Teszt Elek", "13", "1", "11", sent.getLang(), sent.getSector(), "1"), Arrays.asList(user.getEmail(),
				user.getName(), user.getQual_id(), user.getLocation_id(), user.getExperience_id(), user.getLang(), user.getSector(), user.getCurrently_working()));
	}

	@Test
	public void savedSearchIdComesBackWithTheList() {
		newUser();
		// The nanoTime suffix keeps this search id distinct from any other saved search.
		String searchId = "s-t" + System.nanoTime();
		SaveSearchRequestVO.SearchId search = new SaveSearchRequestVO.SearchId("Java Budapest", searchId);
		search.setSearch_object("{\"type\":\"detailed\",\"sector\":[\"101\"]}");
		search.setUrl("http://www.jobportal.example/hu/allasok?s=x");
		SaveSearchResponseVO saved = api(activity, new SaveSearchRequestVO(email, token, search), SaveSearchResponseVO.class);
		JsonObject params = sentParams(API + "saveSearch");
		// Unlike saveUser, the outer params holds email and token beside a nested params, in this
		// order; keySet keeps the order of the posted JSON.
		assertEquals(Arrays.asList("email", "token", "params"), new ArrayList<>(params.keySet()));
		// search_object travels as a string that holds JSON, not as a nested object, hence the
		// escaped quotes.
		assertEquals(JsonParser.parseString("{\"name\":\"Java Budapest\",\"searchId\":\"" + searchId + "\",\"search_object\":"
				+ "\"{\\\"type\\\":\\\"detailed\\\",\\\"sector\\\":[\\\"101\\\"]}\",\"url\":\"http://www.jobportal.example/hu/allasok?s=x\"}"), params.get("params"));
		assertTrue(saved.result.isSucces());
		assertNotNull(saved.getId());

		GetSavedSearchListResponseVO list = api(activity, new GetSavedSearchListRequestVO(email, token), GetSavedSearchListResponseVO.class);
		List<SearchRecord> records = list.result.savedSearchList.getList();
		// The user is fresh from newUser, so the search just saved is the only one listed.
		assertEquals(1, records.size());
		SearchRecord rec = records.get(0);
		// saveSearch returns the id as a string while the list record holds it as an Integer,
		// hence parseInt.
		assertEquals(Arrays.asList(Integer.parseInt(saved.getId()), "Java Budapest", searchId, "http://www.jobportal.example/hu/allasok?s=x"),
				Arrays.asList(rec.getId(), rec.getName(), rec.getSearchId(), rec.getUrl()));
		// The string sent as search_object comes back unchanged, still as text.
		assertEquals("{\"type\":\"detailed\",\"sector\":[\"101\"]}", rec.getSearchObject());
	}

	@Test
	public void registrationParamsAreCachedAndLookedUpByKey() {
		String cmd = API + "getRegistrationParams";
		// Clearing the cache entry first forces the first request to reach the server, so exactly
		// one body is logged for it.
		DownloaderCache.getInstance().clear(cmd);
		RegistrationParamsResponseVO.Result params = api(activity, new RegistrationParamsRequestVO(), RegistrationParamsResponseVO.class).result;
		assertEquals(1, sent(cmd).size());
		// getRegistrationParams posts no params key at all; envelope then expects only cmd,
		// jsonrpc and id.
		assertNull(envelope(cmd).get("params"));

		// List entries are read as two-element String arrays of id and label.
		assertEquals("2|Szakmunkás", join(params.getQualificationList().get(0)));
		assertEquals("Csongrád-Csanád megye", params.getLocationByKey("13"));
		// Child sector ids, as the user's sectors hold them; the map keeps the reply order.
		assertEquals("Könyvelő", params.getSectorByKey("201"));
		// Main sector keys carry an ms- prefix and are each followed by their child ids, so one
		// ordered map holds both levels.
		assertEquals(Arrays.asList("ms-1", "101", "102", "103", "ms-2"), new ArrayList<>(params.sectorMainSectorList.getMap().keySet()).subList(0, 5));

		// The second request is answered from DownloaderCache: nothing more is posted.
		RegistrationParamsResponseVO.Result cached = api(activity, new RegistrationParamsRequestVO(), RegistrationParamsResponseVO.class).result;
		// Still one logged body: the second result came from DownloaderCache, yet it reads the
		// same as the first.
		assertEquals(1, sent(cmd).size());
		assertEquals(params.sectorMainSectorList.getMap(), cached.sectorMainSectorList.getMap());
		assertEquals("Csongrád-Csanád megye", cached.getLocationByKey("13"));
	}

	/** Registers a new user and logs in (email, token). */
	private SaveUserRequestVO.User newUser() {
		// A new address for each call, so saveUser never meets a taken e-mail.
		email = "u" + System.nanoTime() + "@mail.example";
		SaveUserRequestVO.User user = new SaveUserRequestVO.User();
		user.setEmail(email);
		user.setName("Teszt Elek");
		user.setPassword("titok+1");
		user.setQual_id("13");
		user.setLocation_id("1");
		user.setExperience_id("11");
		user.setLang(new ArrayList<>(Arrays.asList("8")));
		user.setSector(new ArrayList<>(Arrays.asList("101")));
		user.setCurrently_working("1");
		SaveUserResponseVO saved = api(activity, new SaveUserRequestVO(user), SaveUserResponseVO.class);
		assertTrue(saved.result.isSucces());
		// message is a list; the success text of the server is matched exactly.
		assertEquals(Arrays.asList("Sikeres regisztráció."), saved.result.message);
		LoginUserResponseVO login = api(activity, new LoginUserRequestVO(email, "titok+1"), LoginUserResponseVO.class);
		assertTrue(login.result.isSucces());
		// Kept for later requests of the same test, which pass it with email.
		token = login.result.token;
		assertNotNull(token);
		return user;
	}

	/** The bodies posted for this command, oldest first. */
	private static List<String> sent(String cmd) {
		// Keeps only log messages that start with the "[jsonRequest] " marker and name this exact
		// cmd, closing quote included; substring(14) strips the 14-character marker with its
		// space, leaving the raw JSON body.
		return ShadowLog.getLogsForTag("profession").stream().map(log -> log.msg).filter(msg -> msg.startsWith("[jsonRequest] ")
				&& msg.contains("\"cmd\":\"" + cmd + "\"")).map(msg -> msg.substring(14)).collect(Collectors.toList());
	}

	/**
	 * The last body posted for this command, checked against the envelope
	 * {"params":..,"cmd":..,"jsonrpc":"2.0","id":<unix seconds>} (cacheable is not sent).
	 */
	private static JsonObject envelope(String cmd) {
		List<String> bodies = sent(cmd);
		// Only the most recent body is checked; earlier posts of the same command are ignored.
		JsonObject body = JsonParser.parseString(bodies.get(bodies.size() - 1)).getAsJsonObject();
		// subList(1, 4) drops params when the body lacks it, giving [cmd, jsonrpc, id]; comparing
		// with keySet checks the order too, because JsonObject keeps insertion order.
		List<String> keys = new ArrayList<>(Arrays.asList("params", "cmd", "jsonrpc", "id")).subList(body.has("params") ? 0 : 1, 4);
		assertEquals(keys, new ArrayList<>(body.keySet()));
		assertEquals(cmd, body.get("cmd").getAsString());
		assertEquals("2.0", body.get("jsonrpc").getAsString());
		// id is Unix time in seconds; the 60-second margin either way covers the time between
		// sending and checking.
		assertTrue(Math.abs(body.get("id").getAsLong() - System.currentTimeMillis() / 1000) < 60);
		return body;
	}

	private static JsonObject sentParams(String cmd) {
		return envelope(cmd).getAsJsonObject("params");
	}

	/**
	 * Joins an id-label pair as id|label so one assertion compares both.
	 */
	private static String join(String[] pair) {
		return pair[0] + "|" + pair[1];
	}
}
