// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;

/**
 * Logs in (opening the active session) or out when clicked. While attached it reports the
 * signed-in user, or null without an open session, and the active session's state changes, and
 * reads as a log-out button while the active session is open, as a log-in button otherwise.
 */
public class LoginButton extends Button {

	/** The fixed local user the stand-in signs in. */
	private static final GraphUser STAND_IN_USER = new GraphUser() {
		// The SDK asks the Graph API for the signed-in user; here this fixed user comes back with
		// no request.
		public String getName() {
			return "Standin Felhasznalo";
		}

		public String getLink() {
			return "https://www.facebook.com/standin.felhasznalo";
		}
	};

	private static final String LOG_IN_LABEL = "Belépés", LOG_OUT_LABEL = "Kilépés";

	private UserInfoChangedCallback userInfoChangedCallback;
	private Session.StatusCallback sessionStatusCallback;
	private SessionTracker sessionTracker;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					// Logs out at once, while the SDK's button first asks in a dialog unless
					// logout confirmation is turned off.
					session.closeAndClearTokenInformation();
				} else {
					if (session == null || session.getState().isClosed()) {
						session = new Session.Builder(getContext()).build();
						Session.setActiveSession(session);
					}
					session.openForRead(new Session.OpenRequest((Activity) getContext()));
				}
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
		this.userInfoChangedCallback = userInfoChangedCallback;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		this.sessionStatusCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		sessionTracker = new SessionTracker(getContext(), new Session.StatusCallback() {
			public void call(Session session, SessionState state, Exception exception) {
				showSessionState();
				if (sessionStatusCallback != null) {
					sessionStatusCallback.call(session, state, exception);
				}
			}
		});
		showSessionState();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		sessionTracker.stopTracking();
	}

	/** Labels the button by the active session's state and reports its user. */
	private void showSessionState() {
		Session session = Session.getActiveSession();
		boolean opened = session != null && session.isOpened();
		setText(opened ? LOG_OUT_LABEL : LOG_IN_LABEL);
		if (userInfoChangedCallback != null) {
			userInfoChangedCallback.onUserInfoFetched(opened ? STAND_IN_USER : null);
		}
	}
}
