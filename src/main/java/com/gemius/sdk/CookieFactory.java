package com.gemius.sdk;

import android.util.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieFactory {
	
	private static final String TAG = "GemiusMobilePlugin";
	
	private static final String SEPERATOR = ";";
	private static final String COOKIE_SEPERATOR = ";-;";
	//0 name
	//1 value
	//2 Comment
	//3 url
	//4 Domain
	//5 Expiry
	//6 Path
	//7 port
	//8 secure
	//9 version
	
	
	private static BasicClientCookie cookieFromString(String cookieString)
	{
		// The -1 limit keeps trailing empty fields, so a record ending in a separator still
		// reaches index 9 for the version.
		String[] strings = cookieString.split(SEPERATOR, -1);
		BasicClientCookie retVal = new BasicClientCookie(strings[0].replaceAll("\\\"" + SEPERATOR, SEPERATOR), strings[1].replaceAll("\\\"" + SEPERATOR, SEPERATOR));
		// A missing field is stored as the text "null" (see stringFromCookie).
		retVal.setComment("null".equals(strings[2]) ? null : strings[2]);
		retVal.setAttribute("commenturl", strings[3]);
		retVal.setDomain(strings[4]);
		retVal.setExpiryDate("null".equals(strings[5]) ? null : new Date(Long.valueOf(strings[5])));
		retVal.setPath(strings[6]);
		retVal.setAttribute("port", strings[7]);
		retVal.setAttribute("secure", strings[8]);
		retVal.setVersion(Integer.valueOf(strings[9]));
		return retVal;
	}
	
	public static List<Cookie> cookiesFromString(String cookies)
	{
		List<Cookie>cookieList = new LinkedList<Cookie>();
		// A record that fails to parse is logged and dropped while the rest still load. An empty
		// input string yields an empty list.
		String[] cookieArr = cookies.split(COOKIE_SEPERATOR);
		for (String c : cookieArr) {
			try {
				cookieList.add(cookieFromString(c));
			} catch (Exception e) {
				Log.w(TAG, "Could not parse cookie: '"+c+"'. ", e);
			}
		}
		return cookieList;
	}
	
	private static String stringFromCookie(BasicClientCookie cookie)
	{
		// Fields follow the index order listed above, each ending in a separator, which is why
		// parsing keeps trailing empty fields. A null field is written as "null"; a session cookie
		// has no expiry date.
		return cookie.getName().replaceAll(SEPERATOR, "\""+SEPERATOR) + SEPERATOR +
				cookie.getValue().replaceAll(SEPERATOR, "\""+SEPERATOR) + SEPERATOR + 
				cookie.getComment() + SEPERATOR + 
				cookie.getCommentURL() + SEPERATOR + 
				cookie.getDomain() + SEPERATOR +
				(cookie.getExpiryDate() == null ? null : cookie.getExpiryDate().getTime()) + SEPERATOR +
				cookie.getPath() + SEPERATOR +
				cookie.getAttribute("port") + SEPERATOR +
				cookie.getAttribute("secure") + SEPERATOR + 
				cookie.getVersion() + SEPERATOR;
	}
	
	public static String stringFromCookies(List<Cookie> cookies)
	{
		// Stays null for an empty list or when no cookie is a BasicClientCookie. Other cookie
		// types are skipped.
		String retVal = null;
		for (Cookie c : cookies)
		{
			if (c instanceof BasicClientCookie)
			{
				if(retVal == null)
				{
					retVal = stringFromCookie((BasicClientCookie) c);
				}else
				{
					retVal += COOKIE_SEPERATOR + stringFromCookie((BasicClientCookie) c);
				}
			}
		}
		return retVal;
	}
}
