/*
 * Keeps the social sign-in state in one private preferences file. Every static method takes the
 * calling Activity only to open that file. Signed-in is read from a stored value: a non-empty
 * Twitter token or a non-empty LinkedIn profile URL, so an empty stored string counts as signed
 * out. The login methods only start a sign-in flow and return at once; TwitterActivity or the
 * LinkedInSignIn listener writes the values later, so callers must read the state again
 * afterwards. Logout removes the same keys the flow writes, and uses commit so they are gone
 * before it returns.
 */
package hu.dalronor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import hu.dalronor.ui.TwitterActivity;

import standin.linkedin.LinkedInSignIn;

/**
 * The Twitter, Facebook and LinkedIn accounts, kept in the "ProfessionSettings" preferences.
 */
public final class AccountHelper {

	private static final String TWITTER_TOKEN_KEY = "twitterTokenKey";
	private static final String TWITTER_TOKEN_SECRET_KEY = "twitterTokenSecretKey";
	private static final String TWITTER_USER_NAME = "twitterTokenUserName";
	private static final String FACEBOOK_USER_NAME = "FacebookPublicUserName";
	private static final String LINKEDIN_PROFILE_URL = "linkedInPublicProfileUrl";
	private static final String LINKEDIN_USER_NAME = "linkedInUserName";

	private AccountHelper() {
	}

	/**
	 * Every accessor goes through this one file name; changing it would leave values already
	 * stored out of reach.
	 */
	private static SharedPreferences preferences(Activity activity) {
		return activity.getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);
	}

	/**
	 * The name LoginButton's user callback stored, or "".
	 */
	public static String getFacebookUserName(Activity activity) {
		return preferences(activity).getString(FACEBOOK_USER_NAME, "");
	}

	public static boolean isTwitterLoggedIn(Activity activity) {
		return !preferences(activity).getString(TWITTER_TOKEN_KEY, "").equals("");
	}

	public static String getTwitterUserName(Activity activity) {
		return preferences(activity).getString(TWITTER_USER_NAME, "");
	}

	/**
	 * Starts TwitterActivity's sign-in only mode, which stores the token and the user name; the
	 * state changes after this returns.
	 */
	public static void twitterLogin(Activity activity) {
		Intent intent = new Intent(activity, TwitterActivity.class);
		intent.putExtra("authOnly", true);
		activity.startActivity(intent);
	}

	public static void twitterLogout(Activity activity) {
		// isTwitterLoggedIn reads only the token, and the secret and name go with it, so
		// getTwitterUserName gives "" right afterwards.
		preferences(activity).edit().remove(TWITTER_TOKEN_KEY).remove(TWITTER_TOKEN_SECRET_KEY).remove(TWITTER_USER_NAME).commit();
	}

	public static boolean isLinkedInLoggedIn(Activity activity) {
		return !preferences(activity).getString(LINKEDIN_PROFILE_URL, "").equals("");
	}

	public static String getLinkedInUserName(Activity activity) {
		return preferences(activity).getString(LINKEDIN_USER_NAME, "");
	}

	/**
	 * Starts the sign-in screen; the profile's name and public profile URL are stored when it
	 * signs in, so the state changes after this returns (the page sees it in onCallback).
	 */
	public static void linkedInLogin(Activity activity) {
		// Captured before the sign-in starts, so the listener can still write after this method
		// has returned.
		final SharedPreferences preferences = preferences(activity);
		LinkedInSignIn.start(activity, new LinkedInSignIn.Listener() {
			public void onSignedIn(LinkedInSignIn.Profile profile) {
				// Both keys are written in one commit; isLinkedInLoggedIn reads only the URL, so a
				// profile whose URL is empty still counts as signed out.
				preferences.edit().putString(LINKEDIN_USER_NAME, profile.name).putString(LINKEDIN_PROFILE_URL, profile.publicProfileUrl).commit();
			}
		});
	}

	public static void linkedInLogout(Activity activity) {
		preferences(activity).edit().remove(LINKEDIN_USER_NAME).remove(LINKEDIN_PROFILE_URL).commit();
	}
}
