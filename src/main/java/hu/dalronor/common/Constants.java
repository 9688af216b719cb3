/*
 * Shared constants: the temp-file name prefixes that tell CVs fetched from each cloud storage
 * apart, and the Dropbox access type.
 */
package hu.dalronor.common;

import com.dropbox.client2.session.Session;

public final class Constants {

	/**
	 * Prefixes of the temporary files a CV downloaded from a cloud storage is kept in.
	 */
	public static final String cvTempFilePrefixBoxNet = "cv_boxnet_";
	public static final String cvTempFilePrefixGoogleDrive = "cv_googledrive_";
	public static final String cvTempFilePrefixDropbox = "cv_dropbox_";

	/**
	 * The app browses the whole Dropbox, from "/".
	 */
	public static final Session.AccessType DROPBOX_ACCESS_TYPE = Session.AccessType.DROPBOX;

	private Constants() {
	}
}
