/*
 * Shows the saved favorite sites in a RecyclerView, or a placeholder when there are none. refresh
 * reads the whole list from FavoriteSitesManager and sets a new FavoritesAdapter. It runs when the
 * view is created, on attach, and whenever the manager reports an added site through the listener
 * registered in onAttach and removed in onDetach. Tapping a row's delete control opens a removal
 * dialog for that site; tapping anywhere else on the row opens the site's URL.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.favorites.FavoriteSitesListener;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.view.adapters.FavoritesAdapter;
import com.fenribex.view.dialogs.RemoveFavoriteSiteDialog;
import com.fenribex.view.toolbar.FavoritesListToolbar;
import android.support.v7.widget.DividerItemDecoration;
import com.fenribex.view.widget.ItemClickSupport;

import java.util.List;

public class FavoritesFragment extends BaseFragment implements FavoritesListSection
{
  private View rootView;
  private FavoritesListToolbar toolbar;

  private void addListeners() {
    // A newly added site rebuilds the whole list from the manager.
    FavoriteSitesManager.instance.addFavoriteSitesListener(new FavoriteSitesListener() {
      public void onFavoriteSiteAdded() {
        refresh();
      }
      public String getId() {
        // This id is the key removeListeners passes to the manager, so the two must stay equal for
        // the listener to be unregistered.
        return FavoritesFragment.class.getName();
      }
    });
  }

  private void removeListeners()
  {
    FavoriteSitesManager.instance.removeFavoriteSitesListener(FavoritesFragment.class.getName());
  }

  @Override
  protected boolean checkPermissions()
  {
    return false;
  }

  @Override
  public int getPrimaryColor()
  {
    return ContextCompat.getColor(getContext(), R.color.main_favorites);
  }

  @Override
  public SectionToolbar getToolbar()
  {
    return toolbar;
  }

  @Override
  public void initialize(Bundle arguments)
  {
    // Section number 2 identifies this section to BaseFragment; the caller's bundle is changed and
    // then set as the arguments.
    arguments.putInt("BaseFragment.ARG_SECTION_NUMBER", 2);
    setArguments(arguments);
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // A new toolbar is made when none exists or when the fragment is attached to a different
    // activity from the one the toolbar was built with.
    if ((toolbar == null) || (toolbar.getContext() != activity)) {
      toolbar = new FavoritesListToolbar(activity, this);
    }
    // Does nothing until onCreateView has built rootView, so on the first attach only the listener
    // registration takes effect.
    refresh();
    addListeners();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is built once and reused; on later calls it is detached from its old parent so it
    // can be added again.
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

      RecyclerView rvFavorites = (RecyclerView) rootView.findViewById(R.id.favorites_list);
      rvFavorites.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
      rvFavorites.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
      refresh();

      ItemClickSupport.addTo(rvFavorites).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View view) {
          // The site is looked up by the clicked position in the adapter set by the latest
          // refresh.
          FavoriteSite site = ((FavoritesAdapter)recyclerView.getAdapter()).getItem(position);
          // The clicked view's id picks the action: the delete control asks for removal, and any
          // other view opens the site.
          if (view.getId() == R.id.f_delete) {
            RemoveFavoriteSiteDialog.newInstance(site.getId(), site.getTitle()).showDialog(mainActivity);
          } else {
            TopAppSectionManager.openUrlInNewOrCurrentTab(mainActivity, site.getUrl());
          }
        }
      });
    } else {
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
    this.removeListeners();
  }

  @Override
  public void refresh()
  {
    if (rootView != null)
    {
      View vPlaceholder = rootView.findViewById(R.id.favorites_placeholder);
      RecyclerView rvFavorites = (RecyclerView) rootView.findViewById(R.id.favorites_list);

      // The full list is read on every call; an empty list hides the RecyclerView and shows the
      // placeholder.
      List favorites = FavoriteSitesManager.instance.getFavorites();
      if (favorites.isEmpty()) {
        rvFavorites.setVisibility(View.GONE);
        vPlaceholder.setVisibility(View.VISIBLE);
      } else {
        vPlaceholder.setVisibility(View.GONE);
        rvFavorites.setVisibility(View.VISIBLE);
        // A new adapter replaces the previous one, so the whole list is redrawn from the current
        // favorites.
        rvFavorites.setAdapter(new FavoritesAdapter(favorites));
      }
    }
  }
}
