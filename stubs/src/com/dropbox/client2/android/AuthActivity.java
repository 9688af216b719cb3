// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): the sign-in screen, which signs the account in at once.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.session.AccessTokenPair;

/**
 * Signs the stand-in account in as soon as it is created and finishes. The token pair waits here
 * until AndroidAuthSession.finishAuthentication() takes it.
 */
public class AuthActivity extends Activity {

	/**
	 * A token pair here, where the SDK's AuthActivity keeps a result Intent.
	 */
	static AccessTokenPair result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = new AccessTokenPair("standin-dropbox-key", "standin-dropbox-secret");
		finish();
	}
}
