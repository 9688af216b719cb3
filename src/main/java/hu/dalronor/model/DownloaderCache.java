/*
 * Singleton map from cache name to raw reply text, shared by every Downloader for the life of the
 * process; an entry stays until clear removes it.
 */
package hu.dalronor.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of raw reply texts by cache name; safe to use from any thread.
 */
public class DownloaderCache {

	private static final DownloaderCache INSTANCE = new DownloaderCache();

	private final Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

	private DownloaderCache() {
	}

	public static DownloaderCache getInstance() {
		return INSTANCE;
	}

	public boolean exist(String name) {
		return cache.containsKey(name);
	}

	public String get(String name) {
		return cache.get(name);
	}

	public void put(String name, String json) {
		cache.put(name, json);
	}

	/**
	 * After this, the next Downloader with that cache name fetches from the server again.
	 */
	public void clear(String name) {
		cache.remove(name);
	}
}
