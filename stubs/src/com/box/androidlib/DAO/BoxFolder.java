// Stand-in for the Box Android library v1 (not served by Maven Central): only the members this app calls.
package com.box.androidlib.DAO;

import java.util.ArrayList;

/**
 * A folder with its direct files and subfolders (one level, as "onelevel" asks).
 */
public class BoxFolder extends DAO {
	private static final long serialVersionUID = 1L;

	/**
	 * No folder name, unlike the SDK's BoxFolder with getFolderName().
	 */
	private final long id;
	private final ArrayList<BoxFile> filesInFolder = new ArrayList<BoxFile>();
	private final ArrayList<BoxFolder> foldersInFolder = new ArrayList<BoxFolder>();

	public BoxFolder(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public ArrayList<BoxFile> getFilesInFolder() {
		return filesInFolder;
	}

	public ArrayList<BoxFolder> getFoldersInFolder() {
		return foldersInFolder;
	}
}
