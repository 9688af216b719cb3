/*
 * Drives the whole app through its UI under Robolectric for the account features: registration,
 * login and logout, showing and editing the profile, and the profile's CV list. Each test starts
 * the app, creates its own user on the server with a fresh e-mail through AccountTestBase helpers,
 * then clicks menu entries, types into forms and answers dialogs, waiting with waitUntil wherever
 * the app loads data in the background. Afterwards, direct api calls with the app's token check
 * what reached the server. Menu entry 8 is login while logged out and 9 is logout while logged in;
 * 5 opens the profile and 7 the settings.
 */
package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.dalronor.model.apivo.CvListRequestVO;
import hu.dalronor.model.apivo.CvListResponseVO;
import hu.dalronor.model.apivo.DeleteCvRequestVO;
import hu.dalronor.model.apivo.DeleteCvResponseVO;
import hu.dalronor.model.apivo.GetUserRequestVO;
import hu.dalronor.model.apivo.GetUserResponseVO;
import hu.dalronor.model.apivo.SaveCvRequestVO;
import hu.dalronor.model.apivo.SaveCvResponseVO;
import hu.dalronor.model.apivo.SaveUserRequestVO;
import hu.dalronor.ui.fragments.ProfileFragment;
import hu.dalronor.ui.fragments.SettingsFragment;
import hu.dalronor.widget.IdValueVOAdapter;

import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;
import hu.bririlio.profession.activity.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Register, log in, log out, the profile and its CVs.
 */
public class AccountJobsTest extends AccountTestBase {

	/** Register from the login screen: the form's checks, the server refusing a taken e-mail, then success and automatic login. */
	@Test
	public void registerChecksTheFormThenLogsIn() {
		ProfessionFragmentActivity activity = startApp();
		// taken is registered directly first so the form can hit the server's duplicate e-mail
		// error; email stays free for the registration that succeeds.
		String taken = newEmail(), email = newEmail();
		registerOnServer(activity, taken);
		menu(activity, 8);
		click(content(activity).getView().findViewById(R.id.registButton));
		View form = content(activity).getView();
		ExpandableListView sectors = (ExpandableListView) form.findViewById(R.id.listView);
		// The form's pickers and sector list depend on registration parameters loaded in the
		// background, so the test waits for at least one sector group.
		waitUntil("the parameter lists", () -> sectors.getExpandableListAdapter().getGroupCount() > 0);

		// The first submit must fail on the form's own checks: a malformed e-mail, mismatched
		// passwords and no sector ticked, with all three messages in one dialog.
		type(form, R.id.emailText, "nem-email");
		type(form, R.id.nameText, "Teszt Elek");
		type(form, R.id.passwordText1, PASSWORD);
		type(form, R.id.passwordText2, "masik");
		click(form.findViewById(R.id.registerButton));
		String errors = waitForDialog(activity.getString(R.string.register_req_field_error));
		assertTrue(errors, errors.contains(activity.getString(R.string.register_invalid_email)));
		assertTrue(errors, errors.contains(activity.getString(R.string.register_passwords_do_not_match)));
		assertTrue(errors, errors.contains(activity.getString(R.string.register_main_sectors_req)));
		clickDialogButton("OK");

		// The second submit passes the form's checks but uses the taken address, so the server's
		// message shows and the user stays logged out.
		type(form, R.id.emailText, taken);
		type(form, R.id.passwordText2, PASSWORD);
		click(form.findViewById(R.id.chooseQualification));
		pick("Mérnök");
		click(form.findViewById(R.id.chooseLanguage));
		// Ticking both languages saves lang as 8 and 9, as checked at the end.
		pick("Angol", "Német");
		click(form.findViewById(R.id.chooseExperience));
		pick("6-12 hónap között");
		click(form.findViewById(R.id.chooseLocation));
		pick("Budapest");
		// Ticks the first child of the first sector group, which the server then holds as sector
		// 101.
		click(sectors.getExpandableListAdapter().getChildView(0, 0, false, null, sectors).findViewById(R.id.workSpaceItemCheck));
		// Ticks the first three statement boxes; statement4 stays unticked, so currently_working
		// is saved as 0.
		for (int id : new int[] {R.id.statement1, R.id.statement2, R.id.statement3}) {
			form.findViewById(id).performClick();
		}
		click(form.findViewById(R.id.registerButton));
		assertEquals("Ezzel az e-mail címmel már regisztráltak.", waitForDialog(activity.getString(R.string.register_registration_error)));
		clickDialogButton("OK");
		assertFalse(activity.isLoggedIn());

		// Only the e-mail changes; every other field keeps what was entered above.
		type(form, R.id.emailText, email);
		click(form.findViewById(R.id.registerButton));
		waitForDialog(activity.getString(R.string.register_registration_ok));
		clickDialogButton("OK");
		// After the success dialog the app logs in by itself and shows ResultFragment, the start
		// page.
		waitUntil("the automatic login", () -> content(activity) instanceof ResultFragment);
		assertTrue(activity.isLoggedIn());
		assertEquals(email, activity.getUserEmail());
		// Once logged in, the menu offers logout (9) instead of login (8).
		assertTrue(menuIds(activity).contains(9L));
		assertFalse(menuIds(activity).contains(8L));
		SaveUserRequestVO.User user = api(activity, new GetUserRequestVO(email, activity.getUserToken()), GetUserResponseVO.class).result.user;
		// The picked labels arrive as ids: Mérnök as 13, Budapest as 1, 6-12 hónap között as 11,
		// and the unticked fourth statement as 0.
		assertEquals(Arrays.asList("13", "1", "11", "0"), Arrays.asList(user.getQual_id(), user.getLocation_id(), user.getExperience_id(), user.getCurrently_working()));
		assertEquals(Arrays.asList("8", "9"), user.getLang());
		assertEquals(Arrays.asList("101"), user.getSector());
	}

