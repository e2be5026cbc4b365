/*
 * Decides what happens to a link. An HTML page opens in a tab unless saving was forced. A magnet
 * link, or a link with a known file name, goes to a download confirmation dialog, or straight to
 * the queue when confirmation is skipped. Any other link first gets a HEAD request for its name,
 * type and size and then follows the same choice. forceSave, skipConfirmation and
 * setUserNameAndPassword return this and take effect only when called before process.
 */
package com.fenribex.common.link;

import com.fenribex.MainActivity;
import com.fenribex.common.MainActivityHolder;
import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;
import com.fenribex.util.PermissionsFacade;
import com.fenribex.util.UserNameAndPassword;
import com.fenribex.util.WebUtils;
import com.fenribex.view.dialogs.ConfirmFileDownloadDialog;
import com.fenribex.view.dialogs.ConfirmTorrentDownloadDialog;

public abstract class LinkProcessor {

    /**
     * Replaced with the result of createLinkData once the HEAD request completes.
     */
    LinkData linkData;
    boolean forced;

    private MainActivityHolder activityHolder;
    private boolean confirmationSkipped;

    public LinkProcessor(LinkData linkData) {
        this.linkData = linkData;
        activityHolder = new MainActivityHolder();
    }

    /**
     * Lets the subclass build the right LinkData subtype from the HEAD request's results.
     */
    public abstract LinkData createLinkData(String url, String fileName, String mimeType, long contentLength);

    public LinkProcessor forceSave() {
        forced = true;
        return this;
    }

    /**
     * Returns silently when the activity is gone or finishing.
     */
    final void openLink() {
        MainActivity activity = activityHolder.get();
        if (activity == null) {
            Logger.i("mg", "LinkProcessor referring null Activity");
            return;
        }

        if (!activity.isFinishing()) {
            linkData.openLink(activity);
        }
    }

    final void promptAndSave() {
        MainActivity activity = activityHolder.get();
        if (activity == null) {
            Logger.i("mg", "LinkProcessor referring null Activity");
            return;
        }

        if (!activity.isFinishing()) {
            // With confirmation skipped, the link is queued at once with no dialog.
            if (confirmationSkipped) {
                linkData.saveLink(activity);
                return;
            }
            if (linkData.isTorrent()) {
                ConfirmTorrentDownloadDialog dialog = ConfirmTorrentDownloadDialog.newInstance(linkData);
                dialog.showDialog(activity);
            } else {
                ConfirmFileDownloadDialog dialog = ConfirmFileDownloadDialog.newInstance(linkData);
                dialog.showDialog(activity);
            }
        }
    }

    public void process(MainActivity activity) {
        if (activity == null) {
            Logger.i("mg", "LinkProcessor referred to with null Activity");
            return;
        }
        // Until storage is initialized, this call only runs the permission check and returns; the
        // link is not handled, and process must be called again.
        if (!Storage.INSTANCE.initialized()) {
            PermissionsFacade.isStoragePermissionsGranted(activity);
            return;
        }

        // The activity is stored first, because openLink and promptAndSave read it from the
        // holder, including when called later from onPostExecute.
        activityHolder.set(activity);

        // A forced HTML link skips this branch and is handled like any other file.
        if (!forced && linkData.isHtml()) {
            openLink();
        } else if (linkData.isMagnetLink()) {
            promptAndSave();
        } else if (!linkData.isFileNameEmpty()) {
            promptAndSave();
        } else {
            /* file name unknown: request the headers with a HEAD request first */
            final LinkData given = linkData;
            // given keeps the LinkData from before the request, because the linkData field is
            // reassigned in onPostExecute.
            new HttpHeadTask() {
                @Override
                protected void onPostExecute(String fileName) {
                    // url, contentDisposition, mimeType and contentLength here are the
                    // HttpHeadTask fields filled by the request. linkData is replaced, so html is
                    // re-derived from the mime type the server returned; the credentials go over.
                    linkData = createLinkData(url, (fileName == null) ? WebUtils.guessFileName(url, contentDisposition,
                            mimeType) : fileName, mimeType, contentLength);
                    linkData.setUserNameAndPassword(given.getUserName(), given.getPassword());
                    if (!forced && linkData.isHtml()) {
                        openLink();
                    } else {
                        promptAndSave();
                    }
                }
            }.execute(linkData.getUrl(), linkData.getUserName(), linkData.getPassword());
        }
    }

    /**
     * A null argument leaves the credentials unchanged; they reach the HEAD request only if set
     * before process.
     */
    public LinkProcessor setUserNameAndPassword(UserNameAndPassword unp) {
        if (unp != null) {
            linkData.setUserNameAndPassword(unp.getUserName(), unp.getPassword());
        }
        return this;
    }

    public LinkProcessor skipConfirmation() {
        confirmationSkipped = true;
        return this;
    }

}
