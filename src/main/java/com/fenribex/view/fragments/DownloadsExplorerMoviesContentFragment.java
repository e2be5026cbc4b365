package com.fenribex.view.fragments;

import com.fenribex.misc.FileCategories;

/**
 * Tab for movie files. Torrents never match.
 */
public class DownloadsExplorerMoviesContentFragment extends DownloadsExplorerContentFragment
{
  @Override
  protected boolean downloadMatchesCategory(Object download)
  {
    return fileDownloadMatchesCategory(download, FileCategories.MOVIES);
  }
}