	/** Settings needs a login: its login (an empty one is refused first) comes back to Settings; logging out returns to the anonymous menu. */
	@Test
	public void loginFromSettingsReturnsThereAndLogoutEndsIt() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		// Settings opens on its second tab; the first tab needs a login, so selecting it brings up
		// the please-login dialog.
		menu(activity, 7);
		TabHost tabs = (TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost);
		assertEquals(1, tabs.getCurrentTab());
		tabs.setCurrentTab(0);
		waitForDialog(activity.getString(R.string.dialog_title_please_login));
		clickDialogButton(activity.getString(R.string.button_login));
		View login = content(activity).getView();
		// Submitting the empty form gives the login error dialog and no login.
		click(login.findViewById(R.id.loginButton));
		waitForDialog(activity.getString(R.string.login_error_title));
		clickDialogButton("OK");
		assertFalse(activity.isLoggedIn());

		type(login, R.id.emailText, email);
		type(login, R.id.passwordText, PASSWORD);
		click(login.findViewById(R.id.loginButton));
		waitForDialog(activity.getString(R.string.dialog_title_info));
		clickDialogButton("OK");
		// After the welcome dialog the app returns to Settings, on the tab that asked for the
		// login, instead of the start page.
		assertTrue(content(activity) instanceof SettingsFragment);
		assertEquals(0, ((TabHost) content(activity).getView().findViewById(R.id.fragmentTabhost)).getCurrentTab());
		assertTrue(menuIds(activity).contains(9L));

