/*
 * Plain holder that the download task fills on its worker thread and the callback reads. On
 * success the file is set and errorMsg is null; on failure success is false and file stays null.
 */
package hu.dalronor.model;

import java.io.File;

/**
 * Outcome of a cloud file download: the local file on success, an error message otherwise.
 */
public class FileDownloadResponse {

	private boolean success;
	private String errorMsg;
	private File file;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
