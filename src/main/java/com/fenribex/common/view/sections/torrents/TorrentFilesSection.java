package com.fenribex.common.view.sections.torrents;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * Files of one torrent download, chosen by its item id.
 */
public interface TorrentFilesSection extends BaseSection {

    public void setTorrentDownloadItemId(long torrentDownloadItemId);

}
