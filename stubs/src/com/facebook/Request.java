// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Graph API request; the stand-in knows only status updates, which it records in memory.
 */
public class Request {

	/** Every message posted through the stand-in, oldest first. */
	public static final List<String> POSTED_MESSAGES = Collections.synchronizedList(new ArrayList<String>());

	private final Session session;
	private final String message;
	private final Callback callback;

	private Request(Session session, String message, Callback callback) {
		this.session = session;
		this.message = message;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, message, callback);
	}

	/**
	 * Records the message when the session is open and answers at once, on the calling thread
	 * (the SDK's task object is left out).
	 */
	public void executeAsync() {
		FacebookRequestError error = null;
		if (session != null && session.isOpened()) {
			POSTED_MESSAGES.add(message);
		} else {
			error = new FacebookRequestError();
		}
		if (callback != null) {
			callback.onCompleted(new Response(error));
		}
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
