// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's CREATED_TOKEN_LOADED, OPENING and CLOSED_LOGIN_FAILED states.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
