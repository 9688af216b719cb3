// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.internal.SessionTracker;

import java.util.List;

/**
 * A Facebook session. Opening it signs the stand-in user in at once; state changes of the active
 * session reach every SessionTracker (UiLifecycleHelper, LoginButton).
 */
public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		// Tells no tracker here, while the SDK broadcasts the switch so its trackers follow the
		// new session.
		activeSession = session;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Opens at once; the request's settings are not used, its callback is told.
	 */
	public final void openForRead(OpenRequest openRequest) {
		setState(SessionState.OPENED);
		if (openRequest != null && openRequest.callback != null) {
			openRequest.callback.call(this, state, null);
		}
	}

	public final void closeAndClearTokenInformation() {
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		if (this == activeSession) {
			SessionTracker.postActiveSessionState(this, newState);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		/**
		 * The id is dropped, while the SDK's builder keeps it for the session it builds.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
