/*
 * Cloud file dialog for Google Drive. showDialog reports a state change with true, then starts a
 * GoogleDriveFileListDownloader on the Drive service given to the constructor, passing the
 * activity and this dialog twice.
 */
package hu.dalronor.widget;

import android.app.Activity;

import com.google.api.services.drive.Drive;

import hu.dalronor.model.GoogleDriveFileListDownloader;
import hu.dalronor.model.apivo.IdValueVO;

public class GoogleDriveDialog extends CloudFileDialog {

	private Drive mGoogleDriveService;

	public GoogleDriveDialog(Activity activity, Drive googleDriveService) {
		super(activity);
		this.mGoogleDriveService = googleDriveService;
	}

	private IdValueVO[] getFilesFromGoogleDrive() {
		GoogleDriveFileListDownloader googleDriveDownload = new GoogleDriveFileListDownloader(activity, this, this);
		googleDriveDownload.execute(mGoogleDriveService);
		return null;
	}

	@Override
	public void showDialog() {
		fireStateChanged(true);

		getFilesFromGoogleDrive();
	}
}
