// Stand-in for the Box Android library v1 (not served by Maven Central): only the members this app calls.
package com.box.androidlib.ResponseParsers;

import com.box.androidlib.DAO.BoxFolder;

/**
 * Reply of BoxSynchronous.getAccountTree.
 */
public class AccountTreeResponseParser {
	private final BoxFolder folder;

	public AccountTreeResponseParser(BoxFolder folder) {
		this.folder = folder;
	}

	/** The folder asked for, or null when the token is missing or no such folder exists. */
	public BoxFolder getFolder() {
		return folder;
	}
}
