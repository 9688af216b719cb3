/*
 * Browses the device filesystem in a chain of list dialogs. loadFileList sets currentPath and
 * fileList, and showDialog shows that list with the path as its title. Tapping a folder or the
 * parent row reloads the list and opens a new dialog for it. Tapping a file passes the File to
 * every listener added through addFileListener. The constructor loads the start folder, so
 * showDialog can be called right away.
 */
package hu.dalronor.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.dalronor.widget.ListenerList.FireHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device file browser. Lists the entries of a folder that pass the filter, folders first, under a
 * ".." row that goes up. Choosing a folder opens it, choosing a file tells the listeners.
 */
public class FileDialog {

	private static final String PARENT_DIR = "..";

	private final Activity activity;
	private final FilenameFilter filter;
	private final ListenerList<FileSelectedListener<File>> fileListenerList = new ListenerList<FileSelectedListener<File>>();
	private File currentPath;
	/**
	 * Row labels of the dialog in display order. The click handler maps the tapped index back to a
	 * name here, so this array must match the shown list.
	 */
	private String[] fileList;

	public FileDialog(Activity activity, File startPath, FilenameFilter filter) {
		this.activity = activity;
		this.filter = filter;
		loadFileList(startPath);
	}

	public void addFileListener(FileSelectedListener<File> listener) {
		fileListenerList.add(listener);
	}

	public void showDialog() {
		new AlertDialog.Builder(activity)
				.setTitle(currentPath.getPath())
				.setItems(fileList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = fileList[which];
						// The parent row resolves to the parent folder; any other row resolves to
						// a child of the current folder.
						File chosen = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
						if (chosen.isDirectory()) {
							loadFileList(chosen);
							showDialog();
						} else {
							fireFileSelectedEvent(chosen);
						}
					}
				})
				.show();
	}

	/**
	 * Folders come first, then files, each in name order because the sorted array is split in
	 * order. For example, folder a with files c.pdf and b.txt becomes .., a, b.txt, c.pdf.
	 */
	private void loadFileList(File path) {
		currentPath = path;
		List<String> folders = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		String[] names = path.list(filter);
		// list returns null when the path is not a readable folder; the dialog then shows only the
		// parent row, or nothing at the root.
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				(new File(path, name).isDirectory() ? folders : files).add(name);
			}
		}
		// There is no parent row at the filesystem root, where getParentFile is null.
		if (path.getParentFile() != null) {
			folders.add(0, PARENT_DIR);
		}
		folders.addAll(files);
		fileList = folders.toArray(new String[0]);
	}

	private void fireFileSelectedEvent(final File file) {
		fileListenerList.fireEvent(new FireHandler<FileSelectedListener<File>>() {
			@Override
			public void fireEvent(FileSelectedListener<File> listener) {
				listener.fileSelected(file);
			}
		});
	}
}
