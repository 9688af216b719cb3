package hu.dalronor.ui;

import static hu.dalronor.ui.BrowseJobsTest.clickMenu;
import static hu.dalronor.ui.BrowseJobsTest.list;
import static hu.dalronor.ui.BrowseJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gemius.sdk.MobilePlugin;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.dalronor.AppTestBase;
import hu.dalronor.RealTabHost;
import hu.dalronor.db.DbManager;
import hu.dalronor.model.ResultRecord;
import hu.dalronor.ui.fragments.AdvertisementFragment;
import hu.dalronor.ui.fragments.AdvertisementSendFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.WebViewFragment;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * An ad's page and what it offers, the banner, the impressum and the analytics hits.
 */
public class AdvertisementJobsTest extends AppTestBase {

	@Test
	public void rowOpensTheAdWithItsDetails() {
		ProfessionFragmentActivity activity = startApp();
		View page = openAd(activity, "Java fejlesztő");
		assertEquals("Példa Informatika Kft.", text(page, R.id.c_name));
		assertEquals("Feladatok", text(page, R.id.dynamic1Title));
		assertEquals("• Java alapú webes rendszerek fejlesztése\n• Kódellenőrzés, egységtesztek írása", text(page, R.id.dynamic1).trim());
		assertEquals("Budapest, XI. kerület", text(page, R.id.workplace));
		// The logo loads asynchronously, so the test polls until the ImageView has a drawable
		// rather than checking it once.
		waitUntil("the logo", () -> ((ImageView) page.findViewById(R.id.advertisementImage)).getDrawable() != null);
		// This ad's contact box is hidden. In adPageFollowsTheAdsBoxOrderAndTemplate, the contact
		// box of another ad is moved to the bottom and shown.
		assertEquals(View.GONE, page.findViewById(R.id.contact_info).getVisibility());
		assertEquals("Állásajánlat", activity.getTitle().toString());
	}

