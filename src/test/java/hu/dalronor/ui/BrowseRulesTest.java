/*
 * Robolectric tests for the rules under the lists and searches: an empty start page dropping
 * remembered regions, the picker's limit and select-all row, empty or failed option downloads and
 * the retry, and a parameter load started twice. They also cover a main sector with no children,
 * the open drawer blocking banner clicks, and Back. Several tests swap entries in DownloaderCache
 * or reset the process-wide ParametersDownloderHelper through reflection. They restore the cache
 * in finally blocks and force a fresh parameter load, so later tests see the real lists. The list
 * helpers come from BrowseJobsTest.
 */
package hu.dalronor.ui;

import static hu.dalronor.ui.BrowseJobsTest.clickMenu;
import static hu.dalronor.ui.BrowseJobsTest.list;
import static hu.dalronor.ui.BrowseJobsTest.pick;
import static hu.dalronor.ui.BrowseJobsTest.rowText;
import static hu.dalronor.ui.BrowseJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import hu.dalronor.AppTestBase;
import hu.dalronor.db.DbManager;
import hu.dalronor.model.DownloaderCache;
import hu.dalronor.ui.fragments.CategoryFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;
import hu.dalronor.ui.fragments.SearchFragment;
import hu.dalronor.ui.fragments.WebViewFragment;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The rules the lists and searches rest on: the start page's widening, the picker limits, failed
 * and empty downloads, the drawer and Back.
 */
public class BrowseRulesTest extends AppTestBase {

	/** A legacy option list reply without options. */
	private static final String EMPTY_LIST = "{\"success\":true,\"result\":{}}";

