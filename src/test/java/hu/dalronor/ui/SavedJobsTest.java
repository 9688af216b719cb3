/*
 * Checks that saved ads and searches stay in step between the local DbManager store and the user's
 * account on the server. The tests act through the UI: starring rows, saving from the result
 * list's drawer, the saved screen's edit and delete actions, and Settings. They then compare
 * localAds and getSearchList with serverAds and serverSearches, which query the server directly
 * using the logged-in email and token. Several tests first seed the server through api, as another
 * device would, and then assert what login pulls in and pushes out. Saves made before login live
 * under the user key "anonymous".
 */
package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.dalronor.db.DbManager;
import hu.dalronor.model.ResultAdapter;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.model.apivo.DeleteSavedAdvertisementRequestVO;
import hu.dalronor.model.apivo.DeleteSavedAdvertisementResponseVO;
import hu.dalronor.model.apivo.DeleteSavedSearchRequestVO;
import hu.dalronor.model.apivo.DeleteSavedSearchResponseVO;
import hu.dalronor.model.apivo.GetSavedAdvertisementListRequestVO;
import hu.dalronor.model.apivo.GetSavedAdvertisementListResponseVO;
import hu.dalronor.model.apivo.GetSavedSearchListRequestVO;
import hu.dalronor.model.apivo.GetSavedSearchListResponseVO;
import hu.dalronor.model.apivo.SaveAdvertisementRequestVO;
import hu.dalronor.model.apivo.SaveAdvertisementResponseVO;
import hu.dalronor.model.apivo.SaveSearchRequestVO;
import hu.dalronor.model.apivo.SaveSearchResponseVO;
import hu.dalronor.ui.fragments.AdvertisementFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;
import hu.dalronor.ui.fragments.SavedFragment;
import hu.dalronor.ui.fragments.SearchFragment;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.IdValueVOAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Saved ads and searches (menu 6), saving a search from a result list, the push choice in
 * Settings, and their sync with the account at login.
 */
public class SavedJobsTest extends AccountTestBase {

	/**
	 * Ids of the ads the tests star, save and open; rows are always found by id through
	 * positionOf, never by a fixed position.
	 */
	private static final String JAVA = "1451203918", KONYVELO = "1451203940", APOLO = "1451203972";

	/** Saved ads: a starred ad is listed, opens its ad, and a deleted one goes from the list and the server. */
	@Test
	public void savedAdsOpenAndAreDeleted() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		login(activity, email);
		star(activity, JAVA);
		star(activity, KONYVELO);
		// Starring sends the save to the server in the background, so the test waits for the
		// server's set instead of asserting at once.
		waitUntil("the server's saved ads", () -> serverAds(activity).equals(set(JAVA, KONYVELO)));

		menu(activity, 6);
		ResultAdapter ads = savedAds(activity);
		assertEquals(2, ads.getCount());
		// Found by id, since no order of the saved list is assumed.
		tap(adsList(activity), positionOf(ads, KONYVELO));
		waitForAd(activity, "Könyvelő");
		activity.onBackPressed();
		idle();

