/*
 * Reports screen views as hits. Each tracked name becomes a screen= parameter on an Intent that
 * starts the MobilePlugin service with the fixed server prefix and identifier. A single lazily
 * created instance holds the first application context it gets. Exceptions are logged and then
 * sent as a hit under the KIVETEL screen, followed by the exception's simple class name.
 */
package hu.dalronor.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gemius.sdk.MobilePlugin;

/**
 * Counts screen views through the Gemius plugin service, one hit per tracked screen.
 */
public class AnalyticsManager {

	/**
	 * Screen names passed to track; the hit carries the string value, not the constant's name.
	 */
	public static final String FOOLDAL = "fooldal";
	public static final String LEGFRISSEBB_ALLASOK = "legfrissebb_allasok";
	public static final String ALLAS_LISTA = "allas_lista";
	public static final String KATEGORIAK = "kategoriak";
	public static final String RESZLETES_KERESES = "reszletes_kereses";
	public static final String HIRLEVELEK = "hirlevelek";
	public static final String HIRLEVEL_HOZZAADAS = "hirlevel_hozzaadas";
	public static final String ADATLAP = "adatlap";
	public static final String MENTESEK = "mentesek";
	public static final String MENTETT_KERESESEK = "mentett_keresesek";
	public static final String BEALLITASOK = "beallitasok";
	public static final String IMPRESSZUM = "impresszum";
	public static final String BELEPES = "belepes";
	public static final String REGISZTRACIO = "regisztracio";
	public static final String SZPONZORALT_MENU = "szponzoralt_menu";
	public static final String ALLAS_ADATLAP = "allas_adatlap";
	public static final String ALLAS_JELENTKEZES = "allas_jelentkezes";
	public static final String EGYEB_SCREENEK = "egyeb_screenek";
	public static final String KIVETEL = "kivetel";

	/** The app's Gemius identifier; hits go to http://hu.hit.gemius.pl/redot.gif. */
	private static final String IDENTIFIER = "jobsearch.android.app";
	private static final String SERVER_PREFIX = "hu";

	/**
	 * Created on the first getInstance and shared process-wide; its context is filled once and
	 * never replaced.
	 */
	private static AnalyticsManager sInstance;
	private Context mContext;

	public static synchronized AnalyticsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalyticsManager();
		}
		// The application context is kept instead of the caller's, so the static does not hold an
		// activity alive. Contexts passed by later callers are ignored.
		if (sInstance.mContext == null) {
			sInstance.mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	/**
	 * Sends one hit for the screen.
	 */
	public void track(String screen) {
		// Every call starts the service once, and nothing batches or deduplicates hits, so
		// tracking the same screen twice sends two hits.
		Intent intent = new Intent(mContext, MobilePlugin.class);
		intent.putExtra(MobilePlugin.SERVERPREFIX, SERVER_PREFIX);
		intent.putExtra(MobilePlugin.IDENTIFIER, IDENTIFIER);
		intent.putExtra(MobilePlugin.EXTRAPARAMS, "screen=" + screen);
		mContext.startService(intent);
	}

	public void trackException(Exception e) {
		Log.e("profession", "Tracked exception", e);
		// For example, an IllegalStateException is sent as the screen
		// kivetel:IllegalStateException.
		track(KIVETEL + ":" + e.getClass().getSimpleName());
	}
}
