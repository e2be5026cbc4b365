package com.fenribex.view.fragments;

import com.fenribex.download.core.FileDownload;
import com.fenribex.misc.FileCategories;
import com.fenribex.util.FileUtils;

/**
 * Tab for everything not in the apps and games, music or movies categories. Objects that are not
 * FileDownload always match, so torrents appear here.
 */
public class DownloadsExplorerOtherContentFragment extends DownloadsExplorerContentFragment
{
  @Override
  protected boolean downloadMatchesCategory(Object download)
  {
    if ((download instanceof FileDownload)) {
      int category = FileCategories.getCategory(FileUtils.getExtension(((FileDownload) download).getFileName()));
      if (category == FileCategories.APPS_AND_GAMES) {
        return false;
      }
      if (category == FileCategories.MUSIC) {
        return false;
      }
      if (category == FileCategories.MOVIES) {
        return false;
      }
    }

    return true;
  }
}
