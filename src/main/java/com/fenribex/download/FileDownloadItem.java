package com.fenribex.download;

import com.fenribex.download.core.FileDownload;

/**
 * A file download in the manager's list. Status, name and url come from the stored FileDownload;
 * the user name and password live only in memory.
 */
public class FileDownloadItem extends DownloadItem {

	private final FileDownload fileDownload;
	private String userName;
	private String password;

	public FileDownloadItem(FileDownload fileDownload) {
		this.fileDownload = fileDownload;
	}

	@Override
	public int getDownloadStatus() {
		return fileDownload.getStatus();
	}

	public FileDownload getFileDownload() {
		return fileDownload;
	}

	@Override
	public String getFileName() {
		return fileDownload.getFileName();
	}

	@Override
	public String getFileUrl() {
		return fileDownload.getFileUrl();
	}

	@Override
	public Long getItemId() {
		return fileDownload.getId();
	}

	public String getLocalPath() {
		return fileDownload.getLocalPath();
	}

	public String getPassword() {
		return password;
	}

	@Override
	public DownloadType getType() {
		return DownloadType.FILE;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The new status is written to the database at once.
	 */
	@Override
	public void setDownloadStatus(int status) {
		fileDownload.setStatus(status);
		fileDownload.updateToDb();
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "FileDownloadItem [id=" + getItemId() + ", status=" + getDownloadStatus() + ", url=" + getFileUrl() + ", " + fileDownload + "]";
	}
}
