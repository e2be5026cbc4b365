package com.fenribex.view.fragments;

import com.fenribex.misc.FileCategories;

/**
 * Tab for music files. Torrents never match.
 */
public class DownloadsExplorerMusicContentFragment extends DownloadsExplorerContentFragment
{
  @Override
  protected boolean downloadMatchesCategory(Object download)
  {
    return fileDownloadMatchesCategory(download, FileCategories.MUSIC);
  }
}