		deleteRow(activity, adsList(activity), positionOf(ads, KONYVELO));
		ads = savedAds(activity);
		assertEquals(1, ads.getCount());
		assertEquals(JAVA, ads.getItem(0).getResultId());
		waitUntil("the server's delete", () -> serverAds(activity).equals(set(JAVA)));
	}

	/**
	 * A search saved from the result list's drawer, saved again under its name, takes the place of
	 * the earlier one; it is listed, runs, and is deleted locally and on the server.
	 */
	@Test
	public void searchSavedFromTheDrawerRunsAndIsDeleted() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		login(activity, email);
		// The first save names the ápoló search Könyvelés; the second saves another keyword under
		// the same name, after which the server must hold that one name only.
		saveCurrentSearch(activity, "ápoló", "Könyvelés");
		// One local record marked synced means the server has answered the save.
		waitUntil("the synced search", () -> oneSyncedSearch(email));
		// Back to the start list, which startList inside saveCurrentSearch expects as the content.
		menu(activity, 0);
		saveCurrentSearch(activity, "Könyvelés", "Könyvelés");
		waitUntil("the replaced search", () -> oneSyncedSearch(email));
		assertEquals(Arrays.asList("Könyvelés"), serverSearches(activity));

		menu(activity, 6);
		TabHost tabs = (TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost);
		tabs.setCurrentTab(1);
		IdValueVOAdapter searches = savedSearches(activity);
		assertEquals("Könyvelés", searches.getItem(0).getValue());
		tap(searchesList(activity), 0);
		ResultFragment saved = (ResultFragment) content(activity);
		// The saved search opens a ResultFragment whose only ad must be KONYVELO, so the replacing
		// search ran, not the ápoló one.
		waitUntil("the saved search's results", () -> saved.getListAdapter() != null && adIds(saved).equals(Arrays.asList(KONYVELO)));
		activity.onBackPressed();
		idle();

		((TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost)).setCurrentTab(1);
		deleteRow(activity, searchesList(activity), 0);
		searches = savedSearches(activity);
		assertEquals(0, searches.getCount());
		waitUntil("the server's delete", () -> serverSearches(activity).isEmpty());
		assertTrue(DbManager.getInstance().getSearchList(email).isEmpty());
	}

	/** The search screen (no caller in the app) saves a search again under its name in place of the earlier one. */
	@Test
	public void searchScreenSavesAgainUnderTheSameName() {
		ProfessionFragmentActivity activity = startApp();
		startList(activity);
		// Put on screen directly with its keyword; no user is logged in, so its saves land under
		// anonymous.
		Utils.switchFragment(activity, SearchFragment.newInstance("ápoló"));
		idle();
		SearchFragment search = (SearchFragment) content(activity);
		waitUntil("the search", () -> adIds(search).size() == 1);
		saveAs(search.getView(), "Kedvenc");
		type(search.getView(), R.id.searchText, "Könyvelés");
		click(search.getView().findViewById(R.id.searchButton));
		waitUntil("the search", () -> adIds(search).equals(Arrays.asList(KONYVELO)));
		saveAs(search.getView(), "Kedvenc");
		// A single record holding the second keyword shows the second save replaced the first.
		List<SearchRecord> saved = DbManager.getInstance().getSearchList("anonymous");
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getSearchObject(), saved.get(0).getSearchObject().contains("Könyvelés"));
	}

	/** Ads the login's sync brings after the saved screen opened show when the ads tab is shown again. */
	@Test
	public void adsSyncedAfterTheSavedScreenOpenedAreShown() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		assertTrue(api(activity, new SaveAdvertisementRequestVO(email, token, new SaveAdvertisementRequestVO.AdvertisementId(JAVA)), SaveAdvertisementResponseVO.class).result.isSucces());
		submitLogin(activity, email);
		// A slow network: the sync's downloads wait until the saved screen is open.
		CountDownLatch network = new CountDownLatch(1);
		// This task blocks the AsyncTask serial executor, which runs one task at a time, so the
		// background work the login starts queues behind it until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		clickDialogButton("OK");
		menu(activity, 6);
		// Opened only once the saved screen is up, so that screen first builds from an empty store
		// and shows its no-jobs text.
		network.countDown();
		View noJobs = content(activity).getView().findViewById(R.id.noJobsTextView);
		assertEquals(View.VISIBLE, noJobs.getVisibility());
		waitUntil("the pulled ad", () -> localAds(email).size() == 1);

		TabHost tabs = (TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost);
		// Switching away and back to the ads tab makes it show the store again, which by now holds
		// the pulled ad.
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		assertEquals(1, savedAds(activity).getCount());
		assertEquals(View.VISIBLE, adsList(activity).getVisibility());
		assertEquals(View.GONE, noJobs.getVisibility());
	}

	/** Settings: saved searches ticked for notifications are stored, at most three. */
	@Test
	public void settingsTicksAtMostThreeSearchesForNotifications() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		// Four searches: one more than Settings lets the user tick.
		for (String name : new String[] {"Egy", "Kettő", "Három", "Négy"}) {
			saveSearchOnServer(activity, email, token, name);
		}
		login(activity, email);
		waitUntil("the synced searches", () -> DbManager.getInstance().getSearchList(email).size() == 4);

		menu(activity, 7);
		ListView list = (ListView) content(activity).getView().findViewById(R.id.savedSearchesListView);
		IdValueVOAdapter searches = (IdValueVOAdapter) list.getAdapter();
		assertEquals(4, searches.getCount());
		// Each checkbox is clicked on a view the adapter builds, with idle between clicks so each
		// one is handled; the fourth brings the warning and is not kept.
		for (int i = 0; i < 4; i++) {
			searches.getView(i, null, list).findViewById(R.id.list_checkbox).performClick();
			idle();
		}
		assertEquals(activity.getString(R.string.dialog_too_much_searches), waitForDialog(activity.getString(R.string.dialog_title_warning)));
		assertEquals(3, searches.getSelectedItemsIds().size());
		clickDialogButton("OK");
		// Opening Settings again builds the list anew, so three ticks here means they were stored.
		menu(activity, 7);
		ListView again = (ListView) content(activity).getView().findViewById(R.id.savedSearchesListView);
		assertEquals(3, ((IdValueVOAdapter) again.getAdapter()).getSelectedItemsIds().size());
	}

	/** At login, what was saved anonymously moves to the account and the saved items sync both ways. */
	@Test
	public void loginMovesAnonymousSavesToTheAccountAndSyncs() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		// Before login the server holds JAVA, KONYVELO and one search, while the anonymous side
		// holds JAVA, APOLO and another search. JAVA is on both sides and must not be doubled.
		for (String ad : new String[] {JAVA, KONYVELO}) {
			assertTrue(api(activity, new SaveAdvertisementRequestVO(email, token, new SaveAdvertisementRequestVO.AdvertisementId(ad)), SaveAdvertisementResponseVO.class).result.isSucces());
		}
		saveSearchOnServer(activity, email, token, "Németül");
		star(activity, JAVA);
		star(activity, APOLO);
		saveCurrentSearch(activity, "ápoló", "Ápolás");

		login(activity, email);
		// After login both sides hold the union (three ads, two searches), and nothing is left
		// under anonymous.
		waitUntil("the pushed ad", () -> serverAds(activity).equals(set(JAVA, KONYVELO, APOLO)));
		waitUntil("the pulled ad", () -> localAds(email).size() == 3);
		assertEquals(set(JAVA, KONYVELO, APOLO), new TreeSet<String>(localAds(email)));
		waitUntil("the pushed search", () -> new TreeSet<String>(serverSearches(activity)).equals(set("Németül", "Ápolás")));
		waitUntil("the pulled search", () -> DbManager.getInstance().getSearchList(email).size() == 2);
		assertTrue(localAds("anonymous").isEmpty());
		assertTrue(DbManager.getInstance().getSearchList("anonymous").isEmpty());

		menu(activity, 6);
		ResultAdapter ads = savedAds(activity);
		// KONYVELO came only from the server, so it must open like a locally saved ad.
		tap(adsList(activity), positionOf(ads, KONYVELO));
		waitForAd(activity, "Könyvelő");
	}

	/** A saved ad and search deleted on the server (by another login of the user) go locally at the next login. */
	@Test
	public void itemsDeletedOnTheServerGoAtTheNextLogin() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		assertTrue(api(activity, new SaveAdvertisementRequestVO(email, token, new SaveAdvertisementRequestVO.AdvertisementId(KONYVELO)), SaveAdvertisementResponseVO.class).result.isSucces());
		int search = saveSearchOnServer(activity, email, token, "Gyakornok");
		login(activity, email);
		waitUntil("the pulled ad and search", () -> localAds(email).size() == 1 && DbManager.getInstance().getSearchList(email).size() == 1);

		// Deleted through the API behind the app, as another login of the user would.
		assertTrue(api(activity, new DeleteSavedAdvertisementRequestVO(email, token, new SaveAdvertisementRequestVO.AdvertisementId(KONYVELO)), DeleteSavedAdvertisementResponseVO.class).result.isSucces());
		assertTrue(api(activity, new DeleteSavedSearchRequestVO(email, token, search), DeleteSavedSearchResponseVO.class).result.isSucces());
		// Leaves through menu 9 and its dialog, then logs in again, so the next sync meets the
		// server without the two items.
		menu(activity, 9);
		clickDialogButton("OK");
		login(activity, email);
		waitUntil("the local deletes", () -> localAds(email).isEmpty() && DbManager.getInstance().getSearchList(email).isEmpty());
		assertTrue(serverAds(activity).isEmpty());
		assertTrue(serverSearches(activity).isEmpty());
	}

	/** A saved ad and search deleted while the server can't be reached are deleted on the server at the next login, not pulled back. */
	@Test
	public void itemsDeletedOfflineAreDeletedOnTheServerAtTheNextLogin() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		assertTrue(api(activity, new SaveAdvertisementRequestVO(email, token, new SaveAdvertisementRequestVO.AdvertisementId(KONYVELO)), SaveAdvertisementResponseVO.class).result.isSucces());
		saveSearchOnServer(activity, email, token, "Gyakornok");
		login(activity, email);
		waitUntil("the pulled ad and search", () -> localAds(email).size() == 1 && DbManager.getInstance().getSearchList(email).size() == 1);

		menu(activity, 6);
		// Offline: the delete requests never leave.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		deleteRow(activity, adsList(activity), 0);
		((TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost)).setCurrentTab(1);
		deleteRow(activity, searchesList(activity), 0);
		ShadowPausedAsyncTask.reset();

		menu(activity, 9);
		clickDialogButton("OK");
		login(activity, email);
		// At the next login the sync must send the pending deletes instead of pulling the items
		// back.
		waitUntil("the server's deletes", () -> serverAds(activity).isEmpty() && serverSearches(activity).isEmpty());
		assertTrue(localAds(email).isEmpty());
		assertTrue(DbManager.getInstance().getSearchList(email).isEmpty());
	}

	/** Two searches saved while the server can't be reached have no server id yet: deleting one keeps the other. */
	@Test
	public void deletingASearchSavedOfflineKeepsTheOther() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		login(activity, email);
		// What saving leaves locally when the server can't be reached.
		for (String name : new String[] {"Egy", "Kettő"}) {
			// Each record gets a distinct clock-based search id and no server id, as an unsynced
			// save has.
			DbManager.getInstance().saveSearch(email, new SearchRecord("2026-01-05 10:00:00", name, "t-" + System.nanoTime()));
		}

		menu(activity, 6);
		((TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost)).setCurrentTab(1);
		// Kettő shows in row 0, so deleting row 0 must leave only Egy.
		assertEquals("Kettő", savedSearches(activity).getItem(0).getValue());
		deleteRow(activity, searchesList(activity), 0);
		// The server's answer to the delete comes before this list.
		assertTrue(serverSearches(activity).isEmpty());
		assertEquals(1, DbManager.getInstance().getSearchList(email).size());
		assertEquals("Egy", DbManager.getInstance().getSearchList(email).get(0).getName());
	}

	/** Searches the keyword in the start list's drawer, then saves the search under the name from the drawer's save button. */
	private static void saveCurrentSearch(ProfessionFragmentActivity activity, String keyword, String name) {
		ResultFragment list = startList(activity);
		View page = list.getView();
		click(page.findViewById(R.id.slidingDrawerButton));
		type(page, R.id.searchText, keyword);
		// Save stays disabled until a search has run.
		assertFalse(page.findViewById(R.id.saveButton).isEnabled());
		click(page.findViewById(R.id.searchButton));
		waitUntil("the search", () -> adIds(list).size() == 1);
		click(page.findViewById(R.id.slidingDrawerButton));
		assertTrue(page.findViewById(R.id.saveButton).isEnabled());
		saveAs(page, name);
	}

	/** Saves the search under the name through the page's save button and its dialog. */
	private static void saveAs(View page, String name) {
		click(page.findViewById(R.id.saveButton));
		// The save dialog is recognised by its title; its only EditText takes the name.
		assertEquals(page.getContext().getString(R.string.resultSaveSearchTitle), dialogTitle());
		((TextView) find(latestDialog().getWindow().getDecorView(), EditText.class)).setText(name);
		clickDialogButton("OK");
	}

	private static boolean oneSyncedSearch(String user) {
		List<SearchRecord> searches = DbManager.getInstance().getSearchList(user);
		// isDbSynch marks a record the server has confirmed.
		return searches.size() == 1 && searches.get(0).isDbSynch();
	}

	private static ResultFragment startList(ProfessionFragmentActivity activity) {
		ResultFragment list = (ResultFragment) content(activity);
		// More than five rows means the start list has loaded; before that its adapter may be
		// null.
		waitUntil("the start list", () -> list.getListAdapter() != null && list.getListAdapter().getCount() > 5);
		return list;
	}

	/** Taps the save star of the ad's row in the result list shown. */
	private static void star(ProfessionFragmentActivity activity, String adId) {
		ResultFragment list = startList(activity);
		ResultAdapter adapter = (ResultAdapter) list.getListAdapter();
		// The row view comes from the adapter so the star's click handler is attached.
		click(adapter.getView(positionOf(adapter, adId), null, list.getListView()).findViewById(R.id.resultSaveJob));
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		idle();
	}

	/** The ads a result list shows, without its banner row. */
	private static List<String> adIds(ListFragment list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			ResultRecord rec = (ResultRecord) list.getListAdapter().getItem(i);
			// Rows that are not ads, such as the banner, are skipped so the id lists compare
			// cleanly.
			if (rec.isAdvertisment()) {
				ids.add(rec.getResultId());
			}
		}
		return ids;
	}

	private static int positionOf(ResultAdapter adapter, String adId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adId.equals(adapter.getItem(i).getResultId())) {
				return i;
			}
		}
		// Fails naming the missing id instead of returning an unusable position.
		throw new AssertionError("no row " + adId);
	}

	private static void waitForAd(ProfessionFragmentActivity activity, String position) {
		// The tap must already have put the ad screen on; only its position text is waited for.
		assertTrue(content(activity) instanceof AdvertisementFragment);
		waitUntil("the ad " + position, () -> position.equals(((TextView) content(activity).getView().findViewById(R.id.position)).getText().toString()));
	}

	/** Ticks the row in edit mode, deletes it and confirms. */
	private static void deleteRow(ProfessionFragmentActivity activity, ListView list, int position) {
		// Edit mode comes first so the row's checkbox can be ticked; delete then asks for
		// confirmation, which OK accepts.
		action(activity, 1);
		list.getAdapter().getView(position, null, list).findViewById(R.id.list_checkbox).performClick();
		action(activity, 2);
		waitForDialog(activity.getString(R.string.dialog_title_ask));
		clickDialogButton("OK");
	}

	/** Presses the activity's edit (1) or delete (2) action, as shown for the current screen. */
	private static void action(ProfessionFragmentActivity activity, int id) {
		RoboMenu actions = new RoboMenu(activity);
		activity.onCreateOptionsMenu(actions);
		// Fails if the activity does not handle this item on the current screen.
		assertTrue(activity.onOptionsItemSelected(actions.findItem(id)));
		idle();
	}

	private static ListView adsList(ProfessionFragmentActivity activity) {
		// Stops the test if another fragment is on screen, rather than reading its views.
		assertTrue(content(activity) instanceof SavedFragment);
		return (ListView) content(activity).getView().findViewById(R.id.savedJobsListView);
	}

	private static ResultAdapter savedAds(ProfessionFragmentActivity activity) {
		return (ResultAdapter) adsList(activity).getAdapter();
	}

	private static ListView searchesList(ProfessionFragmentActivity activity) {
		return (ListView) content(activity).getView().findViewById(R.id.savedSearchesListView);
	}

	private static IdValueVOAdapter savedSearches(ProfessionFragmentActivity activity) {
		return (IdValueVOAdapter) searchesList(activity).getAdapter();
	}

	/**
	 * Sorted sets let server and local ids be compared regardless of order.
	 */
	private static TreeSet<String> set(String... ids) {
		return new TreeSet<String>(Arrays.asList(ids));
	}

	private static List<String> localAds(String user) {
		List<String> ids = new ArrayList<String>();
		// Reads the local saved ads for that user key, an email or anonymous.
		for (ResultRecord rec : DbManager.getInstance().getResultList(user)) {
			ids.add(rec.getResultId());
		}
		return ids;
	}

	private static TreeSet<String> serverAds(ProfessionFragmentActivity activity) {
		TreeSet<String> ids = new TreeSet<String>();
		GetSavedAdvertisementListResponseVO list = api(activity, new GetSavedAdvertisementListRequestVO(activity.getUserEmail(), activity.getUserToken()), GetSavedAdvertisementListResponseVO.class);
		for (ResultRecord rec : list.result.savedAdvertisementList.getList()) {
			ids.add(rec.getResultId());
		}
		return ids;
	}

	private static List<String> serverSearches(ProfessionFragmentActivity activity) {
		List<String> names = new ArrayList<String>();
		GetSavedSearchListResponseVO list = api(activity, new GetSavedSearchListRequestVO(activity.getUserEmail(), activity.getUserToken()), GetSavedSearchListResponseVO.class);
		for (SearchRecord rec : list.result.savedSearchList.getList()) {
			names.add(rec.getName());
		}
		return names;
	}

	/** Saves a search (of all ads, under its own search id) on the server as another device of the user does; returns its id. */
	private static int saveSearchOnServer(ProfessionFragmentActivity activity, String email, String token, String name) {
		// A clock-based search id per call, so several saves never share one.
		SaveSearchRequestVO.SearchId search = new SaveSearchRequestVO.SearchId(name, "t-" + System.nanoTime());
		search.setSearch_object("{\"type\":\"newest\"}");
		SaveSearchResponseVO saved = api(activity, new SaveSearchRequestVO(email, token, search), SaveSearchResponseVO.class);
		assertTrue(saved.result.isSucces());
		// The id comes back as a string; DeleteSavedSearchRequestVO is given it as an int.
		return Integer.parseInt(saved.getId());
	}
}
