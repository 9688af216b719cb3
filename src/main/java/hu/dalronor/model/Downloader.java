/*
 * Runs one backend call per execute on an AsyncTask. onPreExecute shows an optional blocking
 * loading dialog, doInBackground builds an SSLHttpClient and calls fetch, and onPostExecute or
 * onCancelled reports to the DonwloaderInterface on the UI thread. setDialogDisabled must be
 * called before execute, since onPreExecute and closeDialog both read the flag. Any exception
 * becomes a null result, so the callback gets downloadCancel for a network error and for a bad
 * status alike. Replies go through the DownloaderCache singleton, so a cached name is also
 * answered for every later Downloader.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import hu.dalronor.common.SSLHttpClient;
import hu.dalronor.event.DonwloaderInterface;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Calls a legacy backend method: posts the DownloaderParam as a UTF-8 form
 * (method=<name>&<param>=<value>&<filter>=<JSON array>) and hands the raw reply texts to
 * downloadOk. A reply is kept in DownloaderCache under the param's cache name, and a cached one is
 * answered without a request. getMainSectors also fetches getSectors: res[0] holds the main
 * sectors, res[1] their children (cached as "sectors").
 */
public class Downloader extends AsyncTask<DownloaderParam, Void, String[]> {
    /**
     * Every method goes to this one endpoint; the method name travels as the "method" form field.
     */
    private static final String URL = "https://service.example/server.php";
    private static final String MAIN_SECTORS = "getMainSectors";
    private static final String SECTORS = "getSectors";
    private static final String SECTORS_CACHE = "sectors";

    private final Activity activity;
    private final DonwloaderInterface donwloaderInterface;
    private final DownloaderCache cache;
    private CustomDialog loadingDialog = null;
    /**
     * Set only by the dialog's cancel button, then passed to downloadCancel so the caller can tell
     * a user's cancel from a failure.
     */
    private Boolean cancelByUser = false;
    private Boolean dialogDisabled = false;

    public Downloader(Activity activity, DonwloaderInterface donwloaderInterface) {
        this.activity = activity;
        this.donwloaderInterface = donwloaderInterface;
        this.cache = DownloaderCache.getInstance();
    }

    public void setDialogDisabled(Boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    @Override
    protected void onPreExecute() {
        if (!dialogDisabled) {
            loadingDialog = new CustomDialog(this.activity);
            loadingDialog.setLoading(R.string.dialog_loading_info, true);
            // Not cancelable by back or an outside touch, so the button below is the dialog's only
            // way to stop the call.
            loadingDialog.setCancelable(false);
            loadingDialog.addButton(this.activity.getString(R.string.dialog_button_cancel), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelByUser = true;
                    loadingDialog.dismiss();
                    // cancel(true) interrupts the worker thread, and AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    cancel(true);
                }
            }, 20);

            loadingDialog.build();
            loadingDialog.show();
        }
    }

    @Override
    protected String[] doInBackground(DownloaderParam... params) {
        try {
            DownloaderParam param = params[0];
            HttpClient httpclient = new SSLHttpClient(activity);
            // With a null or empty cache name the reply is fetched every time and never stored.
            String reply = fetch(httpclient, param, param.getCacheName());
            if (MAIN_SECTORS.equals(param.getMethod())) {
                // The children are cached under "sectors" only when the main sectors themselves
                // have a cache name, so an uncached getMainSectors call also refetches the
                // children; both requests share the one client, one after the other.
                String children = fetch(httpclient, new DownloaderParam(SECTORS), Utils.isNotEmpty(param.getCacheName()) ? SECTORS_CACHE : null);
                return new String[] { reply, children };
            }
            return new String[] { reply };
        } catch (Exception e) {
            Log.d("profession", e.toString());
            // Any failure yields null, which onPostExecute reports through downloadCancel.
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // Closes the dialog again for cancels that did not come from its button.
        closeDialog();
        donwloaderInterface.downloadCancel(cancelByUser);
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result == null) {
            donwloaderInterface.downloadCancel(cancelByUser);
        } else {
            donwloaderInterface.downloadOk(result);
        }
        // The callback runs before the dialog closes, so a dialog the callback opens appears while
        // this one still shows.
        closeDialog();
    }

    private void closeDialog() {
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    /**
     * The reply text from the cache, or else from the server (then cached when cacheName is set).
     * A status other than 200 or an empty body throws.
     */
    private String fetch(HttpClient httpclient, DownloaderParam param, String cacheName) throws IOException {
        // Example: if "sectors" is already stored, its text returns at once and no request is
        // made; an empty or null name always goes to the server.
        if (Utils.isNotEmpty(cacheName) && cache.exist(cacheName)) {
            return cache.get(cacheName);
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("method", param.getMethod()));
        for (Map.Entry<String, String> entry : param.getParams().entrySet()) {
            form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, ArrayList<String>> entry : param.getFilters().entrySet()) {
            if (entry.getValue() != null) {
                form.add(new BasicNameValuePair(entry.getKey(), Utils.convertParamListToJsonArray(entry.getValue()).toString()));
            }
        }
        HttpPost httppost = new HttpPost(URL);
        httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        HttpResponse response = httpclient.execute(httppost);
        // The body is read to its end before the status check, which frees the client's one
        // connection for a following fetch.
        String reply = EntityUtils.toString(response.getEntity(), "UTF-8");
        // Only 200 with a non-empty body is accepted; anything else throws, and doInBackground
        // turns that into a null result.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || Utils.isEmpty(reply)) {
            throw new IOException(param.getMethod() + ": status " + response.getStatusLine().getStatusCode());
        }
        // Only accepted replies reach the cache, so a failed call is tried again on the next
        // request.
        if (Utils.isNotEmpty(cacheName)) {
            cache.put(cacheName, reply);
        }
        return reply;
    }
}
