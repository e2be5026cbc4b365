/*
 * Holds what is known about a link, including its url, file name, mime type, size, credentials,
 * and whether it is HTML, a magnet link or a torrent. It acts on the link by opening it in a tab
 * or by queueing it with DownloadFacade and showing a toast. The four-argument constructor derives
 * the flags from url and mime type and fills a missing file name where it can. The no-argument
 * constructor leaves all fields at their defaults for load or the setters to fill. save and load
 * carry the state through a Bundle, and subclasses supply the toast message ids.
 */
package com.fenribex.common.link;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.download.DownloadFacade;
import com.fenribex.util.WebUtils;

import java.io.File;

/**
 * Convenience class for passing link data around.
 */
public abstract class LinkData {

    private long contentLength;
    private String fileName;
    private boolean html;
    private boolean magnetLink;
    private String mimeType;
    private String password;
    private boolean torrent;
    private String url;
    private String userName;

    public LinkData() {
        super();
    }

    /**
     * A magnet link always counts as a torrent; guessFileName runs last because it reads both
     * flags.
     */
    public LinkData(String url, String fileName, String mimeType, long contentLength) {
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.html = WebUtils.isHtml(mimeType);
        this.magnetLink = WebUtils.isMagnetLink(url);
        this.torrent = this.magnetLink || WebUtils.isTorrent(url, mimeType);
        guessFileName();
    }

    /**
     * Only an empty name is filled. A magnet link takes its display name. A torrent given as a
     * path starting with the separator, such as "/sdcard/a.torrent", or as a file URL gets a name
     * guessed from the url. Any other link keeps its empty name.
     */
    private void guessFileName() {
        if (this.isFileNameEmpty()) {
            if (this.magnetLink) {
                this.fileName = WebUtils.getDisplayNameFromMagnetLink(this.url);
            } else if (this.torrent && (this.url.startsWith(File.separator) || URLUtil.isFileUrl(this.url))) { // local torrent file
                this.fileName = URLUtil.guessFileName(this.url, null, null);
            }
        }
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Resource id of the toast shown after saveLink queues a plain file.
     */
    protected abstract int getFileAddedToQueueMsgId();

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPassword() {
        return password;
    }

    protected abstract int getTorrentAddedToQueueMsgId();

    public String getUrl() {
        return this.url;
    }

    public String getUserName() {
        return this.userName;
    }

    public boolean isFileNameEmpty() {
        return TextUtils.isEmpty(fileName);
    }

    public boolean isHtml() {
        return this.html;
    }

    public boolean isMagnetLink() {
        return this.magnetLink;
    }

    public boolean isTorrent() {
        return this.torrent;
    }

    /**
     * Only keys present in the bundle are applied, and absent ones keep their current values; html
     * is neither saved nor loaded, so a fresh instance reports isHtml false until setHtml is
     * called.
     */
    public void load(Bundle bundle) {
        if (bundle.containsKey("url")) {
            this.url = bundle.getString("url");
        }
        if (bundle.containsKey("fileName")) {
            this.fileName = bundle.getString("fileName");
        }
        if (bundle.containsKey("mimeType")) {
            this.mimeType = bundle.getString("mimeType");
        }
        if (bundle.containsKey("contentLength")) {
            this.contentLength = bundle.getLong("contentLength");
        }
        if (bundle.containsKey("userName")) {
            this.userName = bundle.getString("userName");
        }
        if (bundle.containsKey("password")) {
            this.password = bundle.getString("password");
        }
        if (bundle.containsKey("magnetLink")) {
            this.magnetLink = bundle.getBoolean("magnetLink");
        }
        if (bundle.containsKey("torrent")) {
            this.torrent = bundle.getBoolean("torrent");
        }
    }

    public void openLink(TopAppSectionsSupport appSectionsSupport) {
        TopAppSectionManager.openUrlInNewOrCurrentTab(appSectionsSupport, this.url);
    }

    /**
     * Null strings, a zero length and false flags are not written, so load keeps its defaults for
     * them; a length of -1 is written, while 0 is not.
     */
    public void save(Bundle bundle) {
        if (this.url != null) {
            bundle.putString("url", this.url);
        }
        if (this.fileName != null) {
            bundle.putString("fileName", this.fileName);
        }
        if (this.mimeType != null) {
            bundle.putString("mimeType", this.mimeType);
        }
        if (this.contentLength != 0) {
            bundle.putLong("contentLength", this.contentLength);
        }
        if (this.userName != null) {
            bundle.putString("userName", this.userName);
        }
        if (this.password != null) {
            bundle.putString("password", this.password);
        }
        if (this.magnetLink) {
            bundle.putBoolean("magnetLink", this.magnetLink);
        }
        if (this.torrent) {
            bundle.putBoolean("torrent", this.torrent);
        }
    }

    public void saveLink(Context context) {
        Resources resources;
        int msgId;
        // magnetLink is consulted only inside the torrent branch, and credentials go only with
        // plain files.
        if (this.torrent) {
            if (this.magnetLink) {
                DownloadFacade.queueTorrent(this.url, this.fileName);
            } else {
                // A torrent that is not a magnet link is queued with its known length.
                DownloadFacade.queueTorrent(this.url, this.contentLength, this.fileName);
            }
            resources = context.getResources();
            msgId = getTorrentAddedToQueueMsgId();
        } else {
            DownloadFacade.queueFile(this.url, this.mimeType, this.contentLength, this.userName, this.password,
                    this.fileName);
            resources = context.getResources();
            msgId = getFileAddedToQueueMsgId();
        }
        Toast.makeText(context, resources.getString(msgId), Toast.LENGTH_SHORT).show();
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    /**
     * The setters change only their own field: setting magnetLink true does not make torrent true.
     */
    public void setMagnetLink(boolean magnetLink) {
        this.magnetLink = magnetLink;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTorrent(boolean torrent) {
        this.torrent = torrent;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Both values are overwritten, even with null.
     */
    public void setUserNameAndPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

}
