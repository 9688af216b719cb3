/*
 * Lists CV sources as rows (Dropbox, Google Drive, Box and, when external storage is mounted, the
 * SD card). On a tap it authenticates with the chosen service if needed, then opens a file-browser
 * dialog for it. A picked cloud file is fetched by a provider-specific uploader task, whose
 * callback hands the local File to uploadCV; an SD file is read through its Uri in
 * uploadFileFormLocalFileSystem. Both paths Base64-encode the bytes into a SaveCvRequestVO
 * carrying the user's email and token from the hosting ProfessionFragmentActivity, and send it
 * through ProfJsonApiDownloader, whose outcome goes to a SaveCvDownloader. Box and Google Drive
 * logins return through onActivityResult, Dropbox through onCallback; tokens persist in the
 * "ProfessionSettings" preferences, and StateHandler flags stop a cloud dialog from opening twice.
 */
package hu.dalronor.ui.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.activities.BoxAuthentication;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import hu.dalronor.common.Constants;
import hu.dalronor.common.FileHelper;
import hu.dalronor.common.GoogleDriveHelper;
import hu.dalronor.common.StorageProvider;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.BoxFileUploader;
import hu.dalronor.model.DropboxFileUploader;
import hu.dalronor.model.FileDownloadResponse;
import hu.dalronor.model.GoogleDriveFileUploader;
import hu.dalronor.model.ProfJsonApiDownloader;
import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.model.apivo.RequestVO;
import hu.dalronor.model.apivo.SaveCvRequestVO;
import hu.dalronor.model.apivo.SaveCvResponseVO;
import hu.dalronor.util.AnalyticsManager;
import hu.dalronor.util.StateHandler;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.BoxDialog;
import hu.dalronor.widget.CvAdapter;
import hu.dalronor.widget.DropboxDialog;
import hu.dalronor.widget.FileDialog;
import hu.dalronor.widget.FileSelectedListener;
import hu.dalronor.widget.GoogleDriveDialog;
import hu.dalronor.widget.LifeCycleListener;
import hu.bririlio.profession.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Must be hosted by a ProfessionFragmentActivity, since the upload and reload paths cast
 * getActivity() to it.
 */
public class CVSelectorFragment extends ListFragment implements FragmentInterface, OnCallbackInterface {

	public StorageProvider getSelectedProvider() {
		return mSelectedProvider;
	}

	/**
	 * Set when one of the three cloud rows is tapped and read by onCallback; the SD row never sets
	 * it, so it keeps the last cloud provider chosen.
	 */
	private StorageProvider mSelectedProvider;
	/**
	 * Shared downloader with no file attached, used for SD uploads, so its refresh re-reads the
	 * last picked SD file instead of a cloud file.
	 */
	private SaveCvDownloader mSaveCvDownloader = new SaveCvDownloader();

