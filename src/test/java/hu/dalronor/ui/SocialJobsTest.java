/*
 * Drives the app through Robolectric and checks both what the screens show and what reached the
 * outside: tweets in StandInServer.records("tweets") and Facebook posts in
 * Request.POSTED_MESSAGES. Sharing starts at the ad that ApplyJobsTest.openAd opens. From there,
 * Twitter hands over to a separate TwitterActivity, which each test builds itself from the intent
 * the app started. Facebook stays in the same activity as a FacebookFragment. In every Twitter
 * test, authorize completes the sign-in; it must run after the TwitterActivity is set up and
 * before the test waits for the outcome.
 */
package hu.dalronor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.facebook.Request;
import com.facebook.Session;

import hu.dalronor.common.AccountHelper;
import hu.dalronor.ui.fragments.FacebookFragment;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.ui.fragments.TwitterFragment;
import hu.dalronor.util.Utils;
import hu.bririlio.profession.activity.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * Sharing an ad on Twitter and Facebook, and connecting the social accounts in Settings.
 */
public class SocialJobsTest extends AccountTestBase {

	/** The Facebook session is a process-wide singleton. */
	@Before
	public void signOutOfFacebook() {
		Session.setActiveSession(null);
	}

	@Test
	public void twitterShareSignsInFirstAndRefusesAnEmptyTweet() {
		ProfessionFragmentActivity activity = startApp();
		share(activity, "Twitter");
		// getNextStartedActivity hands over the intent the share started, and setup runs the
		// activity through create, start and resume, so its window and WebView exist before
		// authorize polls them.
		ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		View screen = twitter.get().getWindow().getDecorView();
		String tweet = text(screen, R.id.edTweetText);
		assertTrue(tweet, tweet.startsWith("Java fejlesztő állás – Példa Informatika Kft.\nhttp://bit.ly/"));

		// The empty text is refused before any sign-in: authorize is only needed after the second,
		// non-empty send.
		type(screen, R.id.edTweetText, "");
		click(screen.findViewById(R.id.btnSend));
		assertEquals("Az üzenet nem lehet üres.", waitForDialog("Hiba"));
		clickDialogButton("OK");

		type(screen, R.id.edTweetText, tweet);
		click(screen.findViewById(R.id.btnSend));
		authorize(twitter);
		assertEquals("Az üzenetet elküldtük.", waitForDialog("Megosztás"));
		List<Map<String, Object>> tweets = StandInServer.records("tweets");
		// Only the newest tweet record is compared, so records left in the list by other tests do
		// not disturb the check.
		assertEquals(tweet, tweets.get(tweets.size() - 1).get("text"));
	}

