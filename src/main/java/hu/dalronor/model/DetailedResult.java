/*
 * Immutable pair that DownloaderJson.getList turns into a {key, value} array.
 */
package hu.dalronor.model;

/**
 * One id and label pair of a legacy option list.
 */
public class DetailedResult {

	private final String key;
	private final String value;

	public DetailedResult(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
