// Stand-in for a LinkedIn sign-in (the app has no LinkedIn library): signs a fixed local profile in at once, no network.
package standin.linkedin;

/**
 * Gives the signed-in LinkedIn profile.
 */
public final class LinkedInSignIn {

	private LinkedInSignIn() {
	}

	/** Signs in and answers the profile. */
	public static Profile signIn() {
		return new Profile("Standin Felhasznalo", "https://www.linkedin.com/in/standin-felhasznalo");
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
