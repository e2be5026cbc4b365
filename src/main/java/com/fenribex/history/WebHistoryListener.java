package com.fenribex.history;

import com.fenribex.download.core.WebHistory;

/**
 * Listener of WebHistoryManager. Listeners are registered and removed by their id.
 */
public interface WebHistoryListener {

	String getId();

	/** The history list was reloaded, so its order or content may have changed. */
	void historyChanged();

	/** The thumbnails of one history element were updated. */
	void historyElementUpdated(WebHistory history);

}
