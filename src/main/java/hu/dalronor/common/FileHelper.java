/*
 * Static helpers for picking a CV from cloud storage. One checks a file name's extension, taken
 * after the last '/' and then the last '.'. The other reads a whole stream into memory.
 */
package hu.dalronor.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File name and stream helpers for CV files.
 */
public final class FileHelper {

	/**
	 * CV types: Word and PDF documents (as the Drive query asks for) and scanned images.
	 */
	private static final List<String> ALLOWED_EXTENSIONS = Arrays.asList("doc", "docx", "pdf", "jpg", "png");

	private FileHelper() {
	}

	/**
	 * True when the name ends in an allowed extension, in any letter case.
	 */
	public static boolean isFileNameWithAllowedExtension(String fileName) {
		// Example: "Scan.JPG" gives "JPG", lowercased to "jpg", so it passes; "cv" with no dot
		// gives "" and fails; null is rejected before getExtension would throw.
		return fileName != null && ALLOWED_EXTENSIONS.contains(getExtension(fileName).toLowerCase(Locale.US));
	}

	/**
	 * The text after the last dot of the file name, without the dot; "" when there is none.
	 */
	public static String getExtension(String path) {
		// Cutting at the last '/' first keeps a dot in a folder name from being taken: "/a.b/cv"
		// gives "", not "b/cv".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Reads the stream to its end and closes it (the callers do not).
	 */
	public static byte[] getBytesFromStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// In finally, so the stream is closed even when a read throws; the whole content is
			// held in memory at once.
			is.close();
		}
	}
}
