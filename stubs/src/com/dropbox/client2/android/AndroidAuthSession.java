// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Session whose sign-in goes through the stand-in AuthActivity. The app key and access type are
 * not checked.
 */
public class AndroidAuthSession implements Session {

	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public void startAuthentication(Context context) {
		AuthActivity.result = null;
		// The intent carries no app key, which the SDK's startAuthentication passes to its
		// AuthActivity.
		Intent intent = new Intent(context, AuthActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * True once AuthActivity has signed the account in, or when the session already holds a token
	 * pair.
	 */
	public boolean authenticationSuccessful() {
		return AuthActivity.result != null || accessTokenPair != null;
	}

	/**
	 * Takes the token pair AuthActivity left.
	 *
	 * @throws IllegalStateException when no sign-in happened and no pair is held
	 */
	public void finishAuthentication() {
		if (AuthActivity.result != null) {
			accessTokenPair = AuthActivity.result;
			AuthActivity.result = null;
		} else if (accessTokenPair == null) {
			throw new IllegalStateException("Dropbox authentication was not completed");
		}
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	@Override
	public boolean isLinked() {
		return accessTokenPair != null;
	}
}