	@Test
	public void twitterShareOpensOneTwitterScreen() {
		ProfessionFragmentActivity activity = startApp();
		share(activity, "Twitter");
		assertEquals(TwitterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes the intent it returns, so the second call giving null
		// proves the share started exactly one activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void facebookShareRefusesAnEmptyPost() {
		ProfessionFragmentActivity activity = startApp();
		share(activity, "Facebook");
		// Unlike Twitter, Facebook sharing stays inside this activity and swaps its content to a
		// FacebookFragment.
		assertTrue(content(activity) instanceof FacebookFragment);
		View screen = content(activity).getView();
		String post = text(screen, R.id.edFacebookText);
		assertTrue(post, post.startsWith("Java fejlesztő állás – Példa Informatika Kft.\nhttp://bit.ly/"));

		// A text of a single space is refused too, not only an empty one.
		type(screen, R.id.edFacebookText, " ");
		click(screen.findViewById(R.id.btnFacebookSend));
		assertEquals("Üres bejegyzést nem lehet megosztani.", waitForDialog("Hiba"));
		clickDialogButton("OK");

		type(screen, R.id.edFacebookText, post);
		click(screen.findViewById(R.id.btnFacebookSend));
		assertEquals("Az állás megjelent a Facebook-oldaladon.", waitForDialog("Megosztás"));
		assertEquals(post, Request.POSTED_MESSAGES.get(Request.POSTED_MESSAGES.size() - 1));
	}

	@Test
	public void settingsConnectAndDisconnectAccounts() throws Exception {
		String email = newEmail();
		ProfessionFragmentActivity activity = startApp();
		registerOnServer(activity, email);
		login(activity, email);
		// The menu entry numbered 7 brings up the settings view read below; the view is taken once
		// and reused for every check.
		menu(activity, 7);
		View settings = content(activity).getView();

		// Each account button toggles: the first click connects and fills in the name, and the
		// second disconnects and empties it again.
		click(settings.findViewById(R.id.facebookButton));
		assertEquals("Standin Felhasznalo", text(settings, R.id.fbUserName));
		click(settings.findViewById(R.id.facebookButton));
		assertEquals("", text(settings, R.id.fbUserName));

		click(settings.findViewById(R.id.twitterButton));
		// Twitter is connected through its own TwitterActivity, as in sharing; the test waits for
		// it to finish and only then returns with comeBack before reading the settings screen.
		ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		authorize(twitter);
		waitUntil("the Twitter sign-in", () -> twitter.get().isFinishing());
		comeBack(activity);
		// The button label flips with the state, so it is checked on both sides of the toggle.
		assertEquals("Teszt Elek", text(settings, R.id.twitterUserName));
		assertEquals("Kilépés", text(settings, R.id.twitterButton));
		click(settings.findViewById(R.id.twitterButton));
		assertEquals("", text(settings, R.id.twitterUserName));
		assertEquals("Belépés", text(settings, R.id.twitterButton));

		click(settings.findViewById(R.id.linkedInButton));
		// LinkedIn sign-in runs in another started activity that runStartedActivity drives; no
		// authorize step is involved.
		runStartedActivity(activity);
		assertEquals("Standin Felhasznalo", text(settings, R.id.linkedInUserName));
		assertEquals("Kilépés", text(settings, R.id.linkedInButton));
		click(settings.findViewById(R.id.linkedInButton));
		assertEquals("", text(settings, R.id.linkedInUserName));
		assertEquals("Belépés", text(settings, R.id.linkedInButton));
	}

	/**
	 * TwitterFragment has no caller in the app; opened in the activity, its send signs in first
	 * through TwitterActivity, then posts with the stored token.
	 */
	@Test
	public void twitterScreenPostsWithTheStoredToken() {
		ProfessionFragmentActivity activity = startApp();
		TwitterFragment twitter = new TwitterFragment();
		// The three share values are set in mBundle before the fragment is shown.
		twitter.mBundle.putString("sharePosition", "Könyvelő");
		twitter.mBundle.putString("shareCompany", "Minta Bank Zrt.");
		twitter.mBundle.putString("shareUrl", "http://bit.ly/x");
		Utils.switchFragment(activity, twitter);
		// idle lets the fragment switch take effect, so getView below is not null.
		idle();
		// With no stored token, this first send only starts the sign-in; nothing is posted until
		// the second click.
		click(twitter.getView().findViewById(R.id.btnSend));
		ActivityController<TwitterActivity> signIn = Robolectric.buildActivity(TwitterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		authorize(signIn);
		waitUntil("the Twitter sign-in", () -> signIn.get().isFinishing());
		assertTrue(AccountHelper.isTwitterLoggedIn(activity));
		click(twitter.getView().findViewById(R.id.btnSend));
		assertEquals("Az üzenetet elküldtük.", waitForDialog("Megosztás"));
		List<Map<String, Object>> tweets = StandInServer.records("tweets");
		// The record must equal the text on screen, which the fragment filled from the bundle
		// values.
		assertEquals(text(twitter.getView(), R.id.edTweetText), tweets.get(tweets.size() - 1).get("text"));
	}

	/** Opens the in-app apply ad and shares it on the network chosen. */
	private static void share(ProfessionFragmentActivity activity, String network) {
		Fragment ad = ApplyJobsTest.openAd(activity, ApplyJobsTest.AD);
		click(ad.getView().findViewById(R.id.shareButton));
		// pick chooses the network by its label in the list the share button opens.
		pick(network);
	}

	/**
	 * The browser step of the Twitter sign-in at the stand-in server, then the callback intent
	 * delivered to the TwitterActivity.
	 */
	private static void authorize(ActivityController<TwitterActivity> twitter) {
		// The login page is ready only once TwitterActivity has a WebView and that WebView has
		// been given a URL; Robolectric's shadow records the URL instead of loading it.
		waitUntil("the Twitter login page", () -> twitter.get().findViewById(R.id.webView) != null
				&& shadowOf((WebView) twitter.get().findViewById(R.id.webView)).getLastLoadedUrl() != null);
		// StandInServer.authorizeTwitter returns the callback URL for the recorded login URL.
		String callback = StandInServer.authorizeTwitter(shadowOf((WebView) twitter.get().findViewById(R.id.webView)).getLastLoadedUrl());
		// newIntent delivers the callback as an ACTION_VIEW intent to the running activity's
		// onNewIntent, which completes the sign-in.
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
	}
}
