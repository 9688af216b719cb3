// Stand-in for the Box Android library v1 (not served by Maven Central): only the members this app calls.
package com.box.androidlib.ResponseListeners;

import java.io.IOException;

public interface FileDownloadListener {
	void onComplete(String status);

	void onProgress(long bytesDownloaded);

	void onIOException(IOException e);
}
