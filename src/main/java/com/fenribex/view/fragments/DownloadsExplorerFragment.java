/*
 * Hosts the downloads explorer section: a ViewPager with five category tabs built from
 * DownloadsExplorerContentFragment subclasses and linked to a TabLayout. While attached, it
 * registers a download listener under this class's name. When a download's completed details load
 * or a download is removed, the listener posts to the handler, marks the pager adapter invalidated
 * and calls notifyDataSetChanged. The pager then recreates its pages, which query the finished
 * downloads again. The root view and pager are built once and reused across onCreateView calls.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.R;
import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;
import com.fenribex.common.view.toolbar.DownloadsExplorerToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.DownloadAdapter;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.Downloadable;

public class DownloadsExplorerFragment extends BaseFragment implements DownloadsExplorerSection
{
  /**
   * Created with the fragment, so posted work runs on the looper of the thread that created it.
   * Listener callbacks go through it before touching the pager.
   */
  private final Handler handler = new Handler();

  ViewPager pager;

  private DownloadsExplorerToolbar toolbar;
  private View rootView;

  /**
   * The listener is keyed by the class name, which removeListeners uses to unregister it. onAttach
   * adds it and onDetach removes it.
   */
  private void addListeners() {
    DownloadFacade.addDownloadListener(new DownloadAdapter(DownloadsExplorerFragment.class.getName()) {
      @Override
      public void onCompletedDetailsLoaded(final Downloadable download) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            DownloadsExplorerPagerAdapter adapter;
            if (pager != null) {
              adapter = (DownloadsExplorerPagerAdapter) pager.getAdapter();
              if (adapter != null) {
                // Set before notifying so that getItemPosition returns POSITION_NONE and the pager
                // rebuilds its pages.
                adapter.invalidated = true;
                pager.getAdapter().notifyDataSetChanged();
              }
            }
          }
        });
      }
      @Override
      public void onDownloadRemoved(final Downloadable download)
      {
        handler.post(new Runnable() {
          @Override
          public void run()
          {
            if (pager != null)
            {
              DownloadsExplorerPagerAdapter adapter = (DownloadsExplorerPagerAdapter)pager.getAdapter();
              if (adapter != null) {
                adapter.invalidated = true;
                pager.getAdapter().notifyDataSetChanged();
              }
            }
          }
        });
      }
    });
  }

  private void removeListeners()
  {
    DownloadFacade.removeDownloadListener(DownloadsExplorerFragment.class.getName());
  }

  @Override
  protected boolean checkPermissions()
  {
    return false;
  }

  @Override
  public int getPrimaryColor()
  {
    return ContextCompat.getColor(getContext(), R.color.main_downloads_explorer);
  }

  @Override
  public SectionToolbar getToolbar()
  {
    return toolbar;
  }

  @Override
  public void initialize(Bundle arguments)
  {
    // Section number 3 identifies this section to BaseFragment. The caller's bundle is changed and
    // then set as this fragment's arguments.
    arguments.putInt("BaseFragment.ARG_SECTION_NUMBER", 3);
    setArguments(arguments);
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // A new toolbar is made when none exists or when the fragment is attached to a different
    // activity from the one the toolbar was built with.
    if ((toolbar == null) || (toolbar.getContext() != activity)) {
      toolbar = new DownloadsExplorerToolbar(activity, this);
    }
    addListeners();
    // Before onCreateView has run, pager is null, so this posted refresh does nothing on the first
    // attach.
    refresh();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.fragment_downloads_explorer, container, false);
      pager = (ViewPager) rootView.findViewById(R.id.download_explorer_pager);
      setupViewPager(pager);
      TabLayout tabs = (TabLayout) rootView.findViewById(R.id.tabs);
      // The tab labels come from the adapter's getPageTitle.
      tabs.setupWithViewPager(pager);
      tabs.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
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
  public void onDetach()
  {
    super.onDetach();
    removeListeners();
  }

  @Override
  public void refresh()
  {
    handler.post(new Runnable()
    {
      @Override
      public void run() {
        DownloadsExplorerPagerAdapter adapter;
        if (pager != null) {
          adapter = (DownloadsExplorerPagerAdapter)pager.getAdapter();
          // The same invalidate-then-notify step as in the listener callbacks, posted so it runs
          // on the handler's thread.
          adapter.invalidated = true;
          pager.getAdapter().notifyDataSetChanged();
        }
      }
    });
  }

  private void setupViewPager(ViewPager viewPager)
  {
    // The class array and the title array are read at the same position, so index 0 is the All
    // tab, followed by apps and games, music, movies and other. getCount takes the number of
    // titles.
    DownloadsExplorerPagerAdapter adapter = new DownloadsExplorerPagerAdapter(this, getFragmentManager(), new Class[] { DownloadsExplorerAllContentFragment.class, DownloadsExplorerAppsGamesContentFragment.class, DownloadsExplorerMusicContentFragment.class, DownloadsExplorerMoviesContentFragment.class, DownloadsExplorerOtherContentFragment.class }, new String[] { getString(R.string.download_explorer_content_all), getString(R.string.download_explorer_content_apps_and_games), getString(R.string.download_explorer_content_music), getString(R.string.download_explorer_content_movies), getString(R.string.download_explorer_content_other) });
    viewPager.setAdapter(adapter);
  }
}
