/*
 * Shows one category of finished downloads as a list. refresh fetches every finished download from
 * DownloadFacade, keeps those the subclass's downloadMatchesCategory accepts, sorts them by the
 * "de_sort_mode" preference and hands them to a new DownloadsExplorerContentAdapter; when nothing
 * matches it shows a placeholder instead. The inflated view is cached in rootView and reused
 * across onCreateView calls, and refresh does nothing until that view exists. The activity stored
 * in onAttach is passed to the adapter and cleared in onDetach.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.misc.FileCategories;
import com.fenribex.util.FileUtils;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.view.adapters.DownloadsExplorerContentAdapter;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class DownloadsExplorerContentFragment extends Fragment
{
  private MainActivity mainActivity;
  private View rootView;

  /**
   * Decides for one download whether it belongs to this tab; refresh calls it once for each
   * finished download.
   */
  protected abstract boolean downloadMatchesCategory(Object download);

  /**
   * Helper for subclasses. A FileDownload matches when the category of its file name's extension
   * equals category; any other object, such as a torrent, never matches.
   */
  protected boolean fileDownloadMatchesCategory(Object download, int category)
  {
    if (download instanceof FileDownload)
    {
      return FileCategories.getCategory(FileUtils.getExtension(((FileDownload) download).getFileName())) == category;
    }
    return false;
  }

  /**
   * Builds a new list, so the later in-place sort reorders only this copy and not the list
   * returned by DownloadFacade.
   */
  private List filterDownloads(List downloads)
  {
    List downloadsList = new ArrayList<>();
    for(Object download : downloads)
    {
      if (downloadMatchesCategory(download))
      {
        downloadsList.add(download);
      }
    }
    return downloadsList;
  }

  /**
   * Sorts the given list in place and returns the same list. The mode is read from preferences on
   * every comparison. In all four modes a FileDownload sorts ahead of a torrent, because the
   * mixed-type branches return -1 or 1 before any negation.
   */
  private List sort(List downloads)
  {
    Collections.sort(downloads, new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs)
      {
        int result;
        // Traced with finish times t1 earlier than t2. Mode 0 computes t1.compareTo(t2) < 0 and
        // negates it, so newest comes first. Mode 1 returns the comparison as is, so oldest comes
        // first. Mode 2 gives names in case-insensitive ascending order and mode 3 negates that,
        // giving descending order.
        switch (PreferencesUtils.getInt(getActivity(), "de_sort_mode", 0)) {
          case 0:
            Date lhsF;
            Date rhsF;
            if ((lhs instanceof FileDownload) && rhs instanceof FileDownload) {
              lhsF = ((FileDownload) lhs).getFinished();
              rhsF = ((FileDownload) rhs).getFinished();
              // These early returns skip the negation at the end, so in this mode a left entry
              // with no finish time is placed after the right one.
              if (lhsF == null) {
                return 1;
              }
              if (rhsF == null) {
                return -1;
              }
            }
            else if (lhs instanceof FileDownload) {
              return -1;
            }
            else if (rhs instanceof FileDownload) {
              return 1;
            }
            else {
              // Reached only when neither side is a FileDownload; both are then cast to
              // TorrentDownload.
              lhsF = ((TorrentDownload) lhs).getFinished();
              rhsF = ((TorrentDownload) rhs).getFinished();
              if (lhsF == null) {
                return 1;
              }
              if (rhsF == null) {
                return -1;
              }
            }
            result = lhsF.compareTo(rhsF);
            break;
          case 1:
            if ((lhs instanceof FileDownload) && rhs instanceof FileDownload) {
              lhsF = ((FileDownload) lhs).getFinished();
              rhsF = ((FileDownload) rhs).getFinished();
              // Unlike mode 0, a missing finish time here sorts first.
              if (lhsF == null) {
                return -1;
              }
              if (rhsF == null) {
                return 1;
              }
            }
            else if (lhs instanceof FileDownload) {
              return -1;
            }
            else if (rhs instanceof FileDownload) {
              return 1;
            }
            else {
              lhsF = ((TorrentDownload) lhs).getFinished();
              rhsF = ((TorrentDownload) rhs).getFinished();
              if (lhsF == null) {
                return -1;
              }
              if (rhsF == null) {
                return 1;
              }
            }
            return lhsF.compareTo(rhsF);
          case 2:
            String lhsS, rhsS;
            if (lhs instanceof FileDownload && rhs instanceof FileDownload) {
              lhsS = ((FileDownload) lhs).getFileName();
              rhsS = ((FileDownload) rhs).getFileName();
              if (lhsS == null) {
                return -1;
              }
              if (rhsS == null) {
                return 1;
              }
            }
            else if (lhs instanceof FileDownload) {
              return -1;
            }
            else if (rhs instanceof FileDownload) {
              return 1;
            }
            else {
              lhsS = ((TorrentDownload) lhs).getTorrentFileName();
              rhsS = ((TorrentDownload) rhs).getTorrentFileName();
              if (lhsS == null) {
                return -1;
              }
              if (rhsS == null) {
                return 1;
              }
            }
            // Lowercasing both names makes the order ignore case, for example "apple" before
            // "Banana".
            return lhsS.toLowerCase().compareTo(rhsS.toLowerCase());
          case 3:
            if ((lhs instanceof FileDownload) && rhs instanceof FileDownload) {
              lhsS = ((FileDownload) lhs).getFileName();
              rhsS = ((FileDownload) rhs).getFileName();
              if (lhsS == null) {
                return -1;
              }
              if (rhsS == null) {
                return 1;
              }
            }
            else if (lhs instanceof FileDownload) {
              return -1;
            }
            else if (rhs instanceof FileDownload) {
              return 1;
            }
            else {
              lhsS = ((TorrentDownload) lhs).getTorrentFileName();
              rhsS = ((TorrentDownload) rhs).getTorrentFileName();
              if (lhsS == null) {
                return -1;
              }
              if (rhsS == null) {
                return 1;
              }
            }
            result = lhsS.toLowerCase().compareTo(rhsS.toLowerCase());
            break;
          default:
            // An unknown mode makes every pair compare equal. Because Collections.sort is stable,
            // the filtered order is then kept.
            return 0;
        }

        // Only modes 0 and 3 reach this line, so only they are reversed; modes 1 and 2 have
        // already returned.
        return 0 - result;
      }
    });
    return downloads;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for building the adapter; the cast requires the host activity to be a MainActivity.
    mainActivity = (MainActivity) activity;
    // Has an effect only when rootView was already built, for example when the fragment is
    // attached again after its view exists.
    refresh();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is built once and then reused. On later calls it is first removed from its old
    // parent, because Android will not add a view that still has a parent.
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.fragment_downloads_explorer_content, container, false);
      RecyclerView rvDownloads = (RecyclerView) rootView.findViewById(R.id.download_explorer_content_list);
      rvDownloads.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
      rvDownloads.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
      // Fills the list now that the RecyclerView and the placeholder exist.
      refresh();
    } else
    {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mainActivity = null;
  }

  public void refresh()
  {
    if (rootView != null)
    {
      View vPlaceHolder = rootView.findViewById(R.id.download_explorer_content_placeholder);
      RecyclerView rvDownloads = (RecyclerView) rootView.findViewById(R.id.download_explorer_content_list);
      // Fetched fresh on each call, so the tab reflects the finished downloads at the time of the
      // refresh.
      List downloads = filterDownloads(DownloadFacade.getAllFinishedDownloads());
      if (downloads.isEmpty())
      {
        rvDownloads.setVisibility(View.GONE);
        vPlaceHolder.setVisibility(View.VISIBLE);
      } else
      {
        vPlaceHolder.setVisibility(View.GONE);
        rvDownloads.setVisibility(View.VISIBLE);
        // Each refresh sets a new adapter over the sorted list rather than updating the old one.
        rvDownloads.setAdapter(new DownloadsExplorerContentAdapter(mainActivity, mainActivity, sort(downloads)));
      }
    }
  }
}
