// Stand-in for the Facebook Android SDK 3.x (served only as an AAR): only the members this app calls; signs in a fixed local user, no network.
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * The SDK also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
