package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.apivo.CvListRequestVO;
import hu.dalronor.model.apivo.CvListResponseVO;
import hu.dalronor.model.apivo.SaveCvRequestVO;
import hu.dalronor.model.apivo.SaveCvResponseVO;
import hu.dalronor.ui.fragments.ApplicationFormFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.ResultFragment;
import hu.dalronor.util.ParametersDownloderHelper;
import hu.bririlio.profession.activity.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.server.StandInServer;

/**
 * Applying for a job through the in-app form (AdvertisementFragment's apply button, for ads whose
 * apply_info is no link), with its checks, a CV and the LinkedIn profile link.
 */
public class ApplyJobsTest extends AccountTestBase {

	/** In-app apply ads: with a privacy notice to accept, and without one. */
	static final String AD = "1451203918", AD_NO_PRIVACY = "1451203955";
	/**
	 * The letter is used whole where a valid letter is needed. Its first 29 characters, one short
	 * of the 30-character minimum, make the letter check fail.
	 */
	static final String LETTER = "Tisztelt Cím! Érdeklődéssel olvastam a hirdetésüket.";

	@Test
	public void checksListEveryMissingFieldInOneDialog() {
		ProfessionFragmentActivity activity = startApp();
		View form = openForm(activity, AD);
		// Only the letter is typed, and it is too short, so every check fails at once.
		type(form, R.id.letterText, LETTER.substring(0, 29));
		click(content(activity).getView().findViewById(R.id.applyButton));
		// The messages come back in one dialog, one per line, in the form's own order: privacy
		// notice, letter, name, then the picked fields.
		assertEquals(String.join("\n", "Az adatkezelési tájékoztató elfogadása kötelező.", "A kísérőlevél legalább 30 karakter legyen.",
				"A név megadása kötelező.", "A végzettség megadása kötelező.", "A nyelvtudás megadása kötelező.",
				"A szakmai tapasztalat megadása kötelező.", "A lakhely megadása kötelező."), waitForDialog("Hiányzó adatok"));
	}

	@Test
	public void anonymousUserApplies() {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		View form = openForm(activity, AD);
		fillForm(form, email);
		// This ad has a privacy notice, so the acceptance box must be ticked or the privacy check
		// would refuse the form.
		form.findViewById(R.id.acceptPrivacy).performClick();
		Map<String, Object> sent = apply(activity, email);
		assertEquals("Kovács Anna", sent.get("name"));
		assertEquals("13", sent.get("qual_id"));
		// The two languages picked in fillForm arrive as a list of their ids, in the order of the
		// picker rows.
		assertEquals(List.of("8", "9"), sent.get("lang"));
		assertEquals("14", sent.get("experience_id"));
		assertEquals("1", sent.get("location_id"));
		assertEquals(LETTER, sent.get("letter"));
		// No CV was attached, so the attachment flag is false.
		assertEquals(false, sent.get("attachment"));
	}

	@Test
	public void loggedInUserAppliesWithCv() throws Exception {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		registerOnServer(activity, email);
		String token = tokenOnServer(activity, email);
		SaveCvRequestVO.Cv cv = new SaveCvRequestVO.Cv();
		cv.setFilename("oneletrajz.pdf");
		cv.setContent("JVBERi0xLjQK");
		assertTrue(api(activity, new SaveCvRequestVO(email, token, cv), SaveCvResponseVO.class).result.isSucces());
		// The CV's server-side id is read from the CV list so it can be compared with the files
		// map sent with the application.
		String cvId = api(activity, new CvListRequestVO(email, token), CvListResponseVO.class).result.cvList.list.get(0).get("s_emp_doc_id");
		login(activity, email);
		View form = openForm(activity, AD_NO_PRIVACY);
		ListView list = (ListView) content(activity).getView().findViewById(R.id.listView);
		// The form has three list rows here, and row 1 holds the uploaded CV. The wait ends only
		// when the CV list and the profile's name have both loaded.
		waitUntil("the CV row and the user's data", () -> list.getCount() == 3 && "Teszt Elek".equals(text(form, R.id.nameText)));
		assertEquals("oneletrajz.pdf", text(row(list, 1), R.id.list_text));
		// To the CV selector and back: the form's view is made again from the profile.
		click(form.findViewById(R.id.addNewCvButton));
		activity.onBackPressed();
		idle();
		// References to the earlier form are stale after the round trip, so the form and list are
		// looked up again.
		View formAgain = shownForm(activity);
		ListView again = (ListView) content(activity).getView().findViewById(R.id.listView);
		waitUntil("the CV row and the user's data again", () -> again.getCount() == 3 && "Teszt Elek".equals(text(formAgain, R.id.nameText)));
		click(row(again, 1).findViewById(R.id.list_checkbox));
		type(formAgain, R.id.letterText, LETTER);
		Map<String, Object> sent = apply(activity, email);
		// Only the profile's language comes through; nothing was picked by hand.
		assertEquals(List.of("8"), sent.get("lang"));
		// A ticked CV is sent as file_1 with its filename and server id, and the attachment flag
		// turns true.
		assertEquals(Map.of("file_1", Map.of("filename", "oneletrajz.pdf", "id", cvId)), sent.get("files"));
		assertEquals(true, sent.get("attachment"));
		assertEquals("13", sent.get("qual_id"));
	}