	/**
	 * Evaluated once when the fragment object is built, so mounting or unmounting storage later
	 * changes neither the row list nor the SD branch.
	 */
	private boolean isSDPresent = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);

	private BoxSynchronous mBoxNetApi;

	private Drive mGoogleDriveService;

	private CvAdapter adapter;

	private String mTitle;

	public static CVSelectorFragment newInstance() {
		return new CVSelectorFragment();
	}

	@Override
	public void onStart() {
		AnalyticsManager.getInstance(getActivity()).track(
				AnalyticsManager.EGYEB_SCREENEK);
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTitle = getResources().getString(R.string.title_cv);
		getActivity().setTitle(mTitle);

		View root = inflater.inflate(R.layout.cv_selector_fragment, null);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order of these drawables fixes the positions that onListItemClick switches on: 0
		// Dropbox, 1 Google Drive, 2 Box, 3 SD card; reordering them without the switch would open
		// the wrong provider.
		ArrayList<Integer> buttons = new ArrayList<Integer>();
		buttons.add(R.drawable.ic_logo_dropbox);
		buttons.add(R.drawable.ic_logo_googledrive);
		buttons.add(R.drawable.ic_logo_box);
		if (isSDPresent) {
			buttons.add(R.drawable.ic_external_storage);
		}

		adapter = new CvAdapter(getActivity(), buttons);

		setListAdapter(adapter);
	}

	/**
	 * Request code for the Google account chooser; onActivityResult matches it to build the Drive
	 * service from the chosen account.
	 */
	public static final int GOOGLEDRIVE_AUTH_RESULT_CODE = 104;

	private static final int BOXNET_TOKEN_RESULT_CODE = 102;

	public static final int GOOGLEDRIVE_FILES_RESULT_CODE = 104;

	private static final int PICKFILE_RESULT_CODE = 103;

	private String mFileName;

	private Uri mfilePathUri;

	private DropboxAPI<AndroidAuthSession> mDBApi;

	private GoogleAccountCredential mGoogleAccountCredential;

	/**
	 * 2 * 1024 * 1024l is 2,097,152 bytes; the long literal makes the product a long before it is
	 * boxed. Only the SD card path checks it.
	 */
	public static final Long MAX_FILE_SIZE = 2 * 1024 * 1024l;
	
	

	/**
	 * Returns true only when a Dropbox session exists and reports a successful login. It then
	 * finishes the login and saves the token pair so getDropboxSession can reuse it; any exception
	 * is logged and gives false.
	 */
	public boolean isDropboxAuthenticationSuccessful() {
		boolean output = false;
		try {
			if (mDBApi != null
					&& mDBApi.getSession().authenticationSuccessful()) {
				mDBApi.getSession().finishAuthentication();

				AccessTokenPair tokens = mDBApi.getSession()
						.getAccessTokenPair();
				storeKeys(tokens.key, tokens.secret);

				output = true;
			}
		} catch (Exception e) {
			Log.d("Dropbox integration", e.getMessage(), e);
		}

		return output;
	}

	/**
	 * Keeps the Dropbox access token pair in the shared preferences, so the
	 * session can be restored without authenticating again.
	 */
	private void storeKeys(String key, String secret) {
		// Save the access key for later

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"ProfessionSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ACCESS_KEY", key);
		edit.putString("ACCESS_SECRET", secret);
		edit.commit();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Positions follow the row order built in onActivityCreated; position 3 exists only when
		// external storage was mounted.
		switch (position) {
		case 0:
			// Dropbox

			try {

				mSelectedProvider = StorageProvider.DROPBOX;

				// Reuses a stored token pair when both halves are saved, otherwise the session
				// starts without one.
				AndroidAuthSession session = getDropboxSession();

				mDBApi = new DropboxAPI<AndroidAuthSession>(session);

				if (!mDBApi.getSession().authenticationSuccessful()) {
					// Opens the Dropbox login; the browser is not shown here, and the flow resumes
					// in onCallback, which finishes the login and calls processDropbox.
					mDBApi.getSession().startAuthentication(getActivity());
				} else {
					processDropbox();
				}

			} catch (Exception e) {
				Log.d("Dropbox integration", e.getMessage(), e);
				Utils.showAlertDialog(
						getActivity(),
						getString(R.string.dialog_title_warning),
						getString(R.string.no_app_available_for_intent));
			}

			break;
		case 1:
			// Google Drive
			mSelectedProvider = StorageProvider.GOOGLEDRIVE;

			// On the first tap the service is still null, so the account chooser is launched;
			// because the result arrives asynchronously, the check below still sees null and the
			// file dialog opens only on a later tap or through onCallback.
			if (mGoogleDriveService == null) {

				try {
					mGoogleAccountCredential = GoogleAccountCredential
							.usingOAuth2(getActivity().getApplicationContext(),
									DriveScopes.DRIVE);

					// Started on the activity rather than the fragment, so the result reaches the
					// activity with this request code unchanged.
					getActivity().startActivityForResult(
							mGoogleAccountCredential.newChooseAccountIntent(),
							GOOGLEDRIVE_AUTH_RESULT_CODE);

				} catch (Exception e) {
					mGoogleDriveService = null;
					Log.d("GoogleDrive integration", e.getMessage(), e);
					Utils.showAlertDialog(
							getActivity(),
							getString(R.string.dialog_title_warning),
							getString(R.string.no_app_available_for_intent));
				}

			}
			if (mGoogleDriveService != null) {
				processGoogleDrive();
			}
			break;
		case 2:
			// BoxNet

			try {
				mSelectedProvider = StorageProvider.BOXNET;

				mBoxNetApi = BoxSynchronous
						.getInstance("YOUR_BOX_API_KEY");
				// A saved token means a previous Box login; null sends the user to
				// BoxAuthentication, whose token storeBoxNetKeys saves under this same key so
				// later taps skip the login.
				String AUTH_TOKEN = getActivity().getSharedPreferences(
						"ProfessionSettings", Context.MODE_PRIVATE).getString(
						"AUTH_TOKEN", null);

				if (AUTH_TOKEN == null) {
					Intent intent = new Intent(getActivity(),
							BoxAuthentication.class);
					intent.putExtra("API_KEY", "YOUR_BOX_API_KEY");
					getActivity().startActivityForResult(intent,
							BOXNET_TOKEN_RESULT_CODE);
				} else {
					processBoxNet();
				}
			}

			catch (Exception e) {
				Log.d("Box integration", e.getMessage(), e);
				Utils.showAlertDialog(
						getActivity(),
						getString(R.string.dialog_title_warning),
						getString(R.string.no_app_available_for_intent));
			}
			break;
		case 3:
			// SD Card
			if (isSDPresent) {
				processSD();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The Box branch ignores resultCode and proceeds whenever data is present. The Drive
		// branch builds the service only when the result is OK and an account name came back;
		// otherwise the service stays null and nothing is shown.
		switch (requestCode) {

		case BOXNET_TOKEN_RESULT_CODE:
			if (data != null) {
				storeBoxNetKeys(data);

				processBoxNet();
			}

			break;
		case GOOGLEDRIVE_AUTH_RESULT_CODE:
			if ((resultCode == Activity.RESULT_OK)) {
				if (data != null) {
					if (data.getExtras() != null) {
						String accountName = data
								.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
						if (accountName != null) {
							GoogleAccountCredential credential = GoogleAccountCredential
									.usingOAuth2(getActivity(),
											DriveScopes.DRIVE);
							credential.setSelectedAccountName(accountName);

							// Only builds the service; the Drive file dialog is opened by
							// onCallback or by the next tap on the Drive row.
							mGoogleDriveService = GoogleDriveHelper
									.getDriveService(credential);

						}
					}
				}
			}
			break;

		}
	}

	private void storeBoxNetKeys(Intent data) {
		// Save the access key for later

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"ProfessionSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("AUTH_TOKEN", data.getStringExtra("AUTH_TOKEN"));

		edit.commit();

	}

	/**
	 * Reads from mfilePathUri and mFileName, which the SD dialog's listener sets just before
	 * calling here. Any failure to open or read the content shows the read error and returns
	 * before a request is built.
	 */
	private void uploadFileFormLocalFileSystem() {
		String fileData;

		try {
			InputStream is = getActivity().getContentResolver()
					.openInputStream(mfilePathUri);

			fileData = Base64.encodeToString(
					FileHelper.getBytesFromStream(is), Base64.DEFAULT);

		} catch (Exception e) {
			Utils.showAlertDialog(getActivity(),
					getString(R.string.profile_read_file_error), "", null);
			return;
		}

		ProfJsonApiDownloader<SaveCvResponseVO> dld = new ProfJsonApiDownloader<SaveCvResponseVO>(
				getActivity(), mSaveCvDownloader);

		SaveCvRequestVO.Cv cv = new SaveCvRequestVO.Cv();
		cv.setFilename(mFileName);
		cv.setContent(fileData);

		SaveCvRequestVO saveCvRequestVO = new SaveCvRequestVO(
				((ProfessionFragmentActivity) getActivity()).getUserEmail(),
				((ProfessionFragmentActivity) getActivity()).getUserToken(), cv);

		// The save response goes to the shared mSaveCvDownloader, whose retry path calls this
		// method again.
		dld.execute(new RequestVO[] { saveCvRequestVO });

	}

	/**
	 * Builds a Dropbox session from the app key pair plus, when both ACCESS_KEY and ACCESS_SECRET
	 * are stored, the saved access token; if either one is missing the session has no token and
	 * the login runs again.
	 */
	private AndroidAuthSession getDropboxSession() {
		// Initiate the Dropbox services objects
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY",
				"YOUR_DROPBOX_APP_SECRET");

		String[] storedKeys = null;
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"ProfessionSettings", Context.MODE_PRIVATE);
		String key = prefs.getString("ACCESS_KEY", null);
		String secret = prefs.getString("ACCESS_SECRET", null);

		if (key != null && secret != null) {
			storedKeys = new String[2];
			storedKeys[0] = key;
			storedKeys[1] = secret;
		} else {
			storedKeys = null;
		}

		AndroidAuthSession output;
		if (storedKeys != null) {
			AccessTokenPair accessToken = new AccessTokenPair(storedKeys[0],
					storedKeys[1]);
			output = new AndroidAuthSession(appKeyPair,
					Constants.DROPBOX_ACCESS_TYPE, accessToken);
			output.setAccessTokenPair(accessToken);
		} else {
			output = new AndroidAuthSession(appKeyPair,
					Constants.DROPBOX_ACCESS_TYPE);
		}

		return output;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Nothing is released when the fragment is left.
	 */
	@Override
	public void leave() {

	}

	/**
	 * The file name is captured from the selection's value before the task runs, so the async
	 * callback can pass it to uploadCV. On failure the response's error text is shown; an
	 * exception while starting the task is only printed.
	 */
	private void uploadFromGoogleDrive(final IdValueVO vo, Drive service) {
		try {
			final String fileName = vo.getValue();

			final GoogleDriveFileUploader uploder = new GoogleDriveFileUploader(
					service, getActivity(),
					new OnCallbackInterfaceTyped<FileDownloadResponse>() {

						public void onCallback(FileDownloadResponse response) {
							if (response.isSuccess()) {

								uploadCV(response.getFile(), fileName);
							} else {
								showErrorMsg(response.getErrorMsg());

							}
						}

					});

			uploder.execute(vo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the Drive upload, using the Dropbox API object from the last tap on the Dropbox
	 * row.
	 */
	private void uploadFromDropbox(final IdValueVO vo) {
		try {

			final String fileName = vo.getValue();

			DropboxFileUploader uploder = new DropboxFileUploader(mDBApi,
					getActivity(),
					new OnCallbackInterfaceTyped<FileDownloadResponse>() {

						public void onCallback(FileDownloadResponse response) {
							if (response.isSuccess()) {

								uploadCV(response.getFile(), fileName);
							} else {
								showErrorMsg(response.getErrorMsg());

							}
						}

					});

			uploder.execute(vo);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as the Drive upload, using the Box API set up when the Box row was tapped.
	 */
	private void uploadFromBoxNet(final IdValueVO vo) {
		try {
			final String fileName = vo.getValue();

			BoxFileUploader uploader = new BoxFileUploader(mBoxNetApi,
					getActivity(),
					new OnCallbackInterfaceTyped<FileDownloadResponse>() {

						public void onCallback(FileDownloadResponse response) {
							if (response.isSuccess()) {

								uploadCV(response.getFile(), fileName);
							} else {
								showErrorMsg(response.getErrorMsg());

							}
						}

					});

			uploader.execute(new IdValueVO[] { vo });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null file shows the invalid file alert. A read error shows a dialog and nothing is sent,
	 * and no size limit is applied on this path.
	 */
	private void uploadCV(File file, String targetFileName) {

		try {
			if (file != null) {
				InputStream iStream = new FileInputStream(file);

				String fileData = Base64.encodeToString(
						FileHelper.getBytesFromStream(iStream), Base64.DEFAULT);

				// A new downloader per cloud upload carries this file and name, so a retry from
				// refresh resends exactly this file.
				ProfJsonApiDownloader<SaveCvResponseVO> dld = new ProfJsonApiDownloader<SaveCvResponseVO>(
						getActivity(), new SaveCvDownloader(file, targetFileName));

				SaveCvRequestVO.Cv cv = new SaveCvRequestVO.Cv();
				cv.setFilename(targetFileName);
				cv.setContent(fileData);

				SaveCvRequestVO saveCvRequestVO = new SaveCvRequestVO(
						((ProfessionFragmentActivity) getActivity())
								.getUserEmail(),
						((ProfessionFragmentActivity) getActivity())
								.getUserToken(), cv);

				dld.execute(new RequestVO[] { saveCvRequestVO });

			} else {
				Utils.showAlertDialog(
						getActivity(),
						getString(R.string.profile_attachment_cv_error),
						getString(R.string.profile_invalid_file));
			}

		} catch (FileNotFoundException e) {
			Log.d("UploadCV", "Error: " + e.getMessage(), e);
			Utils.showAlertDialog(getActivity(),
					getString(R.string.profile_read_file_error), "", null);
		} catch (IOException e) {
			Log.d("UploadCV", "Error: " + e.getMessage(), e);
			Utils.showAlertDialog(getActivity(),
					getString(R.string.profile_read_file_error), "", null);
		}
	}

	/**
	 * The StateHandler flag blocks a second Box dialog while one is open: the dialog's start
	 * listener sets it and its stop listener clears it.
	 */
	private void processBoxNet() {
		if (!StateHandler.isBoxNetDownloadProcessiing()) {

			final BoxDialog fileDialog = new BoxDialog(0l, getActivity(),
					mBoxNetApi);

			fileDialog
					.addFileListener(new FileSelectedListener<IdValueVO>() {
						public void fileSelected(IdValueVO file) {
							fileDialog.hideDialog();
							Log.d(getClass().getName(),
									"selected file " + file);

							uploadFromBoxNet(file);
						}
					});
			fileDialog.addLifeCycleListener(new LifeCycleListener() {

				@Override
				public void stop() {
					StateHandler.setBoxNetDownloadProcessiing(false);
				}

				@Override
				public void start() {
					StateHandler.setBoxNetDownloadProcessiing(true);
				}

			});

			fileDialog.showDialog();
		}
	}

	/**
	 * Uses the Drive service built in onActivityResult; the StateHandler flag is set and cleared
	 * by the dialog's lifecycle listeners, as for Box.
	 */
	private void processGoogleDrive() {
		if (!StateHandler.isGoogleDriveDownloadProcessiing()) {
			final GoogleDriveDialog fileDialog = new GoogleDriveDialog(
					getActivity(), mGoogleDriveService);

			fileDialog
					.addFileListener(new FileSelectedListener<IdValueVO>() {
						public void fileSelected(IdValueVO file) {
							fileDialog.hideDialog();
							Log.d(getClass().getName(),
									"selected file " + file);

							// The reported file size and the heap limit are only logged here; the
							// chosen file is uploaded whatever its size.
							Long fileSize = (Long) file.getExtra();
							Log.d(getClass().getName(), "selected file size"
									+ fileSize);
							
							
							
							Runtime rt = Runtime.getRuntime();
							
							Long memSize = rt.maxMemory();
							
							
							Log.d(getClass().getName(), "Available memory"
									+ memSize);
							uploadFromGoogleDrive(file, mGoogleDriveService);
						}
					});

			fileDialog.addLifeCycleListener(new LifeCycleListener() {
				@Override
				public void stop() {
					StateHandler.setGoogleDriveDownloadProcessiing(false);
				}

				@Override
				public void start() {
					StateHandler.setGoogleDriveDownloadProcessiing(true);
				}
			});
			fileDialog.showDialog();
		}
	}

	/**
	 * Opens the Dropbox browser at the root path "/", guarded by its own StateHandler flag set and
	 * cleared by the dialog's lifecycle listeners.
	 */
	private void processDropbox() {
		if (!StateHandler.isDropBoxDownloadProcessiong()) {
			final DropboxDialog fileDialog = new DropboxDialog(getActivity(),
					"/", mDBApi);

			fileDialog
					.addFileListener(new FileSelectedListener<IdValueVO>() {

						public void fileSelected(IdValueVO file) {
							fileDialog.hideDialog();
							Log.d(getClass().getName(),
									"selected file " + file);

							uploadFromDropbox(file);
						}
					});

			fileDialog.addLifeCycleListener(new LifeCycleListener() {
				@Override
				public void stop() {
					StateHandler.setDropBoxDownloadProcessiong(false);
				}

				@Override
				public void start() {
					StateHandler.setDropBoxDownloadProcessiong(true);

				}
			});

			fileDialog.showDialog();
		}
	}

	/**
	 * Opens a local file browser rooted at the external storage directory; unlike the cloud
	 * dialogs it has no StateHandler guard.
	 */
	private void processSD() {
		File extdir = Environment.getExternalStorageDirectory();
		File mPath = new File(extdir.getAbsolutePath());

		FileDialog fileDialog = new FileDialog(getActivity(), mPath,
				new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// Lists only readable entries that are either directories, so the user can
						// still navigate, or files whose names have an allowed extension.
						File sel = new File(dir, filename);
						return sel.canRead()
								&& (FileHelper
										.isFileNameWithAllowedExtension(filename) || sel
										.isDirectory());
					}
				});

		fileDialog.addFileListener(new FileSelectedListener<File>() {
			public void fileSelected(File file) {
				Log.d(getClass().getName(), "selected file " + file.toString());

				// These two fields must be set before uploadFileFormLocalFileSystem runs, since
				// that method and the shared downloader's refresh both read them.
				mfilePathUri = Uri.fromFile(file);
				mFileName = file.getName();
				// Autoboxed from a primitive, so it is never null. For example, 1,500,000 bytes is
				// within 2,097,152 and uploads, while 3,000,000 bytes shows the size warning.
				Long fileSize = file.length();

				if (fileSize != null && fileSize <= MAX_FILE_SIZE) {
					uploadFileFormLocalFileSystem();
				} else {
					Utils.showAlertDialog(
							getActivity(),
							getActivity().getString(
									R.string.dialog_title_warning),
							getActivity().getString(
									R.string.profile_invalid_file_size),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
								}
							});
				}
			}
		});

		fileDialog.showDialog();
	}

	/**
	 * Receives the result of a CV save request and offers a retry by passing itself to the
	 * activity's askReload.
	 */
	private class SaveCvDownloader implements
			ProfJsonApiDownloaderInterface<SaveCvResponseVO> {

		/** The cloud file and its name, for an upload through uploadCV; null for the SD card. */
		private File mFile;
		private String mTargetFileName;

		SaveCvDownloader() {
		}

		SaveCvDownloader(File file, String targetFileName) {
			mFile = file;
			mTargetFileName = targetFileName;
		}

		/**
		 * A success is only logged. A failed result shows its message in an alert through
		 * Utils.addErrorText; a null response or null result is treated as a failed request and
		 * handed to askReload.
		 */
		@Override
		public void downloadOk(SaveCvResponseVO responseVO) {
			Log.d("profession", "downloadOk");

			if (responseVO != null && responseVO.result != null) {
				if (responseVO.result.isSucces()) {
					Log.d("profession", "saveCvOk");
				} else {
					Log.d("profession", "saveCvError result found!");

					StringBuffer errors = new StringBuffer();
					Utils.addErrorText(errors, responseVO.result.message);

					Utils.showAlertDialog(
							getActivity(),
							getString(R.string.profile_attachment_cv_error),
							errors.toString());
				}

			} else {
				Log.d("profession", "saveCvError");

				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}

		}

		@Override
		public void downloadCancel(Boolean fromUser) {
			Log.d("profession", "downloadCancel");

			if (!fromUser) {
				((ProfessionFragmentActivity) getActivity()).askReload(this);
			}

		}

		/**
		 * Retry resends the cloud file this downloader was made for, or else re-reads mfilePathUri
		 * and mFileName, the file last picked from the SD card.
		 */
		@Override
		public void refresh() {
			if (mFile != null) {
				uploadCV(mFile, mTargetFileName);
			} else {
				uploadFileFormLocalFileSystem();
			}
		}

		@Override
		public Class<SaveCvResponseVO> getClazz() {
			return SaveCvResponseVO.class;
		}

	}

	/**
	 * Resumes a login for the provider last tapped: for Dropbox it finishes the login and opens
	 * the browser only if the session succeeded; for Drive it opens the dialog once the service
	 * exists. Box, or no provider chosen yet, does nothing here.
	 */
	@Override
	public void onCallback() {
		StorageProvider authProvider = getSelectedProvider();
		if (authProvider != null) {

			switch (authProvider) {
			case DROPBOX: {
				if (isDropboxAuthenticationSuccessful()) {
					processDropbox();
				}
			}
				break;
			case GOOGLEDRIVE: {
				if (mGoogleDriveService != null) {
					processGoogleDrive();
				}
			}
			}
		}
	}

	/**
	 * Shared by the three uploader callbacks to show a failed download's message under the CV
	 * attachment error title.
	 */
	private void showErrorMsg(String msg) {
		Utils.showAlertDialog(getActivity(),
				getString(R.string.profile_attachment_cv_error), msg);
	}

}
