// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2.session;

/**
 * A Dropbox session: linked once it holds an access token pair.
 */
public interface Session {

	/** Which part of the account the app sees: the app asks for the whole account. */
	enum AccessType {
		/**
		 * The SDK also has APP_FOLDER.
		 */
		DROPBOX
	}

	boolean isLinked();
}
