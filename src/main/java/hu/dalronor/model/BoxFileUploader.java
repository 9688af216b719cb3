/*
 * Runs a Box download on a background thread while an optional loading dialog is shown, then
 * passes a FileDownloadResponse to a callback on the UI thread. doInBackground reads the stored
 * auth token and calls the synchronous download. Any exception, including errors reported through
 * the download listener, becomes a failed response via createErrorResponse. Cancelling through the
 * dialog stops the task without calling the callback.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.ResponseListeners.FileDownloadListener;

import hu.dalronor.common.Constants;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the first given Box file into a new temporary file. The response carries that file,
 * or an error message.
 */
public class BoxFileUploader extends AsyncTask<IdValueVO, Void, FileDownloadResponse> {

    private CustomDialog loadingDialog = null;
    private Boolean cancelByUser = false;
    /**
     * Read by onPreExecute and onPostExecute, so setDialogDisabled must be called before
     * execute().
     */
    private Boolean dialogDisabled = false;


    private OnCallbackInterfaceTyped<FileDownloadResponse> mOnCallbackInterface = null;


    private final BoxSynchronous mBOXNETApi;
    private final Activity activity;

    public BoxFileUploader(BoxSynchronous boxnetApi, final Activity activity, OnCallbackInterfaceTyped<FileDownloadResponse> onCallbackInterface) {
        this.activity = activity;
        this.mOnCallbackInterface = onCallbackInterface;
        this.mBOXNETApi = boxnetApi;
    }

    public boolean isDialogDisabled() {
        return dialogDisabled;
    }

    public void setDialogDisabled(Boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    @Override
    protected void onPreExecute() {
        if (!dialogDisabled) {
            // init and show loading dialog
            loadingDialog = new CustomDialog(activity);
            loadingDialog.setLoading(R.string.dialog_loading_info, true);
            loadingDialog.setCancelable(false);
            loadingDialog.addButton(activity.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelByUser = true;
                    loadingDialog.dismiss();
                    // Only cancels the task; no callback is notified, and onCancelled below does
                    // nothing, so the caller receives no response after a cancel.
                    cancel(true);
                }
            }, 20);
            loadingDialog.build();
            loadingDialog.show();
        }
    }

    @Override
    protected FileDownloadResponse doInBackground(IdValueVO... file) {

        FileDownloadResponse resp;
        try {
            // An empty suffix gives a name made only of the prefix and a generated part.
            File newFile = File.createTempFile(Constants.cvTempFilePrefixBoxNet, "");
            OutputStream output = new BufferedOutputStream(new FileOutputStream(newFile));
            // Nothing is written through this stream (download writes the file itself), so it is
            // closed at once.
            output.close();

            // get token
            SharedPreferences settings = activity.getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);
            String authToken = settings.getString("AUTH_TOKEN", null);

            // Only the first argument is used; an id string that is not a number throws
            // NumberFormatException, which the catch below turns into an error response.
            Long fileId = Long.parseLong(file[0].getId());

            // An I/O error or a status other than "download_ok" reported to the listener fails the
            // download as an exception from download() does.
            final IOException[] error = new IOException[1];
            // The listener cannot assign a local variable, so the one-element array carries its
            // error back out after download() returns.
            mBOXNETApi.download(authToken, fileId, newFile, 0L, new FileDownloadListener() {
                @Override
                public void onComplete(final String status) {
                    if (!"download_ok".equals(status)) {
                        error[0] = new IOException(status);
                    }
                }

                @Override
                public void onIOException(final IOException e) {
                    error[0] = e;
                }

                @Override
                public void onProgress(final long bytesDownloaded) {

                }

            }, null);
            if (error[0] != null) {
                throw error[0];
            }
            resp = new FileDownloadResponse();
            resp.setSuccess(true);
            resp.setFile(newFile);

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, whether in file creation, id parsing, the token lookup or the
            // download, becomes a response with success false and the exception's message.
            resp = createErrorResponse(e);

        }

        return resp;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(FileDownloadResponse result) {
        if (mOnCallbackInterface != null) {
            // Runs on the UI thread only when the task was not cancelled; the dialog is closed
            // after the callback returns.
            mOnCallbackInterface.onCallback(result);
        }
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }


    /**
     * Creates the error response.
     *
     * @param exception
     * @return
     */
    private FileDownloadResponse createErrorResponse(Exception exception) {
        FileDownloadResponse resp = new FileDownloadResponse();
        resp.setSuccess(false);
        // getLocalizedMessage can be null for exceptions created without a message, so errorMsg
        // may be null; for a listener status error it is the status text.
        resp.setErrorMsg(exception.getLocalizedMessage());
        return resp;
    }
}
