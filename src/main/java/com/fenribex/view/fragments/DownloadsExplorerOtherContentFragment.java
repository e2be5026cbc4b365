package com.fenribex.view.fragments;

import com.fenribex.download.core.FileDownload;
import com.fenribex.misc.FileCategories;
import com.fenribex.util.FileUtils;

/**
 * Tab for everything not in categories 9, 1 or 2. Objects that are not FileDownload always match,
 * so torrents appear here.
 */
public class DownloadsExplorerOtherContentFragment extends DownloadsExplorerContentFragment
{
  @Override
  protected boolean downloadMatchesCategory(Object download)
  {
    if ((download instanceof FileDownload)) {
      int category = FileCategories.getCategory(FileUtils.getExtension(((FileDownload) download).getFileName()));
      if (category == 9) {
        return false;
      }
      if (category == 1) {
        return false;
      }
      if (category == 2) {
        return false;
      }
    }

    return true;
  }
}
