// Stand-in for the Box Android library v1 (not served by Maven Central): only the members this app calls.
package com.box.androidlib.DAO;

public class BoxFile extends DAO {
	private static final long serialVersionUID = 1L;

	private final long id;
	private final String fileName;
	private final long size;

	public BoxFile(long id, String fileName, long size) {
		this.id = id;
		this.fileName = fileName;
		this.size = size;
	}

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}
}
