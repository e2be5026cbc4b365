package com.fenribex.history;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.WebHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the list of websites visited by user.
 * This manager allows to add history and listen changes
 * in history.
 *
 */
public class WebHistoryManager {

    public static final WebHistoryManager INSTANCE = new WebHistoryManager();

    /** History list */
    private List<WebHistory> histories = new ArrayList<WebHistory>();
    
    /** History listeners */
    private final List<WebHistoryListener> listeners = new ArrayList<WebHistoryListener>();
    

    /**
     * Loads all history elements from database.
     */
    private void loadFromDb() {
        // Replaces the in-memory list with the database contents and sorts it highest-ranked
        // first, so each update is reflected in the order.
        List dbItems = DbHelper.getInstance().getAllWebHistory();
        
        histories.clear();
        for (Iterator i=dbItems.iterator(); i.hasNext();) {
            histories.add((WebHistory)i.next());
        }
        Collections.sort(histories, new HistoryComparator(this));
    }

    /**
     * Notifies all listeners about history change. 
     */
    private void notifyHistoryChanged() {
        // Listeners are copied under the lock and called outside it. A listener may then add or
        // remove listeners without a ConcurrentModificationException, and callbacks never run
        // holding the lock.
        WebHistoryListener[] listeners = null;
        synchronized (this.listeners) {
            listeners = new WebHistoryListener[this.listeners.size()];
            this.listeners.toArray(listeners);
        }
        for (WebHistoryListener listener : listeners) {
            listener.historyChanged();
        }
    }
    
    /**
     * Fires up history element updated event.
     * @param updatedHistory Updated history
     */
    private void notifyHistoryElementUpdated(WebHistory updatedHistory) {
        // Same copy-then-call pattern as notifyHistoryChanged.
        WebHistoryListener[] listeners = null;
        synchronized (this.listeners) {
            listeners = new WebHistoryListener[this.listeners.size()];
            this.listeners.toArray(listeners);
        }
        for (WebHistoryListener listener : listeners) {
            listener.historyElementUpdated(updatedHistory);
        }
    }
    
    /**
     * Adds history listener. If listener
     * with identical ID was already registered,
     * it does nothing. 
     * @param l Listener to be added
     */
    public void addHistoryListener(WebHistoryListener l) {
        synchronized (listeners) {
            //Before adding ensure that listener is not already in the list.
            //If it is, do not allow to register several times.
            for (WebHistoryListener listener : listeners) {
                // Duplicates are detected by getId, not object identity, so a second listener with
                // the same ID is ignored.
                if (listener.getId().equals(l.getId())) {
                    return; //<= do nothing
                }
            }
            listeners.add(l);
        }
    }

    
    /**
     * Returns up to 5 history elements.
     * 
     * @return List of elements.
     */
    public List getLastHistory() {
        return getLastHistory(5);
    }

    
    /**
     * Returns up to N history elements.
     * You should call {@link WebHistoryManager#initialize()} before calling
     * this method. 
     * @param count Number of elements to return
     * @return List of elements
     */
    public List getLastHistory(int count) {
    	// Takes the first count entries of the sorted list. Count 0 gives an empty list; a
    	// negative count makes ArrayList throw IllegalArgumentException.
    	List ret = new ArrayList(count);
        
        for (WebHistory h : histories) {
            if (ret.size() < count) {
                ret.add(h);
            }
            else {
                break;
            }
        }
        return ret;
    }
    
