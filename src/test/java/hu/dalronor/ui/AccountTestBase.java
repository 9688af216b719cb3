/*
 * Shared steps for the account UI tests, built on AppTestBase's helpers: clicking left-menu
 * entries by id, ticking rows in picker dialogs, logging in through the login screen, and creating
 * users or tokens directly with the app's request VOs. login builds on submitLogin, which builds
 * on menu; the user must already exist with PASSWORD, usually through registerOnServer. The Config
 * runs every subclass with RealTabHost and its RealTabSpec as shadows.
 */
package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.dalronor.AppTestBase;
import hu.dalronor.RealTabHost;
import hu.dalronor.model.apivo.LoginUserRequestVO;
import hu.dalronor.model.apivo.LoginUserResponseVO;
import hu.dalronor.model.apivo.SaveUserRequestVO;
import hu.dalronor.model.apivo.SaveUserResponseVO;
import hu.dalronor.ui.fragments.LoginFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Helpers of the account tests: the left menu, list pickers, the login screen, and the app's own
 * VOs sent to the stand-in server for what "another device" of the same user does.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AccountTestBase extends AppTestBase {

	// The password of every user registerOnServer creates; submitLogin and tokenOnServer rely on
	// it.
	protected static final String PASSWORD = "titok123";

	/** A fresh e-mail address (the app takes top-level domains of 2-4 letters only). */
	protected static String newEmail() {
		// nanoTime keeps each address distinct, and the four-letter .test domain passes the app's
		// e-mail check.
		return "u" + System.nanoTime() + "@mail.test";
	}

	/** Clicks the left menu entry with the menu id (its position moves with the sponsored entries). */
	protected static void menu(ProfessionFragmentActivity activity, int id) {
		ListView list = (ListView) activity.findViewById(R.id.menu_content_menulist);
		// Searches by item id rather than position and fails the test when no entry has that id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == id) {
				list.performItemClick(null, i, id);
				idle();
				return;
			}
		}
		fail("no menu entry " + id);
	}

	/** The menu ids the left menu shows. */
	protected static ArrayList<Long> menuIds(ProfessionFragmentActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.menu_content_menulist)).getAdapter();
		ArrayList<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getItemId(i));
		}
		return ids;
	}

	/** Ticks the rows with these labels in the latest picker dialog, then presses its OK. */
	protected static void pick(String... labels) {
		// Rows of the picker's list are String arrays whose second element is the label; without a
		// break, the last matching row is the one used.
		ListView list = (ListView) find(latestDialog().getWindow().getDecorView(), ListView.class);
		for (String label : labels) {
			int position = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (label.equals(((String[]) list.getAdapter().getItem(i))[1])) {
					position = i;
				}
			}
			assertTrue("no row " + label, position >= 0);
			// Clicks each label's row in turn, then closes the dialog once with OK.
			list.performItemClick(null, position, 0);
		}
		clickDialogButton("OK");
	}

	/** Logs in through the menu's login screen; ends on the start page, logged in. */
	protected static void login(ProfessionFragmentActivity activity, String email) {
		submitLogin(activity, email);
		// Closing the welcome dialog must leave the app logged in on ResultFragment.
		clickDialogButton("OK");
		assertTrue(activity.isLoggedIn());
		assertTrue(content(activity) instanceof ResultFragment);
	}

	/** Logs in on the login screen, up to the welcome dialog (not yet closed). */
	protected static void submitLogin(ProfessionFragmentActivity activity, String email) {
		// Entry 8 is the login screen, so the app must be logged out before this is called.
		menu(activity, 8);
		View login = content(activity).getView();
		assertTrue(content(activity) instanceof LoginFragment);
		type(login, R.id.emailText, email);
		type(login, R.id.passwordText, PASSWORD);
		click(login.findViewById(R.id.loginButton));
		// Returns once the info dialog appears, leaving it open so the caller can close it or read
		// it.
		waitForDialog(activity.getString(R.string.dialog_title_info));
	}

	/** Registers a user straight on the server with the app's own request. */
	protected static void registerOnServer(Activity activity, String email) {
		SaveUserRequestVO.User user = new SaveUserRequestVO.User();
		user.setEmail(email);
		user.setName("Teszt Elek");
		user.setPassword(PASSWORD);
		user.setQual_id("13");
		user.setLocation_id("1");
		user.setExperience_id("11");
		user.setLang(new ArrayList<String>(Arrays.asList("8")));
		user.setSector(new ArrayList<String>(Arrays.asList("101")));
		user.setCurrently_working("1");
		assertTrue(api(activity, new SaveUserRequestVO(user), SaveUserResponseVO.class).result.isSucces());
	}

	/**
	 * Runs the activity the app started (a sign-in screen), hands back its result, if any, and
	 * brings the app to the front again (Robolectric only records started activities).
	 */
	protected static void runStartedActivity(Activity activity) throws Exception {
		// Takes the Intent the app started; Robolectric only recorded it and never ran it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Builds the activity named by the Intent's component, with that Intent, and runs it
		// through setup.
		Activity signIn = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		// A result is handed back only when the started activity set one; receiveResult delivers
		// it to the app as if that activity had finished.
		if (shadowOf(signIn).getResultIntent() != null) {
			shadowOf(activity).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		}
		comeBack(activity);
	}

	/** A token of a second login of the user, as another device of the user would hold. */
	protected static String tokenOnServer(Activity activity, String email) {
		LoginUserResponseVO login = api(activity, new LoginUserRequestVO(email, PASSWORD), LoginUserResponseVO.class);
		// The raw success field is the string 1 on success; the token comes from a login separate
		// from the app's own.
		assertEquals("1", login.result.success);
		return login.result.token;
	}
}
