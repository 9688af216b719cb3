/*
 * Lists a Box folder for the cloud file picker. showDialog reports start to lifecycle listeners,
 * then runs a BoxFileListDownloader on the stored folder id, passing it this object, which
 * implements the callback and cancel interfaces that build the picker or report stop.
 */
package hu.dalronor.widget;

import android.app.Activity;

import com.box.androidlib.BoxSynchronous;

import hu.dalronor.model.BoxFileListDownloader;
import hu.dalronor.model.apivo.IdValueVO;

import java.util.ArrayList;

public class BoxDialog extends CloudFileDialog {
	private BoxSynchronous mBOXNETApi;
	private Long mPathId;

	public BoxDialog(Long pathId, Activity activity, BoxSynchronous BOXNETApi) {
		super(activity);
		this.mBOXNETApi = BOXNETApi;
		this.mPathId = pathId;
	}

	private ArrayList<IdValueVO> getFilesFromBox(Long pathId) {
		BoxFileListDownloader mBoxDownloader = new BoxFileListDownloader(
				mBOXNETApi, activity, this, this);
		mBoxDownloader.execute(mPathId);
		return null;
	}

	@Override
	public void showDialog() {
		fireStateChanged(true);
		getFilesFromBox(mPathId);
	}

}
