/*
 * Provides the shared behaviour of the app's sections. It keeps the hosting MainActivity from
 * onAttach until onDetach and notifies it both on attach and after the activity is created. It
 * also tracks a normal/edit mode flag and gives default, mostly no-op, hooks that subclasses
 * override. Saving and restoring state goes through saveState and restoreState, which
 * onSaveInstanceState and onActivityCreated call. When a subclass's checkPermissions returns true,
 * onViewCreated puts a dimming overlay over the view while storage is uninitialized and permission
 * is missing.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.storage.Storage;
import com.fenribex.util.PermissionsFacade;
import com.fenribex.util.Utils;

public abstract class BaseFragment extends Fragment implements TopAppSection{

    /**
     * Valid only between onAttach and onDetach; subclasses must check it for null outside that
     * window.
     */
    protected MainActivity mainActivity;

    // state: 0 - normal, 1 - edit
    private int mode = 0;

    public boolean back() {
        // False means the back press was not handled here.
        return false;
    }

    /**
     * When false, onViewCreated neither dims nor undims the view.
     */
    protected abstract boolean checkPermissions();

    @Override
    public String getCustomTag() {
        return getClass().getName();
    }

    @Override
    public boolean containsWebView() {
        return false;
    }

    @Override
    public boolean hasProgressBar() {
        return false;
    }

    public void redrawRootView() {
        // does nothing by default
    };

    @Override
    public void startVoiceInput() {
        // does nothing by default
    };

    @Override
    public int getSectionNumber() {
        // Reads the number each subclass's initialize stores. If no arguments were set,
        // getArguments is null and this throws.
        return getArguments().getInt("BaseFragment.ARG_SECTION_NUMBER");
    }

    @Override
    public SectionToolbar getToolbar() {
        // Builds a new toolbar on each call; subclasses that cache their own override this.
        return new DefaultAppToolbar(getActivity(), this);
    }

    @Override
    public boolean isEditMode() {
        return mode == 1;
    }

    @Override
    public void setEditMode() {
        mode = 1;
    }

    @Override
    public void setNormalMode() {
        mode = 0;
    }

    @Override
    public boolean isBannerEnabled() {
        return true;
    }

    protected void copyToClipboard(final Context context, final CharSequence label, final CharSequence text,
                            final boolean showMessage) {
        // Each guard below ends the copy silently, so a failed copy shows no message.
        if (context == null)
            return;

        if (TextUtils.isEmpty(text))
            return;

        ClipData clip = ClipData.newPlainText(Utils.nullTo(label, ""), text);
        if (clip == null)
            return;

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return;

        clipboard.setPrimaryClip(clip);

        if (showMessage)
            Toast.makeText(context, getString(R.string.msg_text_copied), Toast.LENGTH_SHORT).show();
    }

    // =================================================================
    // Fragment methods
    // =================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails with ClassCastException unless the host activity is a MainActivity.
        mainActivity = (MainActivity) activity;
        mainActivity.onSectionAttached(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mainActivity != null) {
            mainActivity.onSectionAttachedAfterActivityCreated(this);
        }

        // Only a recreated fragment has saved state, so restoreState is skipped on first creation.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, initialized storage undims the view without checking the permission.
        // Uninitialized storage with permission granted also undims it, and only when both are
        // lacking does the view stay dimmed.
        if (checkPermissions()) {
            if (!Storage.INSTANCE.initialized()) {
                if (!PermissionsFacade.isStoragePermissionsGranted(mainActivity)) {
                    dimContainer((ViewGroup) getView());
                    return;
                }
            }

            unDimContainer((ViewGroup) getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveState(outState);
    }

    protected void saveState(Bundle state) {
        // do nothing
    }

    protected void restoreState(Bundle savedInstanceState) {
        // do nothing
    }

    protected void dimContainer(final ViewGroup container) {
        if (container == null)
            return;

        // An existing overlay is removed and added again so it becomes the last child and is drawn
        // above everything else.
        View dim = container.findViewById(R.id.dimmer_view_over_container);

		if (dim == null) {
			dim = new LinearLayout(container.getContext());
			dim.setId(R.id.dimmer_view_over_container);
            dim.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dim.setBackgroundColor(Color.BLACK);
            dim.setAlpha(0.6f);
			// The empty listener makes the overlay clickable, so it takes touches meant for the
			// views beneath it.
			dim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing
				}
			});
		} else {
            container.removeView(dim);
        }

        container.addView(dim);
    }

    protected void unDimContainer(final ViewGroup container) {
        if (container == null)
            return;
        // If no overlay exists this does nothing, so it can be called repeatedly.
        final View dim = container.findViewById(R.id.dimmer_view_over_container);
        if (dim != null) {
            container.removeView(dim);
        }

    }
}
