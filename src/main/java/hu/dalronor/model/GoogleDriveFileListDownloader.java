/*
 * Fetches in the background the Drive files that are not in the trash and whose MIME type is Word
 * (.doc or .docx) or PDF. It uses the Drive service passed to execute and returns each file as an
 * IdValueVO built from its id, title and size. A loading dialog with a Cancel button appears
 * unless it is disabled before execute; Cancel stops the task and calls the OnCancelInterface at
 * once. The array goes to the typed callback on the UI thread. It is null after a Drive I/O error
 * and may be empty.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import hu.dalronor.common.FileHelper;
import hu.dalronor.exception.ProfessionException;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.ui.fragments.OnCancelInterface;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleDriveFileListDownloader extends AsyncTask<Drive, Void, IdValueVO[]> {
    private final Activity activity;
    private CustomDialog loadingDialog = null;
    /**
     * Set only by the dialog's Cancel button. doInBackground checks it before the request and
     * between items, and onCancelled uses it to avoid a second onCancel call.
     */
    private Boolean cancelByUser = false;
    private Boolean dialogDisabled = false;
    private OnCallbackInterfaceTyped<IdValueVO[]> mOnCallbackInterfaceTyped = null;
    private OnCancelInterface mOnCancelInterface = null;

    public boolean isDialogDisabled() {
        return dialogDisabled;
    }

    public void setDialogDisabled(Boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    public GoogleDriveFileListDownloader(Activity activity, OnCallbackInterfaceTyped<IdValueVO[]> onCallbackInterfaceTyped, OnCancelInterface onCancelInterface) {
        this.activity = activity;
        this.mOnCallbackInterfaceTyped = onCallbackInterfaceTyped;
        this.mOnCancelInterface = onCancelInterface;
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
                    // The caller is told here directly, without waiting for the worker thread to
                    // stop.
                    if (mOnCancelInterface != null) {
                        mOnCancelInterface.onCancel();
                    }
                }
            }, 20);

            loadingDialog.build();
            loadingDialog.show();
        }
    }

    @Override
    protected IdValueVO[] doInBackground(Drive... mGoogleDriveService) {
        List<IdValueVO> file = new ArrayList<>();

        try {
            // When the flag is already set, no request is sent and the list stays empty.
            if (!cancelByUser) {
                // A null service, or one whose files() is null, becomes a ProfessionException,
                // which yields an empty array rather than null.
                if (mGoogleDriveService == null || mGoogleDriveService[0] == null || mGoogleDriveService[0].files() == null) {
                    throw new ProfessionException("Error in getting file list from Google Drive..");
                }
                Drive.Files.List request = mGoogleDriveService[0].files().list();
                // Integer.MAX_VALUE asks for as many items per response as the service will give.
                request.setMaxResults(Integer.MAX_VALUE);
                request.setQ("(mimeType = 'application/msword' or mimeType = 'application/pdf' or mimeType = 'application/vnd.openxmlformats-officedocument.wordprocessingml.document') and trashed = false");
                FileList files = request.execute();
                if (files != null && files.getItems() != null) {
                    Iterator<File> i = files.getItems().iterator();
                    // The loop also ends early once Cancel sets cancelByUser.
                    while (i.hasNext() && !cancelByUser) {
                        File f = i.next();
                        Log.d("GoogleDriveFileList", "FileSize: " + f.getFileSize());
                        Log.d("GoogleDriveFileList", "File: " + f.getTitle() + ", ext: " + f.getFileExtension());
                        // A file is kept only if it passes both the MIME-type query above and
                        // FileHelper's check of the extension in its title.
                        if (FileHelper.isFileNameWithAllowedExtension(f.getTitle())) {
                            Log.d("GoogleDriveFileDownload", "********** mimeType: " + f.getMimeType() + ", ext: " + f.getFileExtension());
                            file.add(new IdValueVO(f.getId(), f.getTitle(), f.getFileSize()));
                        }

                    }
                }
            }
        } catch (IOException e) {
            Log.e("Drive", "Hiba a Drive letöltés közben: " + e);
            // An IOException returns null, while an unmatched query returns an empty array, so
            // callers see the two cases differently.
            return null;
        } catch (ProfessionException e) {
            Utils.showAlertDialog(activity, activity.getString(android.R.string.dialog_alert_title), e.getMessage());
        }
        // Reached after success and after a ProfessionException; in both cases the array holds
        // whatever was collected, possibly nothing.
        return file.toArray(new IdValueVO[0]);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this instead of onPostExecute once cancel() has been called, so the
        // result callback does not fire. The dialog's Cancel button has already told the caller.
        if (mOnCancelInterface != null && !cancelByUser) {
            mOnCancelInterface.onCancel();
        }
    }

    @Override
    protected void onPostExecute(IdValueVO[] file) {
        if (mOnCallbackInterfaceTyped != null) {
            mOnCallbackInterfaceTyped.onCallback(file);
        }
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();

        }
    }
}