	@Test
	public void applicationCarriesLinkedInProfile() throws Exception {
		ProfessionFragmentActivity activity = startApp();
		String email = newEmail();
		View form = openForm(activity, AD_NO_PRIVACY);
		fillForm(form, email);
		View linkedIn = form.findViewById(R.id.linkedInCheckBox);
		click(linkedIn);
		// The first click starts another activity, which runStartedActivity then runs, before the
		// box is clicked again.
		runStartedActivity(activity);
		click(linkedIn);
		Map<String, Object> sent = apply(activity, email);
		assertEquals("https://www.linkedin.com/in/standin-felhasznalo", sent.get("linkedin_url"));
	}

	@Test
	public void serverRefusalShowsItsMessages() {
		ProfessionFragmentActivity activity = startApp();
		View form = openForm(activity, AD_NO_PRIVACY);
		// The client's checks pass with any text in the e-mail field, so the server does the
		// refusing, and its message is shown in the failure dialog.
		fillForm(form, "nem-email");
		click(content(activity).getView().findViewById(R.id.applyButton));
		assertEquals("Érvénytelen e-mail cím.", waitForDialog("Sikertelen jelentkezés"));
	}

	/** Opens the ad from the start page's list and waits for its details. */
	static Fragment openAd(ProfessionFragmentActivity activity, String id) {
		// Rows are only scanned once the list has items and the parameter helper is ready, since
		// the ad page and the form need the downloaded option lists.
		waitUntil("the start page", () -> content(activity) instanceof ResultFragment && ((ResultFragment) content(activity)).getListAdapter() != null
				&& ((ResultFragment) content(activity)).getListAdapter().getCount() > 0 && ParametersDownloderHelper.getInstance().isReady());
		ListView list = ((ResultFragment) content(activity)).getListView();
		// Positions are scanned from 0 until the record with the id is found, and that row is
		// clicked. The loop has no end condition of its own.
		for (int i = 0;; i++) {
			if (id.equals(((ResultRecord) list.getItemAtPosition(i)).getResultId())) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		// The page counts as loaded when its scroll view turns visible. Before that the fragment's
		// view may be missing, so null is checked first.
		waitUntil("the ad", () -> content(activity).getView() != null && content(activity).getView().findViewById(R.id.advertisementScrollView).getVisibility() == View.VISIBLE);
		return content(activity);
	}

	/** Opens the ad's application form; returns the form's fields (the list footer). */
	private static View openForm(ProfessionFragmentActivity activity, String id) {
		click(openAd(activity, id).getView().findViewById(R.id.appButton));
		return shownForm(activity);
	}

	/** Waits for the shown form's privacy notice; returns the form's fields. */
	private static View shownForm(ProfessionFragmentActivity activity) {
		assertTrue(content(activity) instanceof ApplicationFormFragment);
		// The form opens with a dialog. The fields are read only after no dialog is showing any
		// more.
		waitUntil("the privacy notice", () -> !latestDialog().isShowing());
		ListView list = (ListView) content(activity).getView().findViewById(R.id.listView);
		// The fields sit in the list's last row, after the CV rows, so the row at count - 1 is
		// returned.
		return row(list, list.getCount() - 1);
	}

	static View row(ListView list, int position) {
		// A new row view is built with no view to reuse, so it reflects the adapter's current
		// state.
		return list.getAdapter().getView(position, null, list);
	}

	private static void fillForm(View form, String email) {
		type(form, R.id.nameText, "Kovács Anna");
		type(form, R.id.emailText, email);
		type(form, R.id.letterText, LETTER);
		// Each choose button opens a picker. pick ticks the named rows and presses OK, which fills
		// the field before the next picker opens.
		click(form.findViewById(R.id.chooseQualification));
		pick("Mérnök");
		click(form.findViewById(R.id.chooseLanguage));
		pick("Angol", "Német");
		click(form.findViewById(R.id.chooseExperience));
		pick("3-5 év között");
		click(form.findViewById(R.id.chooseLocation));
		pick("Budapest");
	}

	/** Presses apply, waits for the success dialog and returns what the server received. */
	private static Map<String, Object> apply(ProfessionFragmentActivity activity, String email) {
		click(content(activity).getView().findViewById(R.id.applyButton));
		// The success dialog is awaited first so the server's record exists. The last record must
		// carry this test's address, which shows it was made by this application.
		assertEquals("A jelentkezését elküldtük.", waitForDialog("Információ"));
		List<Map<String, Object>> sent = StandInServer.records("applications");
		assertEquals(email, sent.get(sent.size() - 1).get("email"));
		return sent.get(sent.size() - 1);
	}
}
