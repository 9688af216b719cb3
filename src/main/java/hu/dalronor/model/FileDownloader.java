/*
 * Downloads one URL with HTTP GET in the background and saves the reply body in the app's external
 * files directory. The saved file's absolute path goes to the callback on the UI thread. The first
 * execute argument is the URL and the second is the file name. A loading dialog with a Cancel
 * button appears first unless setDialogDisabled(true) is called before execute. Any failure,
 * including a non-200 status, gives the callback a null path.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import hu.dalronor.common.SSLHttpClient;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FileDownloader extends AsyncTask<String, Void, String> {

    private final Activity activity;
    private CustomDialog loadingDialog = null;
    private Boolean cancelByUser = false;
    /**
     * Read in onPreExecute and onPostExecute, so it must be set before execute() to have any
     * effect.
     */
    private Boolean dialogDisabled = false;
    private OnCallbackInterfaceTyped<String> mOnCallbackInterfaceTyped = null;

    public boolean isDialogDisabled() {
        return dialogDisabled;
    }

    public void setDialogDisabled(Boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    public FileDownloader(Activity activity, OnCallbackInterfaceTyped<String> onCallbackInterfaceTyped) {
        this.activity = activity;
        this.mOnCallbackInterfaceTyped = onCallbackInterfaceTyped;
    }

    @Override
    protected void onPreExecute() {
        // With the dialog disabled, loadingDialog stays null and the UI offers no way to cancel
        // the task.
        if (!dialogDisabled) {
            loadingDialog = new CustomDialog(this.activity);
            loadingDialog.setLoading(R.string.dialog_loading_info, true);
            loadingDialog.setCancelable(false);
            loadingDialog.addButton(activity.getString(R.string.dialog_button_cancel), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelByUser = true;
                    loadingDialog.dismiss();
                    // cancel(true) interrupts the worker thread and makes AsyncTask run
                    // onCancelled instead of onPostExecute, so the callback is not invoked after a
                    // user cancel.
                    cancel(true);
                }
            }, 20);

            loadingDialog.build();
            loadingDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... inputData) {
        String filePath = null;

        try {
            HttpClient httpclient = new SSLHttpClient(activity);
            HttpGet httpget = new HttpGet(inputData[0]);
            HttpResponse response = httpclient.execute(httpget);
            // Only a 200 reply carries the file. An error status is not saved, so the path stays
            // null.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("Download failed: " + response.getStatusLine());
            }

            // FileOutputStream truncates an existing file, so a second download with the same name
            // replaces the first.
            File file = new File(this.activity.getExternalFilesDir(null), inputData[1]);
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = response.getEntity().getContent();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            try {
                // Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte body
                // is written as 1024, 1024 and 452 bytes.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                fos.close();
                is.close();
            }
            // Set only after the copy completes without an exception, so a failed write still
            // yields null.
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            // Every exception from the network, the file system or the status check ends here and
            // leaves filePath null.
            Log.d("profession", e.toString());
        }

        return filePath;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(String fileName) {
        if (mOnCallbackInterfaceTyped != null) {
            // Runs before the dialog is hidden and dismissed, so the loading dialog is still on
            // screen while the callback executes.
            mOnCallbackInterfaceTyped.onCallback(fileName);
        }
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }
}
