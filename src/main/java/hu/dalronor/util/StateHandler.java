/*
 * Holds three process-wide flags that tell whether a Dropbox, Google Drive or Box download is in
 * progress. Every getter and setter is static synchronized on the StateHandler class, so a value
 * written on one thread is seen by reads on another. A check followed by a set is still two
 * separate locked calls.
 */
package hu.dalronor.util;

public class StateHandler {

	/**
	 * All three start false and change only through their setters.
	 */
	private static boolean dropBoxDownloadProcessiong = false;
	private static boolean googleDriveDownloadProcessiing = false;
	private static boolean boxNetDownloadProcessiing = false;
	
	public synchronized static final boolean isDropBoxDownloadProcessiong() {
		return dropBoxDownloadProcessiong;
	}
	
	public synchronized static final void setDropBoxDownloadProcessiong(
			boolean dropBoxDownloadProcessiong) {
		StateHandler.dropBoxDownloadProcessiong = dropBoxDownloadProcessiong;
	}
	
	public synchronized static final boolean isGoogleDriveDownloadProcessiing() {
		return googleDriveDownloadProcessiing;
	}
	
	public synchronized static final void setGoogleDriveDownloadProcessiing(
			boolean googleDriveDownloadProcessiing) {
		StateHandler.googleDriveDownloadProcessiing = googleDriveDownloadProcessiing;
	}
	
	public synchronized static final boolean isBoxNetDownloadProcessiing() {
		return boxNetDownloadProcessiing;
	}
	
	public synchronized static final void setBoxNetDownloadProcessiing(
			boolean boxNetDownloadProcessiing) {
		StateHandler.boxNetDownloadProcessiing = boxNetDownloadProcessiing;
	}
	
	
	
	
}
