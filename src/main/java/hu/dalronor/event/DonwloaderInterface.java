/*
 * Two callbacks: downloadOk receives a string array, downloadCancel a cancelled-by-user flag.
 */
package hu.dalronor.event;

public interface DonwloaderInterface {
	void downloadOk(String[] returnValue);

	void downloadCancel(Boolean cancelByUser);
}
