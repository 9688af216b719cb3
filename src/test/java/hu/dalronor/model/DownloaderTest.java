/*
 * Runs Downloader against the test server, mostly through fetch with the dialog disabled, and with
 * the dialog shown in the cancel and failure tests. Outcome records the callback, and waitUntil
 * idles the main looper until one arrives. The tests cover the two reply texts of getMainSectors
 * and how they are stored in DownloaderCache. They also cover how params and filters are encoded
 * in the form, the order and mutability of DownloaderJson's option list, and which cancel flag
 * each kind of ending reports.
 */
package hu.dalronor.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.dalronor.AppTestBase;
import hu.dalronor.event.DonwloaderInterface;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The legacy calls through Downloader against the stand-in server: what the form sends, the
 * two-part getMainSectors reply and its cache, the callbacks, and DownloaderJson's lists.
 */
public class DownloaderTest extends AppTestBase {

	/**
	 * A shared singleton, so each test clears the cache names it relies on before using them.
	 */
	private final DownloaderCache cache = DownloaderCache.getInstance();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void mainSectorsComeWithTheirChildrenAndAreCachedUntilCleared() {
		// Both names are cleared so that the first fetch goes to the server.
		cache.clear("mainsectors");
		cache.clear("sectors");
		String[] first = fetch(mainSectors());
		assertEquals(2, first.length);
		JSONToMainSectors main = new Gson().fromJson(first[0], JSONToMainSectors.class);
		JSONToSectors children = new Gson().fromJson(first[1], JSONToSectors.class);
		// The children map is keyed by the main sector ids, in the same order as the main list.
		assertEquals(main.result.stream().map(s -> String.valueOf(s.id)).collect(Collectors.toList()), new ArrayList<>(children.result.keySet()));
		assertEquals("Szoftverfejlesztő", children.result.get("1").get("101"));
		// getSectorsList turns each main sector into an id and name pair, which join shows as
		// id|name.
		assertEquals("1|Informatika, telekommunikáció", join(DownloaderJson.getInstance().getSectorsList(first[0]).get(0)));
		assertEquals(first[0], cache.get("mainsectors"));
		assertEquals(first[1], cache.get("sectors"));

		// While both are cached no request is made: the cached texts come back as they are.
		cache.put("mainsectors", "cached main");
		cache.put("sectors", "cached children");
		assertArrayEquals(new String[] {"cached main", "cached children"}, fetch(mainSectors()));

		// DetailedSearchFragment's "again" clears both names: the server is asked anew.
		cache.clear("mainsectors");
		cache.clear("sectors");
		assertArrayEquals(first, fetch(mainSectors()));
	}

	@Test
	public void formCarriesParamsAndFiltersAsTheServerReadsThem() {
		DownloaderParam detailed = new DownloaderParam("getSearchResults");
		detailed.addParam("type", "detailed");
		detailed.addParam("page", "2");
		detailed.addParam("limit", "1");
		detailed.addFilter("sector", new ArrayList<>(Arrays.asList("101")));
		// A null filter must be left out of the search object, as the assertion below expects.
		detailed.addFilter("region", null);
		JsonObject result = JsonParser.parseString(fetch(detailed)[0]).getAsJsonObject().getAsJsonObject("result");
		// Compared as parsed JSON, so key order and spacing in search_object do not matter.
		assertEquals(JsonParser.parseString("{\"type\":\"detailed\",\"sector\":[\"101\"]}"), JsonParser.parseString(result.get("search_object").getAsString()));
		// One row per page, so there are as many pages as rows; more than one since the null region is left out.
		assertEquals(result.get("records").getAsInt(), result.get("pages").getAsInt());
		assertEquals(2, result.get("page").getAsInt());
		assertEquals(1, result.getAsJsonArray("results").size());

		// UTF-8 form encoding: '+', '&' and accented letters arrive intact.
		DownloaderParam keyword = new DownloaderParam("getSearchResults");
		keyword.addParam("type", "keyword");
		keyword.addFilter("keywords", new ArrayList<>(Arrays.asList("C++ & ő")));
		result = JsonParser.parseString(fetch(keyword)[0]).getAsJsonObject().getAsJsonObject("result");
		assertEquals(JsonParser.parseString("{\"type\":\"keyword\",\"keywords\":[\"C++ & ő\"]}"), JsonParser.parseString(result.get("search_object").getAsString()));
	}

