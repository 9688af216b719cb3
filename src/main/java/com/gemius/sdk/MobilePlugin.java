/*
 * Sends one HTTP GET hit per intent to a host built from a server prefix, carrying an identifier,
 * the device's Android ID, screen size, colour depth and installed Flash version. onCreate gathers
 * the device data once and sets the user agent. onHandleIntent picks a preferences file, loads
 * saved cookies into the client's cookie store when needed, reads prefix, identifier and extra
 * params, then calls doRequest. After each executed request, doRequest serializes the client's
 * cookies through CookieFactory back into that same preferences file. The client, its cookie store
 * and the loaded-file tracking live as long as the service instance, and onDestroy shuts the
 * client's connections down.
 */
package com.gemius.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.AllClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class MobilePlugin extends IntentService {
    
	private static String TAG = "GemiusMobilePlugin";
	/**
	 * These keys serve both as intent extra names and as preference keys; SHARED_PREFS_NAME's
	 * value is also the default preferences file name.
	 */
	public static String SHARED_PREFS_NAME = "GemiusSharedPrefs";
	public static String COOKIESTRING = "GemiusCookieString";
	public static String IDENTIFIER = "GemiusIdentifier";
	public static String EXTRAPARAMS = "GemiusExtraParams";
	public static String SERVERPREFIX = "GemiusServerPrefix";

	private static String SERVERSUFFIX = ".hit.gemius.pl";
	
    /**
     * Filled once by getSystemProperties in onCreate and reused unchanged in every request URL.
     */
    private int screenX;
    private int screenY;
    private int colordepth;
    private String uuid;
    private String flashVersion;
    
    /**
     * A single client for the service's lifetime, so its cookie store carries cookies from one
     * request to the next.
     */
    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    /**
     * Record which preferences file the cookie store was loaded from, so saved cookies are read
     * only on the first intent or when another file is named.
     */
    private boolean cookiesLoaded = false;
    private String cookiePrefsName;
    
    public MobilePlugin() {
    	super(TAG);
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	getSystemProperties();
    	  	
    	// For example "MobilePlugin (Linux; U; Android <release>; <manufacturer> <product>;
    	// <display>)", sent on every request made by this client.
    	String userAgent = "MobilePlugin (Linux; U; Android "
    			+ Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " 
    			+ Build.PRODUCT + "; " + Build.DISPLAY + ")";
    	httpClient.getParams().setParameter(AllClientPNames.USER_AGENT, userAgent);
    }

	/**
	 * Reads the default display's width, height and bits per pixel, the Android ID, and a Flash
	 * package version; flashVersion stays "-" when neither package is installed.
	 */
	private void getSystemProperties() 
	{
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenX = display.getWidth();
		screenY = display.getHeight();
		
		 PixelFormat tmpPixelFormat = new PixelFormat();
		 PixelFormat.getPixelFormatInfo(display.getPixelFormat(), tmpPixelFormat);
		 colordepth = tmpPixelFormat.bitsPerPixel;
		 
		 uuid = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);
		 boolean ignored = "9774d56d682e549c".equals(uuid);
		 // get flash version
		 flashVersion = "-";
		 PackageManager pm = this.getPackageManager();
		 try {
			 PackageInfo fpInfo = pm.getPackageInfo("com.adobe.flashplayer", 0 );
		     flashVersion = fpInfo.versionName;
		 }
		 catch ( PackageManager.NameNotFoundException e )
		 {
		 }

		 // The second package is tried only when the first was not found, and its version gets a
		 // "Flashlite " prefix.
		 if ( "-".equals( flashVersion ) )
		 {
		     try {
		         PackageInfo fpInfo = pm.getPackageInfo("com.htc.flashliteplugin", 0 );
			     flashVersion = "Flashlite " + fpInfo.versionName;
			 }
			 catch ( PackageManager.NameNotFoundException e )
			 {
			 }
		 }
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        httpClient.getConnectionManager().shutdown();
    }

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String sharedPrefs = intent.getStringExtra(SHARED_PREFS_NAME);
		// Without the extra, the file named "GemiusSharedPrefs" is used.
		sharedPrefs = sharedPrefs == null ? SHARED_PREFS_NAME : sharedPrefs;
		SharedPreferences prefs = getSharedPreferences(sharedPrefs, MODE_PRIVATE);
		
		// On the first intent cookiePrefsName is null, so the equality check fails and the store
		// is cleared before loading.
		if (!cookiesLoaded || !sharedPrefs.equals(cookiePrefsName))
		{
			CookieStore cookieStore = httpClient.getCookieStore();
			// switching to another preferences file: drop the cookies loaded from the previous one
			if (!sharedPrefs.equals(cookiePrefsName)){
				cookieStore.clear();			
			}
			
		    // CookieFactory logs and skips a cookie it cannot parse, so one damaged entry loses
		    // only that cookie.
		    String cookieStr = prefs.getString(COOKIESTRING, null);
		    if (cookieStr != null)
		    {
		    	List<Cookie> cookies = CookieFactory.cookiesFromString(cookieStr);
			    for (Cookie c : cookies) {
			    	cookieStore.addCookie(c);
				}
		    }
		    cookiePrefsName = sharedPrefs;
	    	cookiesLoaded = true;
		}
		
		// Server prefix: from the intent, else from the prefs
		String serverPrefix;
		if (intent.getStringExtra(SERVERPREFIX)!= null){
			serverPrefix = intent.getStringExtra(SERVERPREFIX);
		} else {
			serverPrefix = prefs.getString(SERVERPREFIX, null);
		}
		// Without a prefix no host can be built, so the intent is dropped and nothing is sent.
		if (serverPrefix == null){
			Log.e(TAG, "No SERVERPREFIX in preferences or intent. No request made.");
			return;
		}
		
		// Identifier: from the intent, else from the prefs
		String ident;
		if (intent.getStringExtra(IDENTIFIER)!= null){
			ident = intent.getStringExtra(IDENTIFIER);
		} else {
			ident = prefs.getString(IDENTIFIER, null);
		}
		if (ident == null){
			Log.e(TAG, "No IDENTIFIER in preferences or intent. No request made.");
			return;
		}
		
		// Extra params: from the intent, else from the prefs; an empty value becomes null
		String extra;
		if (intent.getStringExtra(EXTRAPARAMS)!= null){
			extra = intent.getStringExtra(EXTRAPARAMS);
		} else {
			extra = prefs.getString(EXTRAPARAMS, null);
		}
		if ("".equals(extra)){
			extra = null;
		}
		
		if (doRequest(serverPrefix, ident, extra)) {
			Log.i(TAG, "Request for '"+ident+"' succeeded.");
		} else {
			Log.w(TAG, "Request for '"+ident+"' failed.");
		}
	}

	private boolean doRequest(String serverPrefix, String ident, String extraParams) 
	{
		boolean result = true;
		
		StringBuilder url = new StringBuilder();
		url.append("http://").append(serverPrefix).append(SERVERSUFFIX);
		url.append("/redot.gif");
		url.append("?l=60&id=").append(ident).append("&sarg=").append(uuid);
		url.append("&screen=").append(screenX).append("x").append(screenY).append("&col=").append(colordepth);
		url.append("&fv=").append(URLEncoder.encode(flashVersion));
		if (extraParams != null)
		{
			url.append("&extra=").append(URLEncoder.encode(extraParams));
		}
		HttpGet request = new HttpGet(url.toString());
		
		try {
			HttpResponse response = httpClient.execute(request);
			// fetch and store the cookies
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			String cookieString = CookieFactory.stringFromCookies(cookies);
			// cookiePrefsName was set by onHandleIntent before this call, so cookies are written
			// to the file they were loaded from.
			SharedPreferences prefs = getSharedPreferences(cookiePrefsName, MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(COOKIESTRING, cookieString);
			editor.commit();
			
			// the response entity has to be consumed
			response.getEntity().consumeContent();

			int statusCode = response.getStatusLine().getStatusCode();	
			
			// Cookies were already saved above, so a rejected status still keeps any cookies the
			// server set.
			if (statusCode != 200 && statusCode != 301 && statusCode != 302)
			{
				Log.w(TAG, "Unknown status response("+statusCode+"): "+response.getStatusLine().getReasonPhrase());
				result = false;
			}

		} catch (ClientProtocolException e) {
			result = false;
			Log.e(TAG, "Error during request: ", e);
		} catch (IOException e) {
			result = false;
			Log.e(TAG, "Error during request: ", e);
		}
		
		return result;
	}
	

}
