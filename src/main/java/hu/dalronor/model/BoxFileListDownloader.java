/*
 * Collects, on a background thread, every file with an allowed extension under a Box folder and
 * all its subfolders, and hands the list to a callback on the UI thread. onPreExecute shows a
 * cancellable loading dialog unless it is disabled. doInBackground walks the folder tree through
 * getFilesFromBoxNet, and onPostExecute delivers the array and closes the dialog. The cancelByUser
 * flag, set by the dialog's button, is checked throughout the walk so a cancelled run stops early.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;

import hu.dalronor.common.FileHelper;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.ui.fragments.OnCancelInterface;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class BoxFileListDownloader extends AsyncTask<Long, Void, IdValueVO[]> {

    private CustomDialog loadingDialog = null;
    /**
     * Set on the UI thread by the cancel button and read by the background walk between requests
     * and items.
     */
    private Boolean cancelByUser = false;
    private Boolean dialogDisabled = false;

    private OnCallbackInterfaceTyped<IdValueVO[]> mOnCallbackInterfaceTyped = null;
    private OnCancelInterface mOnCancelInterface = null;

    private final BoxSynchronous mBOXNETApi;
    private final Activity activity;

    public BoxFileListDownloader(BoxSynchronous boxnetApi, final Activity activity, OnCallbackInterfaceTyped<IdValueVO[]> onCallbackInterfaceTyped, OnCancelInterface onCancelInterface) {
        this.activity = activity;
        this.mOnCallbackInterfaceTyped = onCallbackInterfaceTyped;
        this.mBOXNETApi = boxnetApi;
        this.mOnCancelInterface = onCancelInterface;
    }

    public boolean isDialogDisabled() {
        return dialogDisabled;
    }

    /**
     * Takes effect only if called before execute(), since onPreExecute and onPostExecute read it.
     */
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
                    // cancel(true) may also interrupt the background thread; the walk checks
                    // cancelByUser separately so it stops between items.
                    cancel(true);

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
    protected IdValueVO[] doInBackground(Long... pathId) {
        // start getting files
        ArrayList<IdValueVO> files = getFilesFromBoxNet(pathId[0]);
        // Only the first folder id is used, so execute() needs at least one argument; an empty
        // list gives an empty array.
        return files.toArray(new IdValueVO[0]);
    }

    @Override
    protected void onCancelled() {

        // AsyncTask runs onCancelled on the UI thread instead of onPostExecute once cancel() has
        // been called, so the result callback is not invoked then.
        if (mOnCancelInterface != null) {
            mOnCancelInterface.onCancel();
        }
    }

    @Override
    protected void onPostExecute(IdValueVO[] result) {
        if (mOnCallbackInterfaceTyped != null) {
            mOnCallbackInterfaceTyped.onCallback(result);
        }
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    /**
     * Gets the files from box net.
     *
     * @param folderId the folder id
     * @return the files from box net
     */
    private ArrayList<IdValueVO> getFilesFromBoxNet(long folderId) {

        // The token is read again on every recursive call; if none is stored, null is passed to
        // the API.
        SharedPreferences settings = activity.getSharedPreferences("ProfessionSettings", Context.MODE_PRIVATE);
        String authToken = settings.getString("AUTH_TOKEN", null);

        ArrayList<IdValueVO> fileNames = new ArrayList<IdValueVO>();

        try {
            if (!cancelByUser) {
                // Requests the tree with the onelevel option; subfolders are then walked by the
                // recursive calls below.
                final BoxFolder folder = mBOXNETApi.getAccountTree(authToken, folderId, new String[]{"onelevel"}).getFolder();

                if (folder != null && !cancelByUser) {

                    if (folder.getFilesInFolder() != null && !folder.getFilesInFolder().isEmpty()) {
                        Iterator<? extends BoxFile> fileIterator = folder.getFilesInFolder().iterator();
                        while (fileIterator.hasNext() && !cancelByUser) {
                            BoxFile file = fileIterator.next();
                            if (FileHelper.isFileNameWithAllowedExtension(file.getFileName())) {
                                // The numeric id is stored as a string, together with the file
                                // name and size.
                                fileNames.add(new IdValueVO(Long.toString(file.getId()), file.getFileName(), file.getSize()));
                            }
                        }
                    }

                    Iterator<? extends BoxFolder> folderIterator = folder.getFoldersInFolder().iterator();
                    while (folderIterator.hasNext() && !cancelByUser) {
                        BoxFolder folderInFolder = folderIterator.next();
                        // Depth-first: a folder's own files come before those of its subfolders.
                        // Example: a root holding a.pdf and folder B with b.doc, both passing the
                        // extension check, yields [a.pdf, b.doc].
                        fileNames.addAll(getFilesFromBoxNet(folderInFolder.getId()));
                    }
                }
            }


        } catch (IOException e) {
            // An I/O error is only logged; the files gathered so far in this call are still
            // returned, so one failing subfolder leaves the rest of the list in place.
            Log.e("BoxFileListDownloader", "Error downloading files...", e);
        }

        return fileNames;
    }
}
