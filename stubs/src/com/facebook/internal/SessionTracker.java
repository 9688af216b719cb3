// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its callback about state changes of the active session until stopTracking().
 */
public class SessionTracker {

	private static final List<Session.StatusCallback> CALLBACKS = new CopyOnWriteArrayList<Session.StatusCallback>();

	private final Session.StatusCallback callback;

	public SessionTracker(Context context, Session.StatusCallback callback) {
		this.callback = callback;
		if (callback != null) {
			CALLBACKS.add(callback);
		}
	}

	public void stopTracking() {
		CALLBACKS.remove(callback);
	}

	/** Called by the stand-in Session when the active session changes state. */
	public static void postActiveSessionState(Session session, SessionState state) {
		for (Session.StatusCallback callback : CALLBACKS) {
			callback.call(session, state, null);
		}
	}
}
