// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2.session;

/**
 * The app's key and secret, which the stand-in neither keeps nor checks.
 */
public class AppKeyPair {
	public AppKeyPair(String key, String secret) {
	}
}
