/*
 * Fetches one advertisement's detail fields off the UI thread. A daemon thread posts a form with
 * the method name and the id, parses the UTF-8 reply with Gson into JSONToDetailedResult, and
 * hands its result map to the listener through a Handler on the main looper. An exception, a null
 * reply and a reply whose success flag is false all end the same way: the listener gets null, once
 * per fetch.
 */
package hu.dalronor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import hu.dalronor.common.SSLHttpClient;
import hu.dalronor.model.JSONToDetailedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Loads the details of one advertisement with the legacy "getAdvertisement" call.
 */
public class AdvertisementUtils {

	public interface OnFetchCompleteListener {
		/**
		 * Called on the UI thread with the detail fields, or null if they could not be loaded.
		 */
		void onFetchComplete(HashMap<String, String> result);
	}

	/**
	 * Returns at once, and the caller learns the outcome only through the listener. Each call
	 * starts its own thread, so overlapping fetches may complete in any order.
	 */
	public static void fetchAdvertisement(final String advertisementId, final OnFetchCompleteListener listener) {
		Thread thread = new Thread(() -> {
			HashMap<String, String> details = null;
			try {
				HttpClient client = new SSLHttpClient((Context) null);
				HttpPost post = new HttpPost("https://service.example/server.php");
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("method", "getAdvertisement"));
				form.add(new BasicNameValuePair("id", advertisementId));
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				String body = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
				JSONToDetailedResult reply = new Gson().fromJson(body, JSONToDetailedResult.class);
				if (reply != null && reply.success) {
					details = reply.result;
				}
			} catch (Exception e) {
				Log.e("profession", "getAdvertisement failed: " + e);
			}
			// Copied into a final local because the posted lambda can only capture effectively
			// final variables, and details is reassigned inside the try.
			final HashMap<String, String> result = details;
			new Handler(Looper.getMainLooper()).post(() -> listener.onFetchComplete(result));
		}, "fetchAdvertisement");
		// Daemon, so a fetch still waiting on the network does not keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}
}
