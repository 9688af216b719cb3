// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2;

/**
 * The type of DropboxAPI.getFile's listener parameter; the app passes null.
 */
public abstract class ProgressListener {
}
