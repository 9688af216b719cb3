// Stand-in for the Dropbox Core SDK 1.x for Android (not served by Maven Central): only the members this app calls.
package com.dropbox.client2;

/**
 * Told how far a transfer has got.
 */
public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);
}
