package com.fenribex.history;

import com.fenribex.download.core.WebHistory;

import java.util.Comparator;

/**
 * Comparator used to sort history elements.
 */
final class WebHistoryManager$HistoryComparator implements Comparator {

	private WebHistoryManager manager;
	
	WebHistoryManager$HistoryComparator(WebHistoryManager manager) {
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
