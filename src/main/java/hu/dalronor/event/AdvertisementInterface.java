/*
 * Declares a single no-argument callback method, downloadOk, for implementers to provide.
 */
package hu.dalronor.event;

public interface AdvertisementInterface {
	void downloadOk();
}
