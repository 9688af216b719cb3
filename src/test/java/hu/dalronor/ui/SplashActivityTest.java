/*
 * Checks that SplashActivity, once set up, shows a warning dialog with two buttons that the back
 * key leaves open.
 */
package hu.dalronor.ui;

import static org.junit.Assert.*;

import android.app.Dialog;

import hu.dalronor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {
	@Test
	public void showsTheUnsupportedAlertThatBackDoesNotClose() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog alert = latestDialog();
		assertEquals("Figyelmeztetés !", dialogTitle());
		assertNotNull(findByText(alert.getWindow().getDecorView(), "Letöltés"));
		assertNotNull(findByText(alert.getWindow().getDecorView(), "Bezár"));
		// Dialog.onBackPressed cancels only a cancelable dialog, so the alert still showing after
		// idle means it is not cancelable.
		alert.onBackPressed();
		idle();
		assertTrue(alert.isShowing());
	}
}
