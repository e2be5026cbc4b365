/*
 * Lists favorite sites in a ListView through an Old_FavoritesAdapter whose actions are defined
 * inline: delete opens a confirmation dialog and open shows the site in the browser tab. Each
 * attach registers a FavoritesRefreshListener with FavoriteSitesManager. Detach removes listeners
 * by this class's name, which is the id that listener reports. The view is inflated once; every
 * later onCreateView and each added-site notification reload the adapter from the manager.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenribex.R;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.favorites.FavoriteSitesListener;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.view.adapters.Old_FavoritesAdapter;
import com.fenribex.view.dialogs.RemoveFavoriteSiteDialog;
import com.fenribex.view.toolbar.FavoritesListToolbar;

public class Old_FavoritesListFragment extends BaseFragment implements FavoritesListSection {

    private FavoritesListToolbar toolbar;
    private View rootView;

    private void addListeners() {
        // A new listener object is created on each attach. Removal works by id, so it does not
        // need this instance.
        FavoriteSitesManager.instance.addFavoriteSitesListener(new FavoritesRefreshListener(this));
    }

    private void removeListeners() {
        FavoriteSitesManager.instance.removeFavoriteSitesListener(Old_FavoritesListFragment.class.getName());
    }

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    public int getPrimaryColor() {
        return Color.rgb(233, 30, 99);
    }

    public SectionToolbar getToolbar() {
        return toolbar;
    }

 public void initialize(Bundle args) {
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 2);
        this.setArguments(args);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toolbar is rebuilt on first attach or when attached to a different activity.
        if(toolbar == null || toolbar.getContext() != activity)
            toolbar = new FavoritesListToolbar(activity, this);
        addListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
            final ListView favoritesList = (ListView)rootView.findViewById(R.id.favorites_list);
            // The adapter starts with the favorites held at creation time; refresh later replaces
            // its values.
            Old_FavoritesAdapter listAdapter = new Old_FavoritesAdapter(getActivity(), FavoriteSitesManager.instance.getFavorites()) {
                @Override
                protected void deleteSite(FavoriteSite site) {
                    // Deletion is not done here; the dialog receives the site's id and title.
                    RemoveFavoriteSiteDialog.newInstance(site.getId(), site.getTitle()).showDialog(mainActivity);
                }
                @Override
                protected void openSite(FavoriteSite site) {
                    mainActivity.showBrowserTab(site.getUrl());
                }
            };
            favoritesList.setAdapter(listAdapter);
            rootView.setTag(favoritesList);
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            // A reused view reloads the favorites, which may have changed while it was detached.
            refresh();
        }
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    public void redrawRootView() {
        if (rootView != null) {
            ListView listView = (ListView)rootView.findViewById(R.id.favorites_list);
            if (listView != null) {
                Old_FavoritesAdapter listAdapter = (Old_FavoritesAdapter)listView.getAdapter();
                // The delete-button flag follows isEditMode. Setting the same adapter again makes
                // the list rebuild its rows with that flag.
                listAdapter.setShowDeleteButton(isEditMode());
                listView.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Requires rootView to exist, since the list and its adapter are looked up through it.
     */
    public void refresh() {
        ListView listView = (ListView)rootView.findViewById(R.id.favorites_list);
        Old_FavoritesAdapter listAdapter = (Old_FavoritesAdapter)listView.getAdapter();
        listAdapter.setValues(FavoriteSitesManager.instance.getFavorites());
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Favorites listener of Old_FavoritesListFragment, registered under that class's name. A newly
     * added site reloads the list.
     */
    static class FavoritesRefreshListener implements FavoriteSitesListener {

        private final Old_FavoritesListFragment fragment;

        FavoritesRefreshListener(Old_FavoritesListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public String getId() {
            // Returns the same name removeListeners passes, which is how this listener is found
            // again for removal.
            return Old_FavoritesListFragment.class.getName();
        }

        @Override
        public void onFavoriteSiteAdded() {
            fragment.refresh();
        }
    }
}
