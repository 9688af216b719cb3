// Stand-in for the Box Android library v1 (not served by Maven Central): only the members this app calls.
package com.box.androidlib;

import android.os.Handler;

import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.ResponseListeners.FileDownloadListener;
import com.box.androidlib.ResponseParsers.AccountTreeResponseParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the account's files from the folder "box" under the System property standin.accounts
 * (default stubs/accounts). Ids number that folder's items in a fixed depth-first order of names:
 * the root folder is 0. Calls without a token find nothing.
 */
public class BoxSynchronous {

	private static BoxSynchronous instance;

	public static synchronized BoxSynchronous getInstance(String apiKey) {
		if (instance == null) {
			instance = new BoxSynchronous();
		}
		return instance;
	}

	/**
	 * The folder with its direct files and subfolders; the params are not used.
	 */
	public AccountTreeResponseParser getAccountTree(String authToken, long folderId, String[] params) throws IOException {
		List<File> items = items();
		BoxFolder folder = null;
		if (authToken != null && folderId >= 0 && folderId < items.size() && items.get((int) folderId).isDirectory()) {
			folder = new BoxFolder(folderId);
			for (File child : sortedChildren(items.get((int) folderId))) {
				long id = items.indexOf(child);
				if (child.isDirectory()) {
					folder.getFoldersInFolder().add(new BoxFolder(id));
				} else {
					folder.getFilesInFolder().add(new BoxFile(id, child.getName(), child.length()));
				}
			}
		}
		return new AccountTreeResponseParser(folder);
	}

	/**
	 * Copies the file into destinationFile, then tells the listener. The version and handler are
	 * not used (the SDK's reply object is left out).
	 */
	public void download(String authToken, long fileId, File destinationFile, Long versionId, FileDownloadListener listener, Handler handler) throws IOException {
		List<File> items = items();
		if (authToken == null || fileId < 0 || fileId >= items.size() || !items.get((int) fileId).isFile()) {
			throw new IOException("No such file: " + fileId);
		}
		Files.copy(items.get((int) fileId).toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (listener != null) {
			// Reports progress once with the whole size, while the SDK reports it repeatedly as
			// bytes arrive, through the given handler.
			listener.onProgress(destinationFile.length());
			listener.onComplete("download_ok");
		}
	}

	private static List<File> items() {
		List<File> items = new ArrayList<File>();
		addItems(new File(System.getProperty("standin.accounts", "stubs/accounts"), "box"), items);
		return items;
	}

	private static void addItems(File file, List<File> items) {
		items.add(file);
		for (File child : sortedChildren(file)) {
			addItems(child, items);
		}
	}

	private static File[] sortedChildren(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return new File[0];
		}
		Arrays.sort(children);
		return children;
	}
}
