/*
 * Copies the content of one Google Drive file into a new temporary file in the background. The
 * file is found by the id of the IdValueVO passed to execute. A FileDownloadResponse goes to the
 * callback on the UI thread: success with the File after a completed copy, or success false with
 * the exception's message on any error. A loading dialog with a Cancel button appears unless it is
 * disabled before execute. After Cancel the callback is not called, because AsyncTask then runs
 * the empty onCancelled.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.google.api.services.drive.Drive;

import hu.dalronor.common.Constants;
import hu.dalronor.common.GoogleDriveHelper;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GoogleDriveFileUploader extends AsyncTask<IdValueVO, Void, FileDownloadResponse> {
    private final Drive mGoogleDriveService;
    private final Activity activity;
    private CustomDialog loadingDialog = null;
    private Boolean cancelByUser = false;
    private Boolean dialogDisabled = false;
    private OnCallbackInterfaceTyped<FileDownloadResponse> mOnCallbackInterface = null;

    public boolean isDialogDisabled() {
        return dialogDisabled;
    }

    public void setDialogDisabled(Boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    public GoogleDriveFileUploader(Drive mGoogleDriveService, Activity activity, OnCallbackInterfaceTyped<FileDownloadResponse> onCallbackInterface) {
        this.activity = activity;
        this.mOnCallbackInterface = onCallbackInterface;
        this.mGoogleDriveService = mGoogleDriveService;
    }

    @Override
    protected void onPreExecute() {
        if (!dialogDisabled) {
            loadingDialog = new CustomDialog(this.activity);
            loadingDialog.setLoading(R.string.dialog_loading_info, true);
            loadingDialog.setCancelable(false);
            loadingDialog.addButton(activity.getString(R.string.dialog_button_cancel), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelByUser = true;
                    loadingDialog.dismiss();
                    cancel(true);
                }
            }, 20);

            loadingDialog.build();
            loadingDialog.show();
        }
    }

    @Override
    protected FileDownloadResponse doInBackground(IdValueVO... fileId) {
        FileDownloadResponse result = null;

        try {
            String fId = fileId[0].getId();

            // With an empty suffix the name is the prefix plus a random number, with no extension,
            // in the default temporary directory. A prefix shorter than three characters makes
            // createTempFile throw, which ends in an error response.
            File file = File.createTempFile(Constants.cvTempFilePrefixGoogleDrive,"");

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

            // The metadata is fetched first because the download link comes from the file record,
            // not from the id.
            com.google.api.services.drive.model.File f = mGoogleDriveService.files().get(fId).execute();

            // The content copy runs only when the record has a non-empty download URL.
            if (f.getDownloadUrl() != null && f.getDownloadUrl().length() > 0) {
                InputStream is = GoogleDriveHelper.downloadFile(mGoogleDriveService, f);

                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                is.close();
            }
            out.close();
            result = new FileDownloadResponse();
            result.setSuccess(true);
            result.setFile(file);

        } catch (Exception  e) {
            e.printStackTrace();
            // Any failure, whether in creating the temp file, the Drive calls or the copy, becomes
            // a response with success false instead of a thrown exception.
            result = createErrorResponse(e);
        }

        return result;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(FileDownloadResponse file) {
        if (mOnCallbackInterface != null) {
            mOnCallbackInterface.onCallback(file);
        }
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    private FileDownloadResponse createErrorResponse(Exception e) {
        FileDownloadResponse response = new FileDownloadResponse();
        response.setSuccess(false);
        // getLocalizedMessage can be null for an exception built without a message, so errorMsg
        // may be null.
        response.setErrorMsg(e.getLocalizedMessage());
        return response;
    }
}
