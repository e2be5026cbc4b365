package com.fenribex.link;

/**
 * Link processor of this app: builds its link data with this app's queue messages. An unknown
 * content length is -1.
 */
public class LinkProcessor extends com.fenribex.common.link.LinkProcessor {

	public LinkProcessor(String url) {
		this(url, null, null, -1);
	}

	public LinkProcessor(String url, String fileName, String mimeType) {
		this(url, fileName, mimeType, -1);
	}

	public LinkProcessor(String url, String fileName, String mimeType, long contentLength) {
		super(new LinkData(url, fileName, mimeType, contentLength));
	}

	@Override
	public com.fenribex.common.link.LinkData createLinkData(String url, String fileName, String mimeType, long contentLength) {
		return new LinkData(url, fileName, mimeType, contentLength);
	}
}
