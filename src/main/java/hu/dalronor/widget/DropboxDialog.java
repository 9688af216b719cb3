/*
 * Lists files from a Dropbox path through CloudFileDialog. showDialog first fires a state change
 * with true. It then starts a DropboxFileListDownloader on the stored path, giving it this dialog
 * in two roles and the Activity kept by the base class.
 */
package hu.dalronor.widget;

import android.app.Activity;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import hu.dalronor.model.DropboxFileListDownloader;
import hu.dalronor.model.apivo.IdValueVO;

import java.util.ArrayList;

public class DropboxDialog extends CloudFileDialog {
	private DropboxAPI<AndroidAuthSession> mDBApi;
	private String mPath;
	
	public DropboxDialog(Activity activity, String path, DropboxAPI<AndroidAuthSession> mDBApi) {
		super(activity);
		this.mDBApi = mDBApi;
		this.mPath = path;
		
	}
	
	private ArrayList<IdValueVO> getFilesFromDropbox(String path){
		 DropboxFileListDownloader dropboxDownloader = new DropboxFileListDownloader(this.mDBApi, activity, this, this);
		 // The stored mPath is used here, not the path argument.
		 dropboxDownloader.execute(mPath);
		 return null;
	}

	@Override
	public void showDialog() {
		fireStateChanged(true);
		getFilesFromDropbox(mPath); 
	}
}
