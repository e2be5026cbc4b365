package com.fenribex.view.fragments;

import com.fenribex.misc.FileCategories;

/**
 * Tab for application and game files. Torrents never match.
 */
public class DownloadsExplorerAppsGamesContentFragment extends DownloadsExplorerContentFragment
{
  @Override
  protected boolean downloadMatchesCategory(Object download)
  {
    return fileDownloadMatchesCategory(download, FileCategories.APPS_AND_GAMES);
  }
}
