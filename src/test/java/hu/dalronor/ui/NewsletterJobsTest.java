/*
 * Exercises the newsletter screen opened from menu 4, whose tab host shows the list on tab 0 and
 * the form on tab 1. Each test registers a fresh user and fills the form through the base class's
 * type, click and pick helpers. It then checks both the on-screen NewsletterAdapter and the
 * server's own list, fetched through api with the activity's email and token. The second test
 * seeds its newsletter straight through the API before logging in, so its list starts with one
 * row.
 */
package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.dalronor.model.apivo.NewsletterListRequestVO;
import hu.dalronor.model.apivo.NewsletterListResponseVO;
import hu.dalronor.model.apivo.SaveNewsletterRequestVO;
import hu.dalronor.model.apivo.SaveNewsletterResponseVO;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.widget.NewsletterAdapter;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/**
 * Newsletters (menu 4): the list, a new one, editing and deleting.
 */
public class NewsletterJobsTest extends AccountTestBase {

	/** A new newsletter needs a sector and a location; once saved, the list shows it by its name and the server has it. */
	@Test
	public void newNewsletterIsCheckedSavedAndListed() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		login(activity, email);
		menu(activity, 4);
		View page = content(activity).getView();
		// A fresh account has no newsletters, so the empty-list text must show before the form is
		// tried.
		waitUntil("the empty list", () -> page.findViewById(R.id.noNewslettersTextView).getVisibility() == View.VISIBLE);

		((TabHost) page.findViewById(R.id.fragmentTabhost)).setCurrentTab(1);
		// Saving the empty form shows one dialog listing every missing required field, so both the
		// sector and the location messages must be in its text.
		click(page.findViewById(R.id.saveButton));
		String errors = waitForDialog(activity.getString(R.string.register_req_field_error));
		assertTrue(errors, errors.contains(activity.getString(R.string.newsletter_at_least_one_sector_req)));
		assertTrue(errors, errors.contains(activity.getString(R.string.newsletter_at_least_one_location_req)));
		clickDialogButton("OK");

		type(page, R.id.nameText, "Java Budapesten");
		type(page, R.id.keywordText, "java");
		click(page.findViewById(R.id.chooseLocation));
		pick("Budapest", "Pest megye");
		click(page.findViewById(R.id.chooseFrequency));
		pick("Napi");
		ExpandableListView sectors = (ExpandableListView) page.findViewById(R.id.saveNewsletterListView);
		// Ticks the first child of the first sector group through a view built by the real
		// adapter, so its click handler runs.
		click(sectors.getExpandableListAdapter().getChildView(0, 0, false, null, sectors).findViewById(R.id.workSpaceItemCheck));
		click(page.findViewById(R.id.saveButton));
		NewsletterAdapter list = adapter(activity);
		waitUntil("the listed newsletter", () -> list.getCount() == 1);
		// A successful save switches back to the list tab.
		assertEquals(0, ((TabHost) page.findViewById(R.id.fragmentTabhost)).getCurrentTab());
		assertEquals("Napi", list.getItem(0).getFrequency());
		assertEquals("Java Budapesten", list.getItem(0).getNewsletter_name());

		NewsletterListResponseVO.Newsletter saved = serverNewsletters(activity).get(0);
		assertEquals("java", saved.getAdv_pattern());
		// The server keeps codes, not labels: Napi is stored as f_ind 2, Budapest and Pest megye
		// as location ids 1 and 2, and the ticked sector as 101.
		assertEquals("2", saved.getF_ind());
		assertEquals(Arrays.asList("1", "2"), saved.getSearch_object().getL());
		assertEquals(Arrays.asList("101"), saved.getSearch_object().getS());
	}

	/** A listed newsletter opens in the form, saves its changes in place, and is deleted through the delete mode. */
	@Test
	public void newsletterIsEditedThenDeleted() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		SaveNewsletterRequestVO.Newsletter newsletter = new SaveNewsletterRequestVO.Newsletter();
		newsletter.setNewsletter_name("temp");
		newsletter.setSector(new ArrayList<String>(Arrays.asList("201")));
		newsletter.setLocation(new ArrayList<String>(Arrays.asList("6")));
		newsletter.setAdv_pattern("könyvelő");
		newsletter.setF_ind("1");
		// api returns the parsed response. The seeded frequency code 1 and location 6 must show
		// below as the labels Azonnali and Győr-Moson-Sopron megye.
		assertTrue(api(activity, new SaveNewsletterRequestVO(email, token, newsletter), SaveNewsletterResponseVO.class).result.isSucces());
		login(activity, email);
		menu(activity, 4);
		View page = content(activity).getView();
		NewsletterAdapter list = adapter(activity);
		waitUntil("the list", () -> list.getCount() == 1);
		assertEquals("Azonnali", list.getItem(0).getFrequency());

		ListView rows = (ListView) page.findViewById(R.id.listView);
		// Tapping a row opens it in the form tab with its stored values filled in.
		rows.performItemClick(null, 0, 0);
		idle();
		assertEquals(1, ((TabHost) page.findViewById(R.id.fragmentTabhost)).getCurrentTab());
		assertEquals("könyvelő", ((TextView) page.findViewById(R.id.keywordText)).getText().toString());
		assertEquals("Győr-Moson-Sopron megye", ((Button) page.findViewById(R.id.chooseLocation)).getText().toString());
		click(page.findViewById(R.id.chooseFrequency));
		pick("Heti");
		click(page.findViewById(R.id.saveButton));
		waitUntil("the changed newsletter", () -> list.getCount() == 1 && "Heti".equals(list.getItem(0).getFrequency()));
		// Still one newsletter on the server with location 6 kept, so the save changed it in place
		// rather than adding a second one.
		assertEquals(1, serverNewsletters(activity).size());
		assertEquals("6", serverNewsletters(activity).get(0).getSearch_object().getL().get(0));

		RoboMenu actions = new RoboMenu(activity);
		activity.onCreateOptionsMenu(actions);
		// Item 1 turns on the mode in which the row's checkbox can be ticked; item 2, from a newly
		// built menu, asks to delete the ticked row.
		activity.onOptionsItemSelected(actions.findItem(1));
		list.getView(0, null, rows).findViewById(R.id.list_checkbox).performClick();
		actions = new RoboMenu(activity);
		activity.onCreateOptionsMenu(actions);
		activity.onOptionsItemSelected(actions.findItem(2));
		assertEquals(activity.getString(R.string.dialog_confirm_delete), waitForDialog(activity.getString(R.string.dialog_title_ask)));
		clickDialogButton("OK");
		// The confirmed delete must empty both the adapter and, below, the server's list, and
		// bring back the empty-list text.
		waitUntil("the empty list", () -> list.getCount() == 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.noNewslettersTextView).getVisibility());
		assertTrue(serverNewsletters(activity).isEmpty());
	}

	private static NewsletterAdapter adapter(ProfessionFragmentActivity activity) {
		return (NewsletterAdapter) ((ListView) content(activity).getView().findViewById(R.id.listView)).getAdapter();
	}

	private static ArrayList<NewsletterListResponseVO.Newsletter> serverNewsletters(ProfessionFragmentActivity activity) {
		// Queries the server directly rather than through the app's screens, so the assertions see
		// what was really stored.
		return api(activity, new NewsletterListRequestVO(activity.getUserEmail(), activity.getUserToken()), NewsletterListResponseVO.class).result.newsletterList;
	}
}
