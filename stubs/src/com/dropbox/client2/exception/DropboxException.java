// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