	@Test
	public void saveButtonSavesAndUnsavesTheAd() {
		ProfessionFragmentActivity activity = startApp();
		View page = openAd(activity, "Rendszergazda");
		View save = page.findViewById(R.id.saveJobButton);
		// The first click saves the ad and the second one, after the dialog is closed, removes it.
		// Each state is checked three ways: the dialog text, the database row for "anonymous", and
		// the resource id the button's background was created from.
		click(save);
		assertEquals("Információ", dialogTitle());
		assertTrue(findByText(latestDialog().getWindow().getDecorView(), "Az állást elmentettük.") != null);
		assertTrue(DbManager.getInstance().resultIsSaved("anonymous", "1451203920"));
		assertEquals(R.drawable.adv_saved_button_selector, shadowOf(save.getBackground()).getCreatedFromResId());
		// The information dialog must be dismissed first, or the next latestDialog() call would
		// still find it.
		clickDialogButton("OK");
		click(save);
		assertTrue(findByText(latestDialog().getWindow().getDecorView(), "Az állást töröltük a mentettek közül.") != null);
		assertFalse(DbManager.getInstance().resultIsSaved("anonymous", "1451203920"));
		assertEquals(R.drawable.adv_save_button_selector, shadowOf(save.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anonymousUserSendsTheAdToATypedAddress() {
		ProfessionFragmentActivity activity = startApp();
		View page = openAd(activity, "Könyvelő");
		click(page.findViewById(R.id.sendJobButton));
		assertTrue(content(activity) instanceof AdvertisementSendFragment);
		String email = "u" + System.nanoTime() + "@mail.example";
		View form = content(activity).getView();
		((TextView) form.findViewById(R.id.sendAdvEmailText)).setText(email);
		click(form.findViewById(R.id.sendAdvButton));
		waitUntil("the confirmation", () -> "Információ".equals(dialogTitle()));
		boolean sent = false;
		// Every sentAds record is scanned and the results are ORed together. The test passes if
		// any record pairs this address with the ad's id, whatever its position among the records.
		for (Map<String, Object> record : StandInServer.records("sentAds")) {
			sent |= email.equals(record.get("email")) && "1451203940".equals(record.get("id"));
		}
		assertTrue("the server got no sentAds record for " + email, sent);
	}

	@Test
	public void bannerClickOpensItsTargetInAWebView() throws Exception {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		ListView list = list(activity);
		// Position 3 of the adapter is the banner row, so a fresh view for it holds the banner
		// WebView.
		WebView banner = (WebView) list.getAdapter().getView(3, null, list).findViewById(R.id.bannerWebView);
		String bannerPage = shadowOf(banner).getLastLoadedUrl();
		WebViewClient client = shadowOf(banner).getWebViewClient();
		// What the banner page does in a browser: BannerWebView starts it with the zone, and it
		// answers through a callback: URL with the zone's banner (from the page's ZONES).
		client.onPageFinished(banner, bannerPage);
		assertEquals("javascript:start(\"2263076\")", shadowOf(banner).getLastLoadedUrl());
		Matcher zones = Pattern.compile("var ZONES = (\\{.*\\});").matcher(fetch(bannerPage));
		assertTrue(zones.find());
		JsonObject zone = JsonParser.parseString(zones.group(1)).getAsJsonObject().getAsJsonObject("2263076");
		// The callback payload is an array of zone objects that each carry their own zone id. The
		// entry is given that property, wrapped in an array and URL-encoded after the "callback:"
		// scheme.
		zone.addProperty("zone", "2263076");
		JsonArray answer = new JsonArray();
		answer.add(zone);
		// A true return means the client handled the callback itself instead of letting the
		// WebView navigate. Handling it makes the banner visible.
		assertTrue(client.shouldOverrideUrlLoading(banner, "callback:" + URLEncoder.encode(answer.toString(), "UTF-8")));
		assertEquals(View.VISIBLE, banner.getVisibility());

		String goal = zone.get("goal").getAsString();
		// A URL that is not a callback is the banner's goal. It is also consumed, and after idle()
		// it opens in a WebViewFragment whose WebView loads exactly that URL.
		assertTrue(client.shouldOverrideUrlLoading(banner, goal));
		idle();
		WebViewFragment target = (WebViewFragment) content(activity);
		assertEquals(goal, shadowOf((WebView) target.getView().findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * RealTabHost and its tab spec replace Robolectric's default shadows for this test, so the tab
	 * host reports a real current tab.
	 */
	@Test
	@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
	public void settingsShowTheImpressumToAnonymousUsers() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		clickMenu(activity, "Beállítások");
		View page = content(activity).getView();
		// The tab at index 1 must be selected for an anonymous user, so the impressum tab is the
		// one shown.
		assertEquals(1, ((TabHost) page.findViewById(R.id.fragmentTabhost)).getCurrentTab());
		String impressum = text(page, R.id.impressumText);
		assertTrue(impressum, impressum.startsWith("Kiadó: Állásportál Kft.\nWeb: https://www.jobportal.example\nE-mail: info@jobportal.example"));
		assertTrue(impressum, impressum.endsWith("Verzió: 1.0 (verzió kód: 1)"));
	}

	@Test
	public void trackedScreenReachesTheAnalyticsServer() {
		// The count of earlier gemius records is taken before the app starts, so the wait below
		// notices a new record even when other tests left some.
		int before = StandInServer.records("gemius").size();
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		// Started services are only queued by Robolectric. The loop drains the queue until it
		// finds the intent whose extra params name the start screen. It ends with null if no such
		// intent was queued.
		Intent hit = shadowOf(app).getNextStartedService();
		while (hit != null && !"screen=fooldal".equals(hit.getStringExtra(MobilePlugin.EXTRAPARAMS))) {
			hit = shadowOf(app).getNextStartedService();
		}
		assertTrue("the start page was not tracked", hit != null);
		// The queued intent is run by hand: the service is created and given one start command,
		// and that sends the hit to the server.
		Robolectric.buildService(MobilePlugin.class, hit).create().startCommand(0, 1);
		waitUntil("the hit", () -> StandInServer.records("gemius").size() > before);
		List<Map<String, Object>> hits = StandInServer.records("gemius");
		Map<String, Object> last = hits.get(hits.size() - 1);
		assertEquals("screen=fooldal", last.get("extra"));
		assertEquals("jobsearch.android.app", last.get("id"));
		// The counter's session cookie (no expiry date) is kept for the next hits.
		waitUntil("the kept cookie", () -> String.valueOf(app.getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString(MobilePlugin.COOKIESTRING, null)).startsWith("Gvisitor;"));
	}

	// ---- rules of the ad's page

	@Test
	public void adPageFollowsTheAdsBoxOrderAndTemplate() {
		ProfessionFragmentActivity activity = startApp();
		View page = openAd(activity, "Pénzügyi elemző");
		// An ad whose template has a title prefix and its own box titles. The boxes follow that
		// ad's order rather than a fixed layout.
		assertEquals("Győri fiókunkba keresünk", text(page, R.id.position_name_prefix));
		assertEquals("Amit elvárunk", text(page, R.id.dynamic1Title));
		assertEquals("• Közgazdász diploma\n• Excel felsőfokon", text(page, R.id.dynamic1).trim());
		assertEquals("Amit kínálunk", text(page, R.id.dynamic3Title));
		// weight 1: the contact box goes to the bottom instead of its place in the order
		assertEquals(View.GONE, page.findViewById(R.id.dynamic4).getVisibility());
		assertEquals("Szabó Péter, karrier@mintabank.example", text(page, R.id.contact_info));
		assertEquals(View.VISIBLE, page.findViewById(R.id.contact_info).getVisibility());

		// Back returns to the start list, so the second ad is opened from the list like the first.
		activity.onBackPressed();
		page = openAd(activity, "Rendszergazda");
		// This ad has no logo, so the image is hidden and the header and footer views are shown.
		assertEquals(View.GONE, page.findViewById(R.id.advertisementImage).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.mobileHeader).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.mobileFooter).getVisibility());
	}

	@Test
	public void listStarSavesAndUnsavesWithoutADialog() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		ListView list = list(activity);
		// The star is taken from a fresh view of adapter position 0, the first ad. Its drawable's
		// resource id shows the saved or unsaved state.
		ImageView star = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.resultSaveJob);
		assertEquals(R.drawable.result_list_save_job_btn, shadowOf(star.getDrawable()).getCreatedFromResId());
		click(star);
		assertTrue(DbManager.getInstance().resultIsSaved("anonymous", "1451203918"));
		assertEquals(R.drawable.result_list_saved_job_btn, shadowOf(star.getDrawable()).getCreatedFromResId());
		// A null dialog title proves that saving from the list shows no dialog, unlike the ad
		// page's save button.
		assertEquals(null, dialogTitle());
		click(star);
		assertFalse(DbManager.getInstance().resultIsSaved("anonymous", "1451203918"));
		assertEquals(R.drawable.result_list_save_job_btn, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void adTheServerNoLongerHasShowsALoadError() {
		ProfessionFragmentActivity activity = startApp();
		rows(activity, 20);
		// The record is built with an id the server does not serve, and the fragment is switched
		// in directly, so the page's load fails and the warning dialog appears.
		Utils.switchFragment(activity, AdvertisementFragment.newInstance(new ResultRecord("Budapest", "Régi Kft.", "2026-01-05 00:00:00",
				"2026-02-05 00:00:00", "Megszűnt állás", "1451200000", "", "", "", "", 0, 0, "")));
		waitUntil("the warning", () -> "Figyelmeztetés".equals(dialogTitle()));
		assertEquals("Az állásajánlatot nem sikerült betölteni.", dialogMessage());
	}

	/** Turning the device makes the activity and the ad's page again, from the saved state. */
	@Test
	public void adPageIsMadeAgainWhenTheDeviceTurns() {
		// setup() takes the activity through create, start and resume, and the controller is kept
		// so recreate() can rebuild it like a device rotation.
		ActivityController<ProfessionFragmentActivity> app = Robolectric.buildActivity(ProfessionFragmentActivity.class).setup();
		openAd(app.get(), "Rendszergazda");
		app.recreate();
		// After recreate the old page view belongs to the destroyed activity, so the view is read
		// again from the new activity's content fragment.
		View page = content(app.get()).getView();
		waitUntil("the ad again", () -> "Rendszergazda".equals(text(page, R.id.position)));
	}

	@Test
	public void refusedAddressShowsTheServersMessage() {
		ProfessionFragmentActivity activity = startApp();
		click(openAd(activity, "Könyvelő").findViewById(R.id.sendJobButton));
		View form = content(activity).getView();
		((TextView) form.findViewById(R.id.sendAdvEmailText)).setText("nem-email-cim");
		click(form.findViewById(R.id.sendAdvButton));
		waitUntil("the refusal", () -> "Sikertelen küldés".equals(dialogTitle()));
		assertEquals("Érvénytelen e-mail cím.", dialogMessage());
	}

	/** Taps the row of the start page that shows the position and waits for the ad's page. */
	static View openAd(ProfessionFragmentActivity activity, String position) {
		// The rows helper lists only ads, so the index of the position counts ads alone. rows
		// waits for 20 of them before the index is taken.
		int i = rows(activity, 20).indexOf(position);
		ListView list = list(activity);
		// In the adapter the banner sits at position 3, so ads at list index 3 or later are one
		// further on. For example, the fourth ad (index 3) is clicked at adapter position 4, while
		// index 2 stays 2.
		i += i >= 3 ? 1 : 0; // the banner row
		list.performItemClick(null, i, list.getAdapter().getItemId(i));
		// idle() runs the fragment switch the click posted before the content fragment is read.
		idle();
		final View page = ((AdvertisementFragment) content(activity)).getView();
		// The page view exists before its data arrives, so the wait ends only when the position
		// field shows the requested text.
		waitUntil("the ad", () -> position.equals(text(page, R.id.position)));
		return page;
	}

	private static String fetch(String url) throws Exception {
		// The whole response body is read and decoded as UTF-8. try-with-resources closes the
		// stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
