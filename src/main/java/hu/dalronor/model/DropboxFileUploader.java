/*
 * AsyncTask that fetches one Dropbox file into a local temp file behind a blocking loading dialog.
 * It then passes a FileDownloadResponse to the callback on the UI thread. The Dropbox path is read
 * from the IdValueVO id, as DropboxFileListDownloader fills it, and the temp file name starts with
 * the Dropbox prefix from Constants. Any exception is reported as success false with its message,
 * so the callback gets a response unless the task is cancelled.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import hu.dalronor.common.Constants;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads the Dropbox file whose path is the id of the first IdValueVO into a new temp file,
 * reported as a FileDownloadResponse.
 */
public class DropboxFileUploader extends AsyncTask<IdValueVO, Void, FileDownloadResponse> {

	private CustomDialog loadingDialog = null;
	private OnCallbackInterfaceTyped<FileDownloadResponse> mOnCallbackInterface = null;

	private final DropboxAPI<AndroidAuthSession> mDBApi;
	private final Activity activity;

	public DropboxFileUploader(DropboxAPI<AndroidAuthSession> dbApi, Activity activity, OnCallbackInterfaceTyped<FileDownloadResponse> onCallbackInterface) {
		this.activity = activity;
		this.mDBApi = dbApi;
		this.mOnCallbackInterface = onCallbackInterface;
	}

	@Override
	protected void onPreExecute() {
		loadingDialog = new CustomDialog(activity);
		loadingDialog.setLoading(R.string.dialog_loading_info, true);
		loadingDialog.setCancelable(false);
		loadingDialog.addButton(activity.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				// After cancel(true) onPostExecute is not called, so the callback hears nothing of
				// a cancelled download.
				cancel(true);
			}
		}, 20);
		loadingDialog.build();
		loadingDialog.show();
	}

	@Override
	protected FileDownloadResponse doInBackground(IdValueVO... file) {
		FileDownloadResponse response = new FileDownloadResponse();
		try {
			// Uses an empty suffix and the default temp directory; the file stays after the task
			// unless whoever receives it deletes it.
			File tempFile = File.createTempFile(Constants.cvTempFilePrefixDropbox, "");
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
			try {
				mDBApi.getFile(file[0].getId(), null, out, null);
			} finally {
				// Closed in finally, so the file handle is released even when getFile throws; the
				// partly written temp file is left in that case.
				out.close();
			}
			response.setSuccess(true);
			response.setFile(tempFile);
		} catch (Exception e) {
			e.printStackTrace();
			response.setSuccess(false);
			response.setErrorMsg(e.getLocalizedMessage());
		}
		return response;
	}

	@Override
	protected void onPostExecute(FileDownloadResponse response) {
		if (mOnCallbackInterface != null) {
			mOnCallbackInterface.onCallback(response);
		}
		if (loadingDialog != null) {
			loadingDialog.hide();
			loadingDialog.dismiss();
		}
	}
}
