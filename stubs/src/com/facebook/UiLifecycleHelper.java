// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.SessionTracker;

/**
 * Tells the callback about the active session's state changes from construction to onDestroy();
 * the other lifecycle calls have nothing to do in the stand-in.
 */
public class UiLifecycleHelper {

	private final SessionTracker sessionTracker;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		sessionTracker = new SessionTracker(activity, callback);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	/**
	 * Empty here, while the SDK's helper hands the result to the active session, which is how its
	 * login finishes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {
		sessionTracker.stopTracking();
	}
}
