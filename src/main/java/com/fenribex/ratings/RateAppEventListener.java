/*
 * Decides when to show the rate-this-app dialog. start enables tracking and registers a
 * DownloadCounterListener, which raises the download counters, while notifyFileOpened and
 * notifyTorrentOpened raise the open counters. checkAndShow shows the dialog only when offering is
 * still allowed and, for the given type, at least one download has completed and one item has been
 * opened in this process. Once the offer rules fail, enabled turns false and every method does
 * nothing until start is called again.
 */
package com.fenribex.ratings;

import android.content.Context;
import android.text.format.DateUtils;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadType;

import java.util.Date;

public class RateAppEventListener {

    public static final RateAppEventListener INSTANCE = new RateAppEventListener();

    private boolean enabled = false;
    volatile int fileDownloadCount;
    volatile int torrentDownloadCount;
    private volatile int fileOpenCount;
    private volatile int torrentOpenCount;

    /**
     * Refuses after an opt-out, after two offers, or within a day of the last offer; the absolute
     * difference also blocks when the clock has moved back. Example: a last offer 23 hours ago
     * gives a delta below DAY_IN_MILLIS, so the result is false.
     */
    private boolean canOffer(Context context) {
        if (!RateThisAppDialog.canOffer(context) || RateThisAppDialog.getNumberOfOffers(context) >= 2) {
            return false;
        }

        final Date lastOfferTime = RateThisAppDialog.getLastOfferTime(context);
        if (lastOfferTime != null) {
            long delta = Math.abs(new Date().getTime() - lastOfferTime.getTime());
            if (delta <= DateUtils.DAY_IN_MILLIS) {
                return false;
            }
        }

        return true;
    }

    private boolean check(Context context, DownloadType type) {
        if (!enabled) {
            return false;
        }

        // Re-reading the offer rules here lets an opt-out or a recent offer recorded since start
        // switch tracking off for the rest of the session.
        enabled = canOffer(context);
        if (!enabled) {
            return false;
        }

        if (type == DownloadType.FILE) {
            if (fileDownloadCount <= 0) {
                return false;
            }
        }

        if (type == DownloadType.TORRENT) {
            if (torrentDownloadCount <= 0) {
                return false;
            }
        }

        if (type == DownloadType.FILE) {
            if (fileOpenCount <= 0) {
                return false;
            }
        }

        if (type == DownloadType.TORRENT) {
            if (torrentOpenCount <= 0) {
                return false;
            }
        }

        return true;
    }

    public void checkAndShow(Context context, DownloadType type) {
        if (!enabled) {
            return;
        }

        if (check(context, type)) {
            RateThisAppDialog.showRateDialog(context);
        }
    }

    public void notifyFileOpened() {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            fileOpenCount++;
        }
    }

    public void notifyTorrentOpened() {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            torrentOpenCount++;
        }
    }

    public void start(Context context) {
        enabled = canOffer(context);
        if (enabled) {
            DownloadFacade.addDownloadListener(new DownloadCounterListener(this, getClass().getName(), context));
        }
    }
}
