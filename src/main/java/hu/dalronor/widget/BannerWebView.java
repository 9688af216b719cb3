/*
 * Hosts a web banner: loading a zone fetches a fixed page, and when that page finishes, the view
 * calls the page's start function with the zone id as a JSON string literal. The page reports back
 * by navigating to callback: URLs. The URL-decoded remainder of such a URL is parsed as a JSON
 * array of Response records. A non-empty array makes the view visible, and any parsed array is
 * passed to the load-complete listener. Other navigations go to the change-URL listener when one
 * is set, and a load error hides the view.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;

public class BannerWebView extends WebView {

	private static final String BANNER_URL = "https://banners.example/ads/goa3.html";
	
	/**
	 * Prefix that marks a navigation as a data callback from the banner page rather than a click;
	 * it is stripped after decoding and before JSON parsing.
	 */
	public static final String SCHEMA="callback:";
	
	
	/**
	 * Zone id kept between loadBanner and onPageFinished, because it can only be sent to the page
	 * after the page has loaded.
	 */
	private String zoneId;
	
	
	public String OverideUserAgent_IE = "Mozilla/5.0 (Windows; MSIE 6.0; Android 1.6; en-US) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Safari/523.12.2 myKMB/1.0";
	protected OnLoadCompleteListener mOnLoadCompleteListener;
	protected OnChangeURLListener mOnChangeURLListener;
    
	public BannerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
          
        WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUserAgentString(OverideUserAgent_IE);    
        settings.setDomStorageEnabled(true);

        setWebViewClient(new MyWebViewClient());
    }
	
	public BannerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public void loadBanner(String zoneId) {
		this.zoneId = zoneId;
		this.loadUrl(BANNER_URL);
	}

	/**
	 * Gson encodes the value as a quoted, escaped JSON string, which is also a valid JavaScript
	 * string literal, so a zone id such as a"b becomes "a\"b" and cannot end the literal early; a
	 * null id becomes the quoted text "null" through String.valueOf.
	 */
	private static String toJsString(String value) {
		return new Gson().toJson(String.valueOf(value));
	}
	
	final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Start is sent only when the finished URL exactly equals BANNER_URL; any other
            // finished URL is ignored.
            if(BANNER_URL.equals(url)){				
            	BannerWebView.this.loadUrl("javascript:start("+toJsString(zoneId)+")");
            	super.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean ret;
        	// Returning true stops the WebView from loading the URL itself; only a click with no
        	// listener set falls back to the default handling.
        	if (!url.startsWith(SCHEMA)) {
        		
        		// Clicked on banner: hand the address to the listener, if any.
        		
        		if (mOnChangeURLListener != null) {
        			
        			mOnChangeURLListener.onChangeURL(view,url);
        			                 
        			ret = true;    
        		} else {
        			ret=super.shouldOverrideUrlLoading(view, url);
				}
        	} else {
				try {
					String jsonData = URLDecoder.decode(url, "UTF8");
					Log.d("profession", "[jsonData] "+jsonData);
					// Decoding runs before the prefix is stripped, and the prefix contains no
					// escapes, so its length is unchanged. For example,
					// callback:%5B%7B%22zone%22%3A%221%22%7D%5D decodes to callback:[{"zone":"1"}]
					// and leaves [{"zone":"1"}] for Gson.
					jsonData=jsonData.substring(SCHEMA.length());
					
					Response[] response = null;
					// parse json callback
					try {
						Gson gson = new Gson();
						Type listType = TypeToken.get(Response[].class).getType();
						// Malformed JSON is logged and leaves response null, so neither the
						// visibility change nor the listener below runs.
						response = gson.fromJson(jsonData, listType);
					} catch (JsonSyntaxException jse) {
						Log.e("profession", "JsonSyntaxException "+jse.toString());
					}
					if (response != null &&  response.length > 0 ) {
						view.setVisibility(View.VISIBLE);
					}
					
					// An empty array still reaches the listener, although it does not change
					// visibility.
					if (mOnLoadCompleteListener != null && response != null) {
						mOnLoadCompleteListener.onLoadComplete(response);
					}
				} catch(UnsupportedEncodingException ue) {
					Log.e("profession", "shouldOverrideUrlLoading UnsupportedEncodingException "+ue.toString());
				}
				
        		ret=true;
        	}
        	return ret;
        }
        
        @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
        	// GONE rather than INVISIBLE, so a failed banner takes no layout space.
        	BannerWebView.this.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}       
    }
	
	/*
	 * Setters
	 */
	public void setOnLoadCompleteListener(OnLoadCompleteListener l) {
		mOnLoadCompleteListener = l;
	}
	
	public void setOnChangeURLListener(OnChangeURLListener l) {
		mOnChangeURLListener = l;                         
	}
	
	/*
	 *  Callback data and interfaces
	 */
	public class Response {
		/**
		 * Gson fills these fields by matching their names to the keys of each callback object, and
		 * every value arrives as a string.
		 */
		private String zone;
		private String goal;
		private String banner;
		private String height;
		public String getZone() {
			return zone;
		}
		public void setZone(String zone) {
			this.zone = zone;
		}
		public String getGoal() {
			return goal;
		}
		public void setGoal(String goal) {
			this.goal = goal;
		}
		public String getBanner() {
			return banner;
		}
		public void setBanner(String banner) {
			this.banner = banner;
		}
		public String getHeight() {
			return height;
		}
		public void setHeight(String height) {
			this.height = height;
		}
	
		
	}
	
	public interface OnLoadCompleteListener {
		public void onLoadComplete(Response[] responses);
	}
	
	public interface OnChangeURLListener {
		public void onChangeURL(WebView view, String url);
	}
}
