/*
 * Adds display rules to a stored history entry: a predefined site whose wide thumbnail is one of
 * three known images gets a matching button image and padding, and any other entry gets the
 * defaults.
 */
package com.fenribex.download.core;

import com.fenribex.dao.WebHistoryEntity;

public class WebHistory extends WebHistoryEntity {

	public int getThumbnailButtonPadding() {
		if (isPredefinedSite()) {
			// Music and video get padding 10 and app gets 0; any other thumbnail, or an entry that
			// is not predefined, gets 1.
			if ("thumbnails/music.png".equals(getThumbWide())) {
				return 10;
			} else if ("thumbnails/app.png".equals(getThumbWide())) {
				return 0;
			} else if ("thumbnails/video.png".equals(getThumbWide())) {
				return 10;
			}
		}
		return 1;
	}

	public String getThumbnailButtonUrl() {
		if (isPredefinedSite()) {
			if ("thumbnails/music.png".equals(getThumbWide())) {
				return "thumbnails/music_button.png";
			} else if ("thumbnails/app.png".equals(getThumbWide())) {
				return "thumbnails/app_button.png";
			} else if ("thumbnails/video.png".equals(getThumbWide())) {
				return "thumbnails/video_button.png";
			}
		}
		// Null means no button image, in the same cases that get padding 1.
		return null;
	}

	public boolean isPredefinedSite() {
		// getPredefined returns a Boolean that may be null; checking it first avoids unboxing
		// null, and null counts as not predefined.
		return getPredefined() != null && getPredefined() == true;
	}

	@Override
	public String toString() {
		return "WebHistory [getId()=" + getId() + ", getUrl()=" + getUrl() + ", getPredefined()=" + getPredefined() + ", getAdded()=" + getAdded()
				+ ", getVisitCounter()=" + getVisitCounter() + ", getThumbWide()=" + getThumbWide() + ", getThumbNarrow()=" + getThumbNarrow() + "]";
	}

}
