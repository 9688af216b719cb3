/*
 * Robolectric tests for the job lists and the search entry points: the start page with its banner
 * row, paging, the left menu, the drawer filters, the categories and the detailed search. They
 * also hold the helpers the other test classes in the package import statically. rows polls the
 * current list fragment until enough ads are drawn. rowText reads a row the way it is drawn, and
 * pick and clickMenu drive the pickers and the menu. Each helper calls idle() or waits, so a test
 * can assert right after it returns.
 */
package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.dalronor.AppTestBase;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.ui.fragments.CategoryFragment;
import hu.dalronor.ui.fragments.DetailedSearchFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;
import hu.dalronor.ui.fragments.SearchFragment;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The result lists and the ways to search, run from the main activity against the stand-in server.
 */
public class BrowseJobsTest extends AppTestBase {

	@Test
	public void startPageListsTheNewestAdsWithABanner() {
		ProfessionFragmentActivity activity = startApp();
		List<String> rows = rows(activity, 20);
		assertEquals(Arrays.asList("Java fejlesztő", "Rendszergazda", "Szoftvertesztelő gyakornok"), rows.subList(0, 3));
		// Adapter item 3 is a banner record, not an ad, which is why rows skips it and openAd
		// shifts its index.
		assertTrue(((ResultRecord) list(activity).getAdapter().getItem(3)).isBanner());
		// The title counts 21 hits while only 20 rows are shown, since the list holds one page and
		// a next-page footer.
		assertEquals("Találatok (21 db)", activity.getTitle().toString());

		// The start page's first page, held back until the user has opened the login screen,
		// leaves that screen's title alone.
		List<Runnable> held = new ArrayList<Runnable>();
		// Async tasks are only collected here, not run, so the start page's first download stays
		// pending while the user moves on to the login screen.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		clickMenu(activity, "Főoldal");
		ListFragment start = (ListFragment) content(activity);
		clickMenu(activity, "Belépés");
		// The default executor is restored before the held tasks run, so tasks they start run
		// normally.
		ShadowPausedAsyncTask.reset();
		held.forEach(Runnable::run);
		// The old start fragment's list is polled directly, since it is no longer the shown
		// content.
		waitUntil("the held first page", () -> start.getListAdapter().getCount() > 20);
		assertEquals("Belépés", activity.getTitle().toString());
	}

