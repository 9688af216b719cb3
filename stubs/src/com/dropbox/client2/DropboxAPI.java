// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the account's files from the folder "dropbox" under the System property
 * standin.accounts (default stubs/accounts). Paths are Dropbox paths, "/" being that folder.
 */
public class DropboxAPI<SESS_T extends Session> {

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * Describes the file or folder at the path; with list set, a folder's entry holds its
	 * children. The limit, hash and revision are not used.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File file = toFile(path);
		Entry entry = new Entry(path, file);
		if (list && entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children) {
				entry.contents.add(new Entry((path.endsWith("/") ? path : path + "/") + child.getName(), child));
			}
		}
		return entry;
	}

	/**
	 * Writes the file's content to the stream (the SDK's file info reply is left out). The
	 * revision and listener are not used.
	 */
	public void getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
		File file = toFile(path);
		if (file.isDirectory()) {
			throw new DropboxException("Not a file: " + path);
		}
		try {
			Files.copy(file.toPath(), os);
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	private File toFile(String path) throws DropboxException {
		if (!session.isLinked()) {
			// The SDK throws its DropboxUnlinkedException subclass here, this stub the plain
			// DropboxException.
			throw new DropboxException("Session is not linked");
		}
		File file = new File(new File(System.getProperty("standin.accounts", "stubs/accounts"), "dropbox"), path);
		if (!file.exists() || path.contains("..")) {
			// A missing path gives a DropboxServerException with status 404 in the SDK, a plain
			// DropboxException here.
			throw new DropboxException("Not found: " + path);
		}
		return file;
	}

	/**
	 * A file or folder of the account.
	 */
	public static class Entry {
		/**
		 * The SDK's Entry has more fields, such as rev and modified, that this stub leaves out.
		 */
		public long bytes;
		public String path;
		public boolean isDir;
		/** The children of a listed folder, else null. */
		public List<Entry> contents;

		Entry(String path, File file) {
			this.path = path;
			this.isDir = file.isDirectory();
			this.bytes = isDir ? 0 : file.length();
		}

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}
}
