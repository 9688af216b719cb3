/*
 * Drives the add-new-CV flow on Robolectric and checks where each chosen file ends up. openSource
 * logs a freshly registered user in once, opens the CV selector and taps a source row. For cloud
 * sources, signIn runs the started sign-in activity until the file list dialog appears, and
 * offered reads that list. pick then chooses a file, and backToProfile waits for the upload and
 * returns to the profile, where listed finds the CV by name. The SD-card path fills emulated
 * storage through sdCard and chooses files with sdFile.
 */
package hu.dalronor.ui;

import static hu.dalronor.ui.ApplyJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;

import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.CVSelectorFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.bririlio.profession.activity.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A new CV uploaded from the profile's CV sources (Dropbox, Google Drive, Box, SD card) and then
 * listed on the profile.
 */
public class CvUploadTest extends AccountTestBase {

	/**
	 * Null at the start of every test, since JUnit makes a new instance per test method.
	 * openSource sets it on its first call and every other helper reads it, so openSource must run
	 * first.
	 */
	private ProfessionFragmentActivity activity;

	@Test
	public void fromDropbox() throws Exception {
		openSource("Dropbox");
		signIn();
		assertEquals(List.of("CV_Nagy_Peter.pdf", "CV_Nagy_Peter_angol.docx", "CV_2019.doc"), offered());
		uploadAndFindListed("CV_Nagy_Peter_angol.docx");
	}

	@Test
	public void fromGoogleDrive() throws Exception {
		openSource("Google Drive");
		signIn();
		// The old CV in the account's trash is not offered.
		assertEquals(List.of("motivacios_level.doc", "oneletrajz_kovacs_anna.pdf"), offered());
		uploadAndFindListed("oneletrajz_kovacs_anna.pdf");
	}

	@Test
	public void fromBox() throws Exception {
		openSource("Box");
		signIn();
		assertEquals(List.of("Szabo_Eva_oneletrajz.doc", "Szabo_Eva_oneletrajz.pdf", "Szabo_Eva_2018.pdf"), offered());
		uploadAndFindListed("Szabo_Eva_oneletrajz.pdf");
	}