	@Test
	public void newestAdsHaveNoSearchControls() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		clickMenu(activity, "Legfrissebb állások");
		List<String> rows = rows(activity, 20);
		assertEquals("Java fejlesztő", rows.get(0));
		// The search controls' layout is hidden for this list.
		assertEquals(View.GONE, content(activity).getView().findViewById(R.id.slidingDrawerButtonLayout).getVisibility());
		assertEquals("Legfrissebb állások (21 db)", activity.getTitle().toString());
	}

	@Test
	public void nextPageFooterAppendsTheRestAndGoes() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		ListView list = list(activity);
		// The last adapter position is the footer view, not an ad.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("Következő 20 találat", ((TextView) footer.findViewById(R.id.resultDownloadNextText)).getText().toString());
		click(footer.findViewById(R.id.resultDownloadNext));
		List<String> rows = rows(activity, 21);
		assertEquals("Üzletkötő", rows.get(20));
		// With all 21 ads in the list, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void recycledRowDropsTheLogoOfItsFormerAd() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		ListView list = list(activity);
		// Row 0's view shows a logo. The same view is passed back as the view to reuse for an ad
		// without a logo.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.resultImg).getVisibility());
		int noLogo = 0;
		// The loop walks positions until one shows that ad's text.
		while (!"Értékesítési munkatárs".equals(rowText(list, noLogo))) {
			noLogo++;
		}
		// Reusing the view must hide the logo; otherwise the first ad's logo would stay in place.
		assertEquals(View.GONE, list.getAdapter().getView(noLogo, row, list).findViewById(R.id.resultImg).getVisibility());
	}

	@Test
	public void keywordFromTheLeftMenuSearches() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		EditText field = (EditText) activity.findViewById(R.id.menu_frame).findViewById(R.id.searchText);
		field.setText("java");
		// The editor action stands in for the keyboard's search key. idle() then runs the fragment
		// switch it posts.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals(Arrays.asList("Java fejlesztő", "Senior Android fejlesztő", "Webfejlesztő"), rows(activity, 3));
		// The keyword is carried over into the search screen's own field.
		assertEquals("java", ((TextView) content(activity).getView().findViewById(R.id.searchText)).getText().toString());
	}

	@Test
	public void drawerFiltersRefineTheList() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		// The pickers need the downloaded option lists, so the test waits for the helper to be
		// ready before opening them.
		waitUntil("the filter lists", () -> ParametersDownloderHelper.getInstance().isReady());
		View page = content(activity).getView();
		click(page.findViewById(R.id.slidingDrawerButton));
		click(page.findViewById(R.id.searchChooseLocation));
		pick("Csongrád-Csanád megye");
		click(page.findViewById(R.id.searchChooseLanguage));
		pick("Német");
		assertEquals("Csongrád-Csanád megye", ((Button) page.findViewById(R.id.searchChooseLocation)).getText().toString());
		click(page.findViewById(R.id.searchButton));
		assertEquals(Arrays.asList("Áruházvezető-helyettes"), rows(activity, 1));
		// Searching closes the drawer again.
		assertFalse(((ResultFragment) content(activity)).isDrawerOpened());
	}

	@Test
	public void categoryOpensTheListOfItsSectors() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		clickMenu(activity, "Kategóriák");
		final CategoryFragment categories = (CategoryFragment) content(activity);
		waitUntil("the sectors", () -> categories.getListAdapter().getCount() == 4);
		assertEquals("Kategóriák", activity.getTitle().toString());
		ListView sectors = categories.getListView();
		// A sector row has no position view, so rowText joins its visible texts into the name and
		// its count.
		assertEquals("Egészségügy (3)", rowText(sectors, 3));
		// Clicking a sector opens a result list titled with the sector's name.
		sectors.performItemClick(null, 3, 3);
		idle();
		assertEquals(Arrays.asList("Ápoló", "Gyógyszerész", "Asszisztens"), rows(activity, 3));
		assertEquals("Egészségügy", ((ResultFragment) content(activity)).getTitle());
	}

	@Test
	public void detailedSearchListsTheChosenCriteria() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		clickMenu(activity, "Részletes keresés");
		View page = content(activity).getView();
		assertTrue(content(activity) instanceof DetailedSearchFragment);
		click(page.findViewById(R.id.searchChooseLanguage));
		// Pickers for lists still downloading open late, so the test waits for the dialog's title
		// before picking.
		waitUntil("the languages", () -> dialogTitle() != null && dialogTitle().equals("Nyelvtudás"));
		pick("Német");
		click(page.findViewById(R.id.searchChooseCounty));
		waitUntil("the regions", () -> "Megye".equals(dialogTitle()));
		pick("Budapest");
		((TextView) page.findViewById(R.id.searchText)).setText("munkatárs");
		click(page.findViewById(R.id.searchButton));
		assertEquals(Arrays.asList("Német nyelvű ügyfélszolgálati munkatárs"), rows(activity, 1));
		assertEquals("Találatok", ((ResultFragment) content(activity)).getTitle());
	}

	@Test
	public void sponsoredMenuEntryOpensItsSavedSearch() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		// The menu reaches 11 entries only once the sponsored entries have arrived. Before that,
		// the entry at index 4 differs.
		waitUntil("the sponsored entries", () -> menu(activity).getAdapter().getCount() == 11);
		assertEquals("Gyakornoki állások", menu(activity).getAdapter().getItem(4));
		clickMenu(activity, "Gyakornoki állások");
		assertEquals(Arrays.asList("Szoftvertesztelő gyakornok", "Német nyelvű ügyfélszolgálati munkatárs", "Rendszerüzemeltető gyakornok"), rows(activity, 3));
		assertEquals(View.GONE, content(activity).getView().findViewById(R.id.slidingDrawerButtonLayout).getVisibility());
	}

	@Test
	public void lockedMenuEntryAsksToLogIn() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		clickMenu(activity, "Hírlevelek");
		// An entry that needs a login shows this prompt and leaves the result list in place.
		assertEquals("Kérjük, jelentkezzen be!", dialogTitle());
		assertTrue(content(activity) instanceof ResultFragment);
	}

	@Test
	public void searchScreenListsItsKeywordAtOnce() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		Utils.switchFragment(activity, SearchFragment.newInstance("java"));
		idle();
		assertTrue(content(activity) instanceof SearchFragment);
		assertEquals(Arrays.asList("Java fejlesztő", "Senior Android fejlesztő", "Webfejlesztő"), rows(activity, 3));

		// A main sector picked as "Munkaterület" lists the ads of its child sectors.
		View page = content(activity).getView();
		click(page.findViewById(R.id.searchChooseWorkspace));
		waitUntil("the main sectors", () -> "Munkaterület".equals(dialogTitle()));
		pick("Egészségügy");
		type(page, R.id.searchText, "");
		click(page.findViewById(R.id.searchButton));
		assertEquals(Arrays.asList("Ápoló", "Gyógyszerész", "Asszisztens"), rows(activity, 3));
	}

	// ---- helpers shared by the tests of this package

	static ListView menu(ProfessionFragmentActivity activity) {
		return (ListView) activity.findViewById(R.id.menu_content_menulist);
	}

	/** Taps the left menu entry with the label. */
	static void clickMenu(ProfessionFragmentActivity activity, String label) {
		ListView menu = menu(activity);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Menu items are compared to the label with equals, so only an exact label matches.
			if (label.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
				// The click posts the fragment switch. idle() runs it so callers can read the new
				// content right away.
				idle();
				return;
			}
		}
		// When no entry matches the label, the test fails with that label named.
		throw new AssertionError("no menu entry " + label);
	}

	static ListView list(ProfessionFragmentActivity activity) {
		return ((ListFragment) content(activity)).getListView();
	}

	/** Waits for at least n ads in the current list and returns the positions its rows show. */
	static List<String> rows(ProfessionFragmentActivity activity, int n) {
		final List<String> rows = new ArrayList<String>();
		// The lambda runs once per poll. The list is cleared each time, so the result reflects
		// only the last poll.
		waitUntil(n + " rows", () -> {
			rows.clear();
			// Between fragment switches the content can be a non-list fragment or have no view
			// yet. Such polls count zero rows.
			if (content(activity) instanceof ListFragment && content(activity).getView() != null) {
				ListView list = list(activity);
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					// Banner records and items that are not ResultRecords, such as the footer, are
					// skipped, so the returned rows are ads only.
					if (adapter.getItem(i) instanceof ResultRecord && !((ResultRecord) adapter.getItem(i)).isBanner()) {
						rows.add(rowText(list, i));
					}
				}
			}
			// The wait ends with at least n rows; the list may hold more, and all of them are
			// returned.
			return rows.size() >= n;
		});
		return rows;
	}

	/** The text of the row as the list draws it (an ad's position, a sector's name and count). */
	static String rowText(ListView list, int position) {
		// A fresh view of the position, built with no view to reuse, is what the adapter draws
		// now.
		View row = list.getAdapter().getView(position, null, list);
		TextView positionText = (TextView) row.findViewById(R.id.resultPosition);
		if (positionText != null) {
			return positionText.getText().toString();
		}
		StringBuilder text = new StringBuilder();
		collectText(row, text);
		return text.toString();
	}

	static void collectText(View view, StringBuilder text) {
		// Only VISIBLE text views add their text, so hidden labels are left out. A ViewGroup's
		// children are visited whatever the group's own visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			// Buttons and edit fields are TextViews too, so their text is collected as well.
			text.append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Ticks the rows with the labels in the open picker and presses its OK. */
	static void pick(String... labels) {
		// The first ListView found in the newest dialog's decor view is taken as the picker's
		// options.
		ListView options = (ListView) find(latestDialog().getWindow().getDecorView(), ListView.class);
		assertNotNull("no list in the dialog", options);
		for (String label : labels) {
			int i = 0;
			// Each label is looked up from position 0, so labels may be given in any order.
			// Clicking a row toggles its tick.
			while (!label.equals(rowText(options, i))) {
				i++;
			}
			options.performItemClick(null, i, 0);
		}
		// The ticks apply only when OK is pressed. pickerRefusesMoreThanFourItems depends on this
		// press to trigger the limit check.
		clickDialogButton("OK");
	}
}
