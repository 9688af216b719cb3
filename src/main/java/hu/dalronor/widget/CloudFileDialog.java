/*
 * Base for pickers that list files from a cloud source and let the user choose one. A subclass's
 * showDialog starts the fetch, and the result arrives through onCallback, which stores the files
 * and builds a single-choice dialog of id and name rows. Confirming a file whose size, held as a
 * Long in its extra, is within the CV size limit fires stop to lifecycle listeners and then passes
 * the file to file listeners. An oversized or sizeless file raises a warning instead. Cancel, or
 * OK on an empty list, dismisses the dialog and fires stop.
 */
package hu.dalronor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import hu.dalronor.model.apivo.IdValueVO;
import hu.dalronor.ui.fragments.CVSelectorFragment;
import hu.dalronor.ui.fragments.OnCallbackInterfaceTyped;
import hu.dalronor.ui.fragments.OnCancelInterface;
import hu.dalronor.util.Utils;
import hu.dalronor.widget.ListenerList.FireHandler;
import hu.bririlio.profession.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CloudFileDialog implements
		OnCallbackInterfaceTyped<IdValueVO[]>, OnCancelInterface {

	protected final Activity activity;
	/**
	 * Must be set, through setFiles or onCallback, before createFileDialog iterates it.
	 */
	private List<IdValueVO> files;
	private ListenerList<FileSelectedListener<IdValueVO>> fileListenerList = new ListenerList<FileSelectedListener<IdValueVO>>();
	private ListenerList<LifeCycleListener> lifecycleListenerList = new ListenerList<LifeCycleListener>();
	/**
	 * Package-visible so the button handlers can dismiss it; stays null until createFileDialog
	 * runs, which hideDialog checks.
	 */
	CustomDialog dialog;

	public CloudFileDialog(Activity activity) {
		super();
		this.activity = activity;
	}

	public List<IdValueVO> getFiles() {
		return this.files;
	}

	public void setFiles(List<IdValueVO> files) {
		this.files = files;
	}

	public Dialog createFileDialog() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Iterator<IdValueVO> i = files.iterator();
		IdValueVO file;
		while (i.hasNext()) {
			file = i.next();
			// Each row pairs the file id, used later to find the chosen file, with its display
			// value.
			list.add(new String[] { file.getId(), file.getValue() });
		}

		dialog = new CustomDialog(activity);
		dialog.setIcon(R.drawable.ic_dialog_icon_select);
		dialog.setTitle(activity.getString(R.string.title_cv));
		dialog.setSeparatorVisible(true);
		dialog.setCancelable(true);
		dialog.setMultiselect(false);
		if (list.size() > 0) {
			dialog.addButton(activity.getString(android.R.string.ok),
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							// With anything other than exactly one selection, OK only reports stop
							// and fires no file event.
							if (dialog.getSelectedItemsId().size() == 1) {
								String selectedId = dialog.getSelectedItemsId()
										.get(0);
								IdValueVO file = null;
								IdValueVO selectedFile = null;
								Iterator<IdValueVO> i = files.iterator();
								// Linear search by id that stops at the first match.
								while (i.hasNext() && selectedFile == null) {
									file = i.next();
									if (file.getId().equals(selectedId)) {
										selectedFile = file;
									}
								}
								Log.d("File selector", "Selected file: "
										+ selectedFile);
								Long fileSize = (Long) selectedFile.getExtra();
								// A null size is rejected like an oversized one; a size exactly
								// equal to MAX_FILE_SIZE is accepted.
								if (fileSize != null
										&& fileSize <= CVSelectorFragment.MAX_FILE_SIZE) {

									// Stop is reported before the selection event reaches file
									// listeners.
									fireStateChanged(false);
									fireFileSelectedEvent(selectedFile);
								} else {
									Utils.showAlertDialog(activity,
											activity.getString(R.string.dialog_title_warning),
											activity.getString(R.string.profile_invalid_file_size),
											new OnClickListener() {
												// The warning's button has an empty handler, and the
												// picker itself is left as it was.
												public void onClick(View v) {
												}
											});
								}
							} else {
								fireStateChanged(false);
							}

						}
					}, 50);

			dialog.addButton(activity.getString(android.R.string.cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							CloudFileDialog.this.dialog.dismiss();
							fireStateChanged(false);
						}
					}, 50);
			dialog.setList(list, new ArrayList<String>(), false);
		} else {
			{
				dialog.addButton(activity.getString(android.R.string.ok),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								CloudFileDialog.this.dialog.dismiss();
								fireStateChanged(false);
							}
						}, 50);
				// An empty list shows only a message and an OK button that dismisses the dialog
				// and reports stop.
				dialog.setMessage(activity.getString(R.string.dialog_no_item));
			}
		}

		dialog.build();
		dialog.show();
		// Start is reported after the dialog is shown; the Box subclass also reports start before
		// fetching.
		fireStateChanged(true);
		return dialog;
	}

	public void addFileListener(FileSelectedListener<IdValueVO> listener) {
		this.fileListenerList.add(listener);
	}

	public void removeFileListener(FileSelectedListener<IdValueVO> listener) {
		this.fileListenerList.remove(listener);

	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		this.lifecycleListenerList.add(listener);
	}

	public void removeLifecycleListener(LifeCycleListener listener) {
		this.lifecycleListenerList.remove(listener);
	}

	@Override
	public void onCancel() {
		fireStateChanged(false);
	}

	@Override
	public void onCallback(IdValueVO[] data) {
		// A null or empty result is stored as an empty list, so createFileDialog shows the no-item
		// message rather than iterating null.
		if (data != null && data.length > 0) {
			this.setFiles(Arrays.asList(data));
		} else {
			this.setFiles(Collections.<IdValueVO> emptyList());
		}
		Dialog dialog = createFileDialog();
		dialog.show();
	}

	public abstract void showDialog();

	public void hideDialog() {
		// Does nothing before createFileDialog has built a dialog.
		if (dialog != null) {
			dialog.hide();
			dialog.dismiss();
		}
	}

	private void fireFileSelectedEvent(final IdValueVO file) {
		fileListenerList
				.fireEvent(new FireHandler<FileSelectedListener<IdValueVO>>() {

					@Override
					public void fireEvent(FileSelectedListener<IdValueVO> listener) {
						listener.fileSelected(file);
					}

				});
	}

	protected void fireStateChanged(final boolean isRunning) {
		// true sends start and false sends stop to the lifecycle listeners through the
		// ListenerList.
		if (isRunning) {
			lifecycleListenerList
					.fireEvent(new FireHandler<LifeCycleListener>() {
						@Override
						public void fireEvent(LifeCycleListener listener) {
							listener.start();
						}
					});
		} else {
			lifecycleListenerList
					.fireEvent(new FireHandler<LifeCycleListener>() {
						@Override
						public void fireEvent(LifeCycleListener listener) {
							listener.stop();
						}
					});
		}
	}
}
