package com.fenribex.view.fragments;

/**
 * Tab with every finished download, files and torrents alike.
 */
public class DownloadsExplorerAllContentFragment extends DownloadsExplorerContentFragment
{
  @Override
  protected boolean downloadMatchesCategory(Object download)
  {
    return true;
  }
}
