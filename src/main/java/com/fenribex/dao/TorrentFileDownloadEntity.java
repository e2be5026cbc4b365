/*
 * Plain data holder for one file of a torrent; DbHelper fills torrentId and orderNumber when it
 * first stores the file.
 */
package com.fenribex.dao;

/**
 * Row of table "torrent_file_download": one file inside a torrent. orderNumber is the file's index
 * in the torrent.
 */
public class TorrentFileDownloadEntity {

	private Long id;
	/**
	 * Id of the owning torrent download; a torrent's files are selected and deleted by this value.
	 */
	private Long torrentId;
	/**
	 * A primitive, so it reads 0 until set; DbHelper sets it to the file's index in the array it
	 * saves.
	 */
	private int orderNumber;
	private String fileName;
	private Long size;
	private Long bytesDownloaded;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTorrentId() {
		return torrentId;
	}

	public void setTorrentId(Long torrentId) {
		this.torrentId = torrentId;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public void setBytesDownloaded(Long bytesDownloaded) {
		this.bytesDownloaded = bytesDownloaded;
	}

}
