/*
 * AsyncTask that walks a Dropbox folder tree on a worker thread behind a blocking loading dialog.
 * It hands the files it collected to an OnCallbackInterfaceTyped on the UI thread. Each folder is
 * listed with one metadata call before its subfolders are walked depth-first. The cancel button
 * sets cancelByUser, which getFilesFromDropbox checks before each listing and between subfolders,
 * so a walk stops at the next folder.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import hu.dalronor.common.FileHelper;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.ui.fragments.OnCancelInterface;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;

/**
 * Lists, recursively, every file with an allowed extension under the Dropbox path passed first to
 * execute(), as IdValueVO(path, name, Long size). A failed folder adds nothing.
 */
public class DropboxFileListDownloader extends AsyncTask<String, Void, IdValueVO[]> {

	private CustomDialog loadingDialog = null;
	/**
	 * Written on the UI thread and read by the worker between Dropbox calls; it is what ends the
	 * recursion early.
	 */
	private Boolean cancelByUser = false;

	private OnCallbackInterfaceTyped<IdValueVO[]> mOnCallbackInterfaceTyped = null;
	private OnCancelInterface mOnCancelInterface = null;

	private final DropboxAPI<AndroidAuthSession> mDBApi;
	private final Activity activity;

	public DropboxFileListDownloader(DropboxAPI<AndroidAuthSession> dbApi, final Activity activity, OnCallbackInterfaceTyped<IdValueVO[]> onCallbackInterfaceTyped, OnCancelInterface onCancelInterface) {
		this.activity = activity;
		this.mDBApi = dbApi;
		this.mOnCallbackInterfaceTyped = onCallbackInterfaceTyped;
		this.mOnCancelInterface = onCancelInterface;
	}

	@Override
	protected void onPreExecute() {
		loadingDialog = new CustomDialog(activity);
		loadingDialog.setLoading(R.string.dialog_loading_info, true);
		loadingDialog.setCancelable(false);
		loadingDialog.addButton(activity.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelByUser = true;
				loadingDialog.dismiss();
				cancel(true);
				if (mOnCancelInterface != null) {
					mOnCancelInterface.onCancel();
				}
			}
		}, 20);
		loadingDialog.build();
		loadingDialog.show();
	}

	@Override
	protected IdValueVO[] doInBackground(String... path) {
		// Only the first path is used; the result is never null, and is an empty array when
		// nothing matches.
		return getFilesFromDropbox(path[0]).toArray(new IdValueVO[0]);
	}

	@Override
	protected void onCancelled() {
		if (mOnCancelInterface != null) {
			mOnCancelInterface.onCancel();
		}
	}

	@Override
	protected void onPostExecute(IdValueVO[] result) {
		if (mOnCallbackInterfaceTyped != null) {
			mOnCallbackInterfaceTyped.onCallback(result);
		}
		if (loadingDialog != null) {
			loadingDialog.hide();
			loadingDialog.dismiss();
		}
	}

	/**
	 * A folder's own files come before those of its subfolders.
	 */
	private ArrayList<IdValueVO> getFilesFromDropbox(String path) {
		ArrayList<IdValueVO> files = new ArrayList<IdValueVO>();
		ArrayList<String> folders = new ArrayList<String>();
		try {
			if (!cancelByUser) {
				// list is true, so the folder's direct children come back in contents; the
				// recursion below covers deeper levels.
				Entry folder = mDBApi.metadata(path, 0, null, true, null);
				if (folder.contents != null) {
					for (Entry entry : folder.contents) {
						// Folders are only remembered here and listed after all of this folder's
						// files, which gives the stated order.
						if (entry.isDir) {
							folders.add(entry.path);
						} else if (FileHelper.isFileNameWithAllowedExtension(entry.fileName())) {
							// Example: /CV/a.pdf of 2048 bytes gives IdValueVO("/CV/a.pdf",
							// "a.pdf", 2048).
							files.add(new IdValueVO(entry.path, entry.fileName(), Long.valueOf(entry.bytes)));
						}
					}
				}
			}
		} catch (DropboxException e) {
			// Only the metadata call throws, so a failed folder leaves both lists empty and the
			// walk goes on with its siblings.
			Log.e("DropboxFileListDownloader", "Error listing " + path, e);
		}
		// Checked on every step, so a cancel stops before the next subfolder is listed.
		for (int i = 0; i < folders.size() && !cancelByUser; i++) {
			files.addAll(getFilesFromDropbox(folders.get(i)));
		}
		return files;
	}
}