		menu(activity, 9);
		// Logout asks for confirmation; OK logs out, goes to the start page and puts the login
		// entry back in the menu.
		assertEquals(activity.getString(R.string.dialog_confirm_logout), waitForDialog(activity.getString(R.string.dialog_title_ask)));
		clickDialogButton("OK");
		assertFalse(activity.isLoggedIn());
		assertTrue(content(activity) instanceof ResultFragment);
		assertTrue(menuIds(activity).contains(8L));
		assertFalse(menuIds(activity).contains(9L));
	}

	/** Profile (menu 5) shows the user; its edit action saves a change on the server and comes back to the profile. */
	@Test
	public void profileShowsTheUserAndSavesAnEdit() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		// login ends on the start page; menu 5 then opens the profile, which loads the user in the
		// background.
		login(activity, email);
		menu(activity, 5);
		View profile = content(activity).getView();
		waitUntil("the user", () -> "Teszt Elek".equals(text(profile, R.id.nameText)));
		assertEquals(email, text(profile, R.id.emailText));
		// The labels shown are those of the ids registerOnServer saved, e.g. qualification 13
		// shows Mérnök.
		assertEquals("Mérnök", text(profile, R.id.qualificText));
		assertEquals("Angol", text(profile, R.id.languageText));
		assertEquals("6-12 hónap között", text(profile, R.id.experienceText));
		assertEquals("Budapest", text(profile, R.id.residenceText));
		assertEquals(activity.getString(R.string.user_state_active), text(profile, R.id.registrationStateText));

		// The options menu is built by hand and item 1, the profile's edit action, is selected on
		// it.
		RoboMenu actions = new RoboMenu(activity);
		activity.onCreateOptionsMenu(actions);
		activity.onOptionsItemSelected(actions.findItem(1));
		idle();
		View form = content(activity).getView();
		waitUntil("the edit form", () -> email.equals(text(form, R.id.emailText)));
		// The e-mail is filled in but disabled on the edit form.
		assertFalse(form.findViewById(R.id.emailText).isEnabled());
		// The fourth box carries currently_working ("1" for this user) and is labelled so.
		assertTrue(((CheckBox) form.findViewById(R.id.statement4)).isChecked());
		assertEquals("Jelenleg is dolgozom", text(form, R.id.statement4));
		// Only the residence changes: Pest megye saves as location 2, and the language stays 8.
		click(form.findViewById(R.id.chooseLocation));
		pick("Pest megye");
		click(form.findViewById(R.id.registerButton));
		waitForDialog("Adatait sikeresen módosítottuk.");
		clickDialogButton("OK");
		// After saving, the app returns to the profile, whose texts refresh in the background.
		assertTrue(content(activity) instanceof ProfileFragment);
		waitUntil("the new residence", () -> "Pest megye".equals(text(content(activity).getView(), R.id.residenceText)));
		GetUserResponseVO user = api(activity, new GetUserRequestVO(email, activity.getUserToken()), GetUserResponseVO.class);
		assertEquals("2", user.result.user.getLocation_id());
		assertEquals(Arrays.asList("8"), user.result.user.getLang());
	}

	/** The profile's CV list: a row opens the downloaded file in a viewer; ticked CVs are deleted on the server. */
	@Test
	public void profileOpensAndDeletesCvs() throws Exception {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		login(activity, email);
		// Two CVs are saved directly through the API, each holding "CV " plus its file name,
		// Base64 encoded; the .txt one gives a second MIME type to check.
		for (String name : new String[] {"elso.pdf", "masodik.txt"}) {
			SaveCvRequestVO.Cv cv = new SaveCvRequestVO.Cv();
			cv.setFilename(name);
			cv.setContent(Base64.getEncoder().encodeToString(("CV " + name).getBytes(StandardCharsets.UTF_8)));
			assertTrue(api(activity, new SaveCvRequestVO(email, activity.getUserToken(), cv), SaveCvResponseVO.class).result.isSucces());
		}
		menu(activity, 5);
		ListView list = (ListView) content(activity).getView().findViewById(R.id.listView);
		// The ListView wraps the CV adapter in a HeaderViewListAdapter for one header row, so list
		// positions run one ahead of adapter positions.
		IdValueVOAdapter cvs = (IdValueVOAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil("the CV list", () -> cvs.getCount() == 2);
		assertEquals("elso.pdf", cvs.getItem(0).getValue());

		// List position 2 is adapter item 1, masodik.txt; the app downloads it and starts a
		// viewer.
		list.performItemClick(null, 2, 0);
		waitUntil("the viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type follows the .txt extension, and the file the Intent points at holds exactly the
		// saved bytes.
		assertEquals("text/plain", view.getType());
		assertEquals("CV masodik.txt", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

		// A row built for adapter item 0 has its checkbox clicked, which marks that CV; the
		// confirmation dialog then names the ticked file.
		cvs.getView(0, null, list).findViewById(R.id.list_checkbox).performClick();
		click(content(activity).getView().findViewById(R.id.deleteCvButton));
		assertEquals("elso.pdf", waitForDialog(activity.getString(R.string.profile_confirm_delete_title)));
		clickDialogButton("OK");
		waitUntil("the list without it", () -> cvs.getCount() == 1);
		assertEquals("masodik.txt", cvs.getItem(0).getValue());

		// After the first delete the adapter holds only masodik.txt, now at item 0.
		cvs.getView(0, null, list).findViewById(R.id.list_checkbox).performClick();
		click(content(activity).getView().findViewById(R.id.deleteCvButton));
		assertEquals("masodik.txt", waitForDialog(activity.getString(R.string.profile_confirm_delete_title)));
		clickDialogButton("OK");
		waitUntil("the empty list", () -> cvs.getCount() == 0);
		// The server lists no CVs either, so both deletes reached it.
		assertEquals(0, api(activity, new CvListRequestVO(email, activity.getUserToken()), CvListResponseVO.class).result.cvList.list.size());
	}

	/** A listed CV the server no longer has (deleted on another device) is not opened: the download error shows. */
	@Test
	public void cvGoneFromTheServerIsNotOpened() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		login(activity, email);
		SaveCvRequestVO.Cv cv = new SaveCvRequestVO.Cv();
		cv.setFilename("elso.pdf");
		cv.setContent(Base64.getEncoder().encodeToString("CV".getBytes(StandardCharsets.UTF_8)));
		assertTrue(api(activity, new SaveCvRequestVO(email, activity.getUserToken(), cv), SaveCvResponseVO.class).result.isSucces());
		menu(activity, 5);
		ListView list = (ListView) content(activity).getView().findViewById(R.id.listView);
		IdValueVOAdapter cvs = (IdValueVOAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil("the CV list", () -> cvs.getCount() == 1);
		// Deletes the CV on the server as another device would, while the app's list still shows
		// it.
		DeleteCvRequestVO.CvId id = new DeleteCvRequestVO.CvId();
		id.setId(new ArrayList<String>(Arrays.asList(cvs.getItem(0).getId())));
		assertTrue(api(activity, new DeleteCvRequestVO(email, activity.getUserToken(), id), DeleteCvResponseVO.class).result.isSucces());

		// Position 1 is the only CV, behind the header; its download fails, so a toast shows and
		// no viewer starts.
		list.performItemClick(null, 1, 0);
		waitUntil("the download error", () -> activity.getString(R.string.file_download_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
