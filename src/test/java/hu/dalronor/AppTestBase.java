/*
 * Shared base for Robolectric tests of the app. The test server starts once per class, and the
 * logged-in user is cleared before each test. Helpers start the main activity, drive the main
 * looper, and find views in activities and dialogs by id, type or shown text. Background work
 * posts to the main looper, so tests wait with waitUntil, which keeps idling that looper until a
 * condition holds or 20 seconds pass. api runs one request through ProfJsonApiDownloader with its
 * dialog disabled and returns the parsed reply.
 */
package hu.dalronor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.RequestVO;
import hu.dalronor.model.apivo.ResponseVO;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.util.UserHelper;
import hu.bririlio.profession.activity.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Starts the stand-in server and the main activity; waits for the background downloads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StandInServer.ensureStarted();
	}

	/** The user helper is a process-wide singleton: no test sees the user of another. */
	@Before
	public void forgetUser() {
		UserHelper.getInstance().logout();
	}

	protected ProfessionFragmentActivity startApp() {
		// setup drives the activity through create, start and resume; the idle then runs whatever
		// those steps posted to the main looper.
		ProfessionFragmentActivity activity = Robolectric.buildActivity(ProfessionFragmentActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The limit is wall-clock time, because the awaited work runs on real background threads,
		// not on the paused looper.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idled before each check so that results posted since the last pass are delivered
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Once the limit passes, the test fails with the name of what it was waiting for.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// A short pause gives background threads time to post before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Fragment content(ProfessionFragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The title of the latest CustomDialog, once one is showing with it. */
	protected static String dialogTitle() {
		Dialog dialog = latestDialog();
		// A dismissed dialog counts as none, so a waiter does not match the title of a dialog that
		// has already closed.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView title = (TextView) dialog.findViewById(R.id.dialogTitleText);
		return title == null ? null : title.getText().toString();
	}

	/** The view under root that shows the text (a dialog button, a list row ...), or null. */
	protected static View findByText(View root, String text) {
		// Searches depth-first with children in index order, so the first match wins, and only the
		// whole text matches, not part of it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button of the latest dialog that shows the text. */
	protected static void clickDialogButton(String text) {
		// Searches the whole decor view of the latest dialog, so the text must be unique within it
		// for the right button to be clicked.
		View button = findByText(latestDialog().getWindow().getDecorView(), text);
		assertTrue("no dialog button " + text, button != null);
		click(button);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The app comes to the front again after a started activity, as Android pauses and resumes it. */
	protected static void comeBack(Activity activity) {
		// Pausing and resuming through Instrumentation runs the activity's lifecycle callbacks as
		// on return from another activity; the idle then delivers what onResume posted.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		idle();
	}

	/**
	 * The same depth-first search as findByText, but matching by class, subclasses included.
	 */
	protected static View find(View root, Class<?> type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}


	/** Waits for a dialog with the title and returns its message lines. */
	protected static String waitForDialog(String title) {
		try {
			waitUntil("dialog " + title, () -> title.equals(dialogTitle()));
		} catch (AssertionError e) {
			// The timeout message is rebuilt with the title and message actually showing, to tell
			// which dialog appeared instead.
			throw new AssertionError(e.getMessage() + ", showing " + dialogTitle() + ": " + dialogMessage());
		}
		return dialogMessage();
	}

	protected static String dialogMessage() {
		// The message is the first TextView inside the dialog's ScrollView. It is an empty string
		// when there is no dialog or no scroll view.
		View scroll = latestDialog() == null ? null : find(latestDialog().getWindow().getDecorView(), android.widget.ScrollView.class);
		return scroll == null ? "" : ((TextView) find(scroll, TextView.class)).getText().toString();
	}

	protected static void click(View view) {
		// performClick returns false when the view has no click listener, and that fails the test.
		assertTrue(view.performClick());
		idle();
	}

	/** Sends the request through the app's ProfJsonApiDownloader and returns the parsed reply. */
	@SuppressWarnings("unchecked")
	protected static <T extends ResponseVO> T api(Activity activity, RequestVO request, final Class<T> clazz) {
		// One-element arrays let the anonymous callback write results that the enclosing method
		// reads.
		final Object[] reply = new Object[1];
		final boolean[] done = new boolean[1];
		ProfJsonApiDownloader<T> downloader = new ProfJsonApiDownloader<T>(activity, new ProfJsonApiDownloaderInterface<T>() {
			@Override
			public void downloadOk(T value) {
				reply[0] = value;
				done[0] = true;
			}

			@Override
			public void downloadCancel(Boolean byUser) {
				// A cancel ends the wait without a reply, so the assertNotNull below fails with
				// the method's name.
				done[0] = true;
			}

			@Override
			public Class<T> getClazz() {
				return clazz;
			}

			@Override
			public void refresh() {
			}
		});
		// With no progress dialog, nothing waits on a dialog interaction.
		downloader.setDialogDisabled(true);
		downloader.execute(request);
		waitUntil(request.getMethod(), () -> done[0]);
		assertNotNull(request.getMethod() + " failed", reply[0]);
		return (T) reply[0];
	}
}