	@Test
	public void fromSdCard() throws Exception {
		sdCard();
		openSource("SD-kártya");
		// The card browser is a plain AlertDialog list whose items are the names themselves. ".."
		// comes first and sdCard's kepek.zip is left out, so only the three PDFs follow.
		ListView browser = ((AlertDialog) latestDialog()).getListView();
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < browser.getCount(); i++) {
			entries.add(browser.getItemAtPosition(i));
		}
		assertEquals(List.of("..", "nagy.pdf", "oneletrajz.pdf", "ures.pdf"), entries);
		sdFile("oneletrajz.pdf");
		backToProfile();
		assertNotNull(listed("oneletrajz.pdf"));
	}

	/** Over 2 MiB: refused by the app (card and cloud); empty: refused by the server, its message shown. */
	@Test
	public void refusedFiles() throws Exception {
		sdCard();
		openSource("SD-kártya");
		// nagy.pdf is one byte over 2 MiB, so the app refuses it before sending. ures.pdf has no
		// bytes and reaches the server, whose refusal text the second dialog shows.
		sdFile("nagy.pdf");
		assertDialog("Figyelmeztetés", "A fájl legfeljebb 2 MB lehet.");
		// The refusal leaves the CV selector on screen, so this call skips login and only taps the
		// source row again.
		openSource("SD-kártya");
		sdFile("ures.pdf");
		assertDialog("Sikertelen feltöltés", "A fájl üres vagy túl nagy (legfeljebb 5 MB).");

		// A Dropbox account holding a file over 2 MiB; the list dialog stays until cancelled.
		File accounts = Files.createTempDirectory("accounts").toFile();
		// pick("nagy.pdf") below finds the file in the Dropbox list, so it must sit in this
		// dropbox folder under the directory the property names.
		new File(accounts, "dropbox").mkdir();
		Files.write(new File(accounts, "dropbox/nagy.pdf").toPath(), new byte[2 * 1024 * 1024 + 1]);
		System.setProperty("standin.accounts", accounts.getPath());
		try {
			openSource("Dropbox");
			signIn();
			pick("nagy.pdf");
			assertDialog("Figyelmeztetés", "A fájl legfeljebb 2 MB lehet.");
			// Every shown dialog is checked because the file list is still open under the closed
			// warning. Cancelling it returns to the selector so backToProfile can leave.
			for (Dialog list : ShadowDialog.getShownDialogs()) {
				if (list.isShowing()) {
					click(findByText(list.getWindow().getDecorView(), "Cancel"));
				}
			}
		} finally {
			// Cleared in finally so a failed assertion cannot leave the property set for later
			// tests in the same JVM.
			System.clearProperty("standin.accounts");
		}
		backToProfile();
		// Still 2 rows: none of the three refused files added a CV.
		assertEquals(2, ((ListView) content(activity).getView().findViewById(R.id.listView)).getCount());
	}

	private static void assertDialog(String title, String message) {
		assertEquals(message, waitForDialog(title));
		clickDialogButton("OK");
	}

	/**
	 * Logs a new user in (the first time), opens the profile's "add new CV" and taps the row that
	 * shows the source's name.
	 */
	private void openSource(String source) {
		// Only the first call registers and logs in; later calls expect the CV selector to still
		// be the content.
		if (activity == null) {
			String email = newEmail();
			activity = startApp();
			registerOnServer(activity, email);
			login(activity, email);
			menu(activity, 5);
			ListView profile = (ListView) content(activity).getView().findViewById(R.id.listView);
			click(row(profile, profile.getCount() - 1).findViewById(R.id.addNewCvButton));
		}
		ListView sources = ((CVSelectorFragment) content(activity)).getListView();
		int row = 0;
		while (findByText(row(sources, row), source) == null) {
			row++;
		}
		sources.performItemClick(null, row, 0);
		idle();
	}

	/** The source's sign-in, then its file list. */
	private void signIn() throws Exception {
		runStartedActivity(activity);
		waitUntil("the file list", () -> "Önéletrajz feltöltése".equals(dialogTitle()));
	}

	/** The file names the cloud file list offers. */
	private static List<String> offered() {
		ListView list = (ListView) find(latestDialog().getWindow().getDecorView(), ListView.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is a String array whose second element is the file name.
			names.add(((String[]) list.getItemAtPosition(i))[1]);
		}
		return names;
	}

	private void uploadAndFindListed(String name) {
		pick(name);
		backToProfile();
		waitUntil(name + " listed", () -> listed(name) != null);
	}

	/** Waits for the upload to end, then goes back to the profile, which lists the CVs again. */
	private void backToProfile() {
		// The first wait covers the upload's dialog. After the back press the profile reloads its
		// CVs behind another dialog, hence the second wait.
		waitUntil("the upload", () -> !latestDialog().isShowing());
		activity.onBackPressed();
		idle();
		waitUntil("the CV list", () -> !latestDialog().isShowing());
	}

	private IdValueVO listed(String name) {
		ListView profile = (ListView) content(activity).getView().findViewById(R.id.listView);
		for (int i = 0; i < profile.getCount(); i++) {
			// Rows that are not IdValueVO, such as the row holding the add button, are skipped; a
			// CV's file name is its value.
			if (profile.getItemAtPosition(i) instanceof IdValueVO && name.equals(((IdValueVO) profile.getItemAtPosition(i)).getValue())) {
				return (IdValueVO) profile.getItemAtPosition(i);
			}
		}
		return null;
	}

	/** A mounted card with a CV, one over 2 MiB, an empty one and a file of a type not offered. */
	private static void sdCard() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "oneletrajz.pdf").toPath(), "%PDF-1.4 önéletrajz".getBytes("UTF-8"));
		Files.write(new File(dir, "nagy.pdf").toPath(), new byte[2 * 1024 * 1024 + 1]);
		Files.write(new File(dir, "ures.pdf").toPath(), new byte[0]);
		// Its zip type keeps it out of the browser list checked in fromSdCard.
		Files.write(new File(dir, "kepek.zip").toPath(), new byte[10]);
	}

	/** Chooses the file in the SD card's file browser. */
	private static void sdFile(String name) {
		ListView list = ((AlertDialog) latestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, 0);
			}
		}
		idle();
	}
}