	@Test
	public void emptyStartPageDropsTheRememberedRegions() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
		// Earlier searched: pharmacists in Csongrád, where there are none.
		DbManager.getInstance().saveScarab("anonymous", new ArrayList<>(Arrays.asList("13")), new ArrayList<>(Arrays.asList("402")));
		clickMenu(activity, "Főoldal");
		// No ad matches both, so the start page widens to the sector alone and finds one ad.
		assertEquals(Arrays.asList("Gyógyszerész"), rows(activity, 1));
		View page = content(activity).getView();
		// The location button falls back to its default label, so the regions were dropped, while
		// the sector stays picked.
		assertEquals("Megye", ((Button) page.findViewById(R.id.searchChooseLocation)).getText().toString());
		assertEquals("Gyógyszerész", ((Button) page.findViewById(R.id.searchChooseWorkspace)).getText().toString());
	}

	@Test
	public void pickerRefusesMoreThanFourItems() {
		View page = openQualificationPicker();
		Dialog picker = latestDialog();
		// Five ticks are made before OK. The picker takes at most four, so OK shows the error
		// instead of closing.
		pick("Szakmunkás", "Érettségi", "Mérnök", "MBA", "Okl. közgazdász");
		assertEquals("Túl sok elemet jelölt ki.", dialogMessage());
		clickDialogButton("OK");
		// After the error is dismissed the picker stays open and nothing is applied, so the button
		// keeps its default label.
		assertTrue(picker.isShowing());
		assertEquals("Végzettség", ((Button) page.findViewById(R.id.searchChooseQualification)).getText().toString());
	}

	/** Three qualifications picked: the select-all row is not ticked with them when the picker opens again. */
	@Test
	public void threePicksDoNotTickSelectAll() {
		View page = openQualificationPicker();
		pick("Szakmunkás", "Érettségi", "Mérnök");
		click(page.findViewById(R.id.searchChooseQualification));
		ListView options = (ListView) find(latestDialog().getWindow().getDecorView(), ListView.class);
		// Row 0 of the picker is the select-all row. Its check icon must show the unticked
		// drawable when three items are picked.
		ImageButton selectAll = (ImageButton) options.getAdapter().getView(0, null, options).findViewById(R.id.listItemCheck);
		assertEquals(R.drawable.ic_checkbox, shadowOf(selectAll.getDrawable()).getCreatedFromResId());
	}

	/** Opens the start list's qualification picker once the filter lists are in; returns the list's page. */
	private View openQualificationPicker() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
		View page = content(activity).getView();
		click(page.findViewById(R.id.slidingDrawerButton));
		click(page.findViewById(R.id.searchChooseQualification));
		return page;
	}

	@Test
	public void emptyOptionListWarnsInsteadOfAPicker() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
		clickMenu(activity, "Részletes keresés");
		// The cached option list is swapped for the empty reply. The finally block puts the real
		// one back.
		String cached = DownloaderCache.getInstance().get("positionlevels");
		DownloaderCache.getInstance().put("positionlevels", EMPTY_LIST);
		try {
			click(content(activity).getView().findViewById(R.id.searchChoosePosition));
			waitUntil("the warning", () -> "Figyelmeztetés".equals(dialogTitle()));
			assertEquals("A választható értékeket nem sikerült letölteni.", dialogMessage());
		} finally {
			DownloaderCache.getInstance().put("positionlevels", cached);
		}
		// The cached entry must have existed, or the swap above would not have tested an empty
		// reply.
		assertTrue(cached != null);
	}

	@Test
	public void failedListDownloadOffersARetryThatReloads() throws Exception {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
		Field instance = ParametersDownloderHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// The singleton is cleared, so the categories screen builds a new helper that loads the
		// lists again and reads the swapped region entry.
		instance.set(null, null);
		// The server answered an empty region list (kept in the reply cache): the load fails.
		DownloaderCache.getInstance().put("regions", EMPTY_LIST);
		try {
			clickMenu(activity, "Kategóriák");
			waitUntil("the retry dialog", () -> "Figyelmeztetés".equals(dialogTitle()));
			assertEquals("Nem sikerült betölteni az adatokat. Megpróbálja újra?", dialogMessage());
		} finally {
			// The entry is cleared before Retry is pressed, so the retry fetches the real list
			// from the server.
			DownloaderCache.getInstance().clear("regions");
		}
		clickDialogButton("Újra");
		CategoryFragment categories = (CategoryFragment) content(activity);
		waitUntil("the sectors", () -> categories.getListAdapter().getCount() == 4);
		// Row 0 shows the first sector with its count, which proves the retried load filled the
		// list.
		assertEquals("Informatika, telekommunikáció (7)", rowText(categories.getListView(), 0));
	}

	/** The categories load the parameters again while the start page's load still runs: the second load completes. */
	@Test
	public void parametersLoadedAgainWhileTheFirstLoadRuns() throws Exception {
		forgetParameters();
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are held while the app starts, so the start page's parameter load is left pending.
		// The held tasks are never run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ProfessionFragmentActivity activity = startApp();
		ShadowPausedAsyncTask.reset();
		clickMenu(activity, "Kategóriák");
		CategoryFragment categories = (CategoryFragment) content(activity);
		// The wait also ends on the warning dialog, so a failed second load shows up in the assert
		// below instead of a timeout.
		waitUntil("the sectors", () -> categories.getListAdapter().getCount() == 4 || "Figyelmeztetés".equals(dialogTitle()));
		assertEquals(4, categories.getListAdapter().getCount());
	}

	/** A main sector without child sectors, listed first: the sector tree keeps each group's children, and its category opens. */
	@Test
	public void mainSectorWithoutChildSectors() throws Exception {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
		String cached = DownloaderCache.getInstance().get("mainsectors");
		// The replace puts a main sector with no ads and no children at the front of the cached
		// result array.
		DownloaderCache.getInstance().put("mainsectors", cached.replace("\"result\":[", "\"result\":[{\"id\":5,\"name\":\"Egyéb\",\"advert_count\":\"0\"},"));
		// A new helper is needed so the edited main sector list is read.
		forgetParameters();
		try {
			clickMenu(activity, "Főoldal");
			rows(activity, 20);
			waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
			View page = content(activity).getView();
			click(page.findViewById(R.id.slidingDrawerButton));
			click(page.findViewById(R.id.searchChooseWorkspace));
			ExpandableListAdapter tree = ((ExpandableListView) find(latestDialog().getWindow().getDecorView(), ExpandableListView.class)).getExpandableListAdapter();
			assertEquals(5, tree.getGroupCount());
			// The new sector is group 0 with no children, and group 1 still holds its own three.
			// Each group keeps its children even when an empty group comes before them.
			assertEquals(0, tree.getChildrenCount(0));
			assertEquals(3, tree.getChildrenCount(1));
			clickDialogButton("OK");

			clickMenu(activity, "Kategóriák");
			CategoryFragment categories = (CategoryFragment) content(activity);
			waitUntil("the sectors", () -> categories.getListAdapter().getCount() == 5);
			categories.getListView().performItemClick(null, 0, 0);
			idle();
			// Category row 0 opens the new sector's list, titled with its name.
			assertEquals("Egyéb", ((ResultFragment) content(activity)).getTitle());
		} finally {
			// The real list is put back and the helper forgotten again, so later tests load the
			// unedited sectors.
			DownloaderCache.getInstance().put("mainsectors", cached);
			forgetParameters();
		}
	}

	/** The parameter helper is a process-wide singleton: a new one loads the lists again. */
	private static void forgetParameters() throws Exception {
		// The field is looked up by its name, so the reflection fails if the singleton field is
		// renamed.
		Field instance = ParametersDownloderHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void openDrawerBlocksBannerClicksAndBackClosesItFirst() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		ResultFragment start = (ResultFragment) content(activity);
		ListView list = list(activity);
		WebView banner = (WebView) list.getAdapter().getView(3, null, list).findViewById(R.id.bannerWebView);
		click(start.getView().findViewById(R.id.slidingDrawerButton));
		// An open drawer disables the list, and a banner link is then ignored: the content
		// fragment stays the same.
		assertFalse(list.isEnabled());
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://www.jobportal.example/hu/allasok");
		idle();
		assertTrue(content(activity) == start);

		// Back closes the drawer first instead of leaving the page, and the list becomes clickable
		// again.
		activity.onBackPressed();
		idle();
		assertFalse(start.isDrawerOpened());
		assertTrue(list.isEnabled());
		assertTrue(content(activity) == start);
		// With the drawer closed, the same banner link opens a web view. Back returns to a start
		// list that still holds its 20 ads.
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://www.jobportal.example/hu/allasok");
		idle();
		assertTrue(content(activity) instanceof WebViewFragment);
		activity.onBackPressed();
		idle();
		assertEquals(20, rows(activity, 20).size());
	}

	@Test
	public void searchScreenPagesAWideSearch() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		// An empty keyword searches everything, so the search screen gets more than one page and a
		// footer.
		Utils.switchFragment(activity, SearchFragment.newInstance(""));
		idle();
		rows(activity, 20);
		ListView list = list(activity);
		// Clicking the footer row view itself loads the next page.
		click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
		assertEquals("Üzletkötő", rows(activity, 21).get(20));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void touchOnTheSearchIconSearchesElsewhereNot() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		EditText field = (EditText) activity.findViewById(R.id.menu_frame).findViewById(R.id.searchText);
		field.setText("könyvel");
		// A touch 5 pixels from the left edge hits the text, so no search runs and the start page
		// stays shown.
		touch(field, 5);
		assertTrue(content(activity) instanceof ResultFragment && "Főoldal".equals(((ResultFragment) content(activity)).getTitle()));
		// A touch 5 pixels inside the right padding lands on the search icon, and that searches
		// for the typed text.
		touch(field, field.getWidth() - field.getPaddingRight() - 5);
		assertEquals(Arrays.asList("Könyvelő"), rows(activity, 1));
		assertEquals("Keresés", ((ResultFragment) content(activity)).getTitle());
	}

	private static void touch(View view, int x) {
		// Down and up are sent with the same timestamp at height 5. idle() then runs whatever the
		// touch posted.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		idle();
	}
}