	@Test
	public void optionListKeepsTheReplyOrderAndIsMutable() {
		DownloaderParam param = new DownloaderParam("getDetailedSearchOptions");
		param.addParam("field", "qualifications");
		ArrayList<String[]> list = DownloaderJson.getInstance().getList(fetch(param)[0]);
		assertEquals(Arrays.asList("2|Szakmunkás", "3|Érettségi", "13|Mérnök", "15|Okl. közgazdász", "18|Egyéb felsőfokú képesítés", "19|MBA",
				"21|Egészségügyi szakképesítés"), list.stream().map(DownloaderTest::join).collect(Collectors.toList()));
		// Adding at the front would throw for an unmodifiable list, so the test passes only if the
		// returned list accepts the change.
		list.add(0, new String[] {"0", "Mind"});
	}

	@Test
	public void cancelButtonReportsTheUser() {
		Outcome outcome = new Outcome();
		Downloader downloader = new Downloader(activity, outcome);
		DownloaderParam param = new DownloaderParam("getDetailedSearchOptions");
		param.addParam("field", "regions");
		downloader.execute(param);
		// With the dialog enabled, execute shows it at once, before the reply arrives.
		assertTrue(latestDialog().isShowing());
		clickDialogButton(activity.getString(R.string.dialog_button_cancel));
		waitUntil("the cancel callback", () -> outcome.cancelled != null);
		// TRUE marks a cancel by the user, and no reply may follow it.
		assertEquals(Boolean.TRUE, outcome.cancelled);
		assertNull(outcome.ok);
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void failingRequestReportsNoUserAndClosesTheDialog() {
		Outcome outcome = new Outcome();
		Downloader downloader = new Downloader(activity, outcome);
		// The stand-in always answers server.php; a request that cannot be built fails the same way.
		DownloaderParam param = new DownloaderParam("getSearchResults");
		param.addParam(null, "newest");
		downloader.execute(param);
		waitUntil("the cancel callback", () -> outcome.cancelled != null);
		// FALSE marks an ending that the user did not cause.
		assertEquals(Boolean.FALSE, outcome.cancelled);
		assertNull(outcome.ok);
		assertFalse(latestDialog().isShowing());
	}

	private static DownloaderParam mainSectors() {
		DownloaderParam param = new DownloaderParam("getMainSectors");
		// With a cache name set, Downloader reads and fills DownloaderCache under mainsectors, and
		// under sectors for the children, as the first test checks.
		param.setCacheName("mainsectors");
		return param;
	}

	/** Runs the param without a dialog, as ParametersDownloderHelper does, and returns the reply texts. */
	private String[] fetch(DownloaderParam param) {
		Outcome outcome = new Outcome();
		Downloader downloader = new Downloader(activity, outcome);
		downloader.setDialogDisabled(true);
		downloader.execute(param);
		// Either callback ends the wait; a cancel then fails the test at assertNull.
		waitUntil(param.getMethod(), () -> outcome.ok != null || outcome.cancelled != null);
		assertNull(outcome.cancelled);
		return outcome.ok;
	}

	private static String join(String[] pair) {
		return pair[0] + "|" + pair[1];
	}

	private static class Outcome implements DonwloaderInterface {
		/**
		 * volatile, so writes from whichever thread runs the callback are seen by the polling loop
		 * in waitUntil.
		 */
		volatile String[] ok;
		volatile Boolean cancelled;

		@Override
		public void downloadOk(String[] returnValue) {
			ok = returnValue;
		}

		@Override
		public void downloadCancel(Boolean cancelByUser) {
			cancelled = cancelByUser;
		}
	}
}