    /**
     * Initializes manager.
     * Loads history elements and removes old elements.
     */
    public void initialize() {
        loadFromDb();
        //If there are more than [10] elements, remove them
        if (histories.size() > 10) {
            // The list is sorted highest-ranked first, so indexes 10 and up rank lowest. With 13
            // entries, indexes 10 to 12 lose their database rows and thumbnail files.
            for (int i=10; i<histories.size(); i++) {
                WebHistory history = histories.get(i);
                //Delete history from db
                DbHelper.getInstance().deleteWebHistory(history);
                //Delete associated thumbs, if any
                if (history.getThumbWide() != null) {
                    File thumbWide = new File(history.getThumbWide());
                    if (thumbWide.exists()) {
                        thumbWide.delete();
                    }
                }
                //Delete associated thumbs, if any
                if (history.getThumbNarrow() != null) {
                    File thumbNarrow = new File(history.getThumbNarrow());
                    if (thumbNarrow.exists()) {
                        thumbNarrow.delete();
                    }
                }
            }
        }
    }

    
    /**
     * Removes history listener from internal list. If listener is 
     * not present in the list, it does nothing.
     * @param listenerId
     */
    public void removeHistoryListener(String listenerId) {
        synchronized (listeners) {
            // Removing through the iterator avoids ConcurrentModificationException and drops every
            // listener with that ID.
            for (Iterator it=listeners.iterator(); it.hasNext();) {
                WebHistoryListener listener = (WebHistoryListener)it.next();
                if (listener.getId().equals(listenerId)) {
                    //Remove from history list
                    it.remove();
                }
            }
        }
    }

    
    /**
     * Updates visit counter for a given URL.
     * If there was no such history, creates it.
     * @param url <strong>Original</strong>URL of history to update.
     * @param canonicalUrl Canonical URL, may be null
     * @param title Site title 
     */
    public WebHistory updateHistoryVisitCounter(String url, String canonicalUrl, String title) {
    	WebHistory history= null;
    	// The canonical URL is looked up first, then the original one; a new entry is saved under
    	// the original URL.
    	if (canonicalUrl != null) {
    		history = DbHelper.getInstance().getWebHistoryByUrl(canonicalUrl);
    	}
    	if (history == null) {
    		history = DbHelper.getInstance().getWebHistoryByUrl(url);
    	}
        // A stored entry with a null counter is set to 1; otherwise the counter goes up by one.
        if (history == null) {
            //History for this URL is not in the database, so we must create it
            history = DbHelper.getInstance().saveWebHistory(url, title);
        }
        else {
            //Update visit counter
            history.setVisitCounter(history.getVisitCounter() == null ? 1 : (history.getVisitCounter() + 1));
            //Update in database
            DbHelper.getInstance().updateWebHistory(history);
        }
        //Reload from database
        loadFromDb();
        
        //Notify listeners
        notifyHistoryChanged();

        return history;
    }

    
    /**
     * Updates thumbnails associated to a given history.
     * In addition, it notifies listeners about history element updated.
     * @param update History item to be updated
     * @param thumbWide Wide thumbnail path 
     * @param thumbNarrow Narrow thumbnail path
     */
    public void updateThumbnails(WebHistory update, 
            String thumbWide, String thumbNarrow) {
        
        //Do not update thumbnails if history item is predefined
        if (update.isPredefinedSite()) {
            return;
        }
        
        update.setThumbWide(thumbWide);
        update.setThumbNarrow(thumbNarrow);
        
        //Update history in database, internal structure and then fire up event
        DbHelper.getInstance().updateWebHistory(update);
        //Update array
        for (WebHistory history : histories) {
        	// IDs are compared as long values because == on two Long objects compares references.
        	if (history.getId().longValue() == update.getId().longValue()) {
        		history.setThumbWide(update.getThumbWide());
        		history.setThumbNarrow(update.getThumbNarrow());
        	}
        }
        // Listeners receive the passed object, not the list entry.
        notifyHistoryElementUpdated(update);
    }

    

    /**
     * Comparator used to sort history elements.
     */
    static final class HistoryComparator implements Comparator {

        private WebHistoryManager manager;

        HistoryComparator(WebHistoryManager manager) {
            this.manager = manager;
        }


        /**
         * Sorts by visit counter, then by date added, then by id, all descending.
         */
        public final int compare(WebHistory o1, WebHistory o2) {
            // A tie on one criterion goes on to the next, and a null counts as 0.
            // Higher sorts first: counters 5 and null give -1, so the entry with 5 comes first.
            int result = 0;
            //Compare visit counters first
            if (o1.getVisitCounter() != null || o2.getVisitCounter() != null) {
                //Compare visit counters
                int num1 = o1.getVisitCounter() == null ? 0 : o1.getVisitCounter();
                int num2 = o2.getVisitCounter() == null ? 0 : o2.getVisitCounter();
                if (num1 > num2) {
                    result = -1;
                } else if (num1 < num2) {
                    result = 1;
                }
            }
            if (result == 0 && (o1.getAdded() != null || o2.getAdded() != null)) {
            	//Compare by date
            	long num1 = o1.getAdded() == null ? 0 : o1.getAdded().getTime();
            	long num2 = o2.getAdded() == null ? 0 : o2.getAdded().getTime();
                if (num1 > num2) {
                    result = -1;
                } else if (num1 < num2) {
                    result = 1;
                }
            }
            if (result == 0 && (o1.getId() != null || o2.getId() != null)) {
            	//Compare by id
            	long num1 = o1.getId() == null ? 0 : o1.getId();
            	long num2 = o2.getId() == null ? 0 : o2.getId();
                if (num1 > num2) {
                    result = -1;
                } else if (num1 < num2) {
                    result = 1;
                }
            }
            return result;
        }

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public final int compare(Object arg1, Object arg2) {
            // Both arguments must be WebHistory, or the cast throws ClassCastException.
            return compare((WebHistory)arg1, (WebHistory)arg2);
        }

    }
}
