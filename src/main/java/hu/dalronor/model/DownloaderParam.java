/*
 * Mutable description of a call, filled before execute and read by Downloader.fetch. fetch sends
 * the method first, then the params, then the filters, each in insertion order because both maps
 * are LinkedHashMaps. Adding a name twice replaces its value but keeps its first position.
 */
package hu.dalronor.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One legacy method call for Downloader: plain string params, list filters (sent as JSON arrays,
 * a null list is left out) and the cache name its reply is kept under (none: not cached).
 */
public class DownloaderParam {

	private final String method;
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, ArrayList<String>> filters = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Null by default, so a call is not cached unless setCacheName is called.
	 */
	private String cacheName;

	public DownloaderParam(String method) {
		this.method = method;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void addFilter(String name, ArrayList<String> values) {
		filters.put(name, values);
	}

	public String getMethod() {
		return method;
	}

	public LinkedHashMap<String, String> getParams() {
		return params;
	}

	public LinkedHashMap<String, ArrayList<String>> getFilters() {
		return filters;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
}
