/*
 * Connects to Google Drive. getDriveService wraps an account credential in a Drive client.
 * downloadFile builds its GET through that client's request factory, so the download carries the
 * same authorization as API calls. The File must already hold its download URL from Drive
 * metadata.
 */
package hu.dalronor.common;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the Drive client and reads file contents.
 */
public final class GoogleDriveHelper {

	private GoogleDriveHelper() {
	}

	/**
	 * A Drive client whose requests the credential signs.
	 */
	public static Drive getDriveService(GoogleAccountCredential credential) {
		// Builds a new transport and JSON factory on each call; a caller that keeps the client
		// reuses them.
		return new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).build();
	}

	/**
	 * Opens the content at the file's download URL, fetched with the service's credentials. The
	 * caller closes the stream.
	 */
	public static InputStream downloadFile(Drive service, File file) throws IOException {
		return service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute().getContent();
	}
}
