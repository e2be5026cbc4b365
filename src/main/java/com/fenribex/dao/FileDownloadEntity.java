/*
 * Mutable record of one file download that also serves as a Downloadable; each column has a getter
 * and a setter, and nothing checks or converts the values.
 */
package com.fenribex.dao;

import com.fenribex.download.core.Downloadable;

import java.util.Date;

/**
 * Row of table "file_download". status holds the FileDownload status codes; finished is the time
 * the download completed; deleted marks a download removed from the active list.
 */
public class FileDownloadEntity implements Downloadable {

	private Long id;
	private String fileUrl;
	private String fileName;
	private String localPath;
	/**
	 * Boxed sizes may be null, e.g. before a length is known, so a reader must check before
	 * unboxing or a NullPointerException follows.
	 */
	private Long totalSize;
	private Long bytesDownloaded;
	/**
	 * A primitive, so a new entity starts with status 0, the same code DbHelper gives a newly
	 * saved download.
	 */
	private int status;
	/**
	 * Null while the download is not completed; DbHelper fills or clears its own download's finish
	 * time from the status on update.
	 */
	private Date finished;
	/**
	 * Boxed, so besides true and false it can be null; unboxing a null value throws.
	 */
	private Boolean deleted;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public Long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public void setBytesDownloaded(Long bytesDownloaded) {
		this.bytesDownloaded = bytesDownloaded;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getFinished() {
		return finished;
	}

	public void setFinished(Date finished) {
		this.finished = finished;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

}
