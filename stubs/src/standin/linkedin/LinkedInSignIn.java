// Stand-in for a LinkedIn sign-in screen (the app has no LinkedIn library): signs a fixed local profile in as soon as it opens, no network.
package standin.linkedin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The sign-in screen: signs in as soon as it is created, tells the listener that start() was
 * given the profile, and finishes.
 */
public class LinkedInSignIn extends Activity {

	private static Listener pending;

	public interface Listener {
		void onSignedIn(Profile profile);
	}

	/** Opens the sign-in screen; the listener hears of the profile before the caller comes back. */
	public static void start(Activity from, Listener listener) {
		pending = listener;
		from.startActivity(new Intent(from, LinkedInSignIn.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pending != null) {
			pending.onSignedIn(new Profile("Standin Felhasznalo", "https://www.linkedin.com/in/standin-felhasznalo"));
			pending = null;
		}
		finish();
	}

	public static final class Profile {
		public final String name;
		public final String publicProfileUrl;

		Profile(String name, String publicProfileUrl) {
			this.name = name;
			this.publicProfileUrl = publicProfileUrl;
		}
	}
}
