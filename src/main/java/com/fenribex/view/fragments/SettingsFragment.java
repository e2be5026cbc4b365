/*
 * Shows the app's preference screen, built from the preferences XML resource, as one section of
 * MainActivity. onAttach stores the activity and builds the settings toolbar. onCreate wires the
 * download-folder preference to open the directory chooser. onActivityCreated fills the free-space
 * and folder summaries from Storage, then tells the activity the section is ready. The section
 * number travels in the fragment arguments set by initialize, so initialize must run before
 * getSectionNumber.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.MainActivity;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.common.view.sections.base.FragmentSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.common.view.toolbar.SettingsToolbar;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.view.widget.TextInfoPreference;

public class SettingsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment implements FragmentSection {

    protected MainActivity activity;
    private SettingsToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be loaded before findPreference below; without them "defDownloadDir" is
        // not found and pref is null.
        addPreferencesFromResource(com.fenribex.R.xml.preferences);

        Preference pref = findPreference("defDownloadDir");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The listener reads the activity field only when clicked, and onAttach has
                    // set it by then because it runs before onCreate.
                    new AnalyticsManager(activity).track("UI Event", "Default download folder OPENED", "");
                    activity.showDirectoryChooserSection().openFolder(Storage.INSTANCE.getBaseDownloadsDir());
                    // Returning true marks the click as handled.
                    return true;
                }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing null removes the divider lines between preference rows.
        getListView().setDivider(null);

        // Both summaries and the attach callback need the activity, so all three are skipped when
        // it is not set.
        if (activity != null) {
            TextInfoPreference prefInfo = (TextInfoPreference) findPreference("freeSpace");
            if (prefInfo != null) {
                prefInfo.setText(Utils.formatSize(activity, Storage.INSTANCE.getFreeSpace()));
            }
            Preference downloadDirPref = findPreference("defDownloadDir");
            if (downloadDirPref != null) {
                // The summary shows the base downloads path, with "Unknown" handed to Utils.nullTo
                // as the fallback.
                downloadDirPref.setSummary(Utils.nullTo(Storage.INSTANCE.getBaseDownloadsDirPath(), "Unknown"));
            }
            activity.onSectionAttachedAfterActivityCreated(this);
        }
    }

    /**
     * No-op, like the two mode setters below: this section takes no voice input, and isEditMode
     * always returns false.
     */
    @Override
    public void startVoiceInput() {

    }

    @Override
    public void setEditMode() {

    }

    @Override
    public void setNormalMode() {

    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public boolean containsWebView() {
        return false;
    }

    @Override
    public boolean hasProgressBar() {
        return false;
    }

    @Override
    public String getCustomTag() {
        // Uses the runtime class name, e.g. "com.fenribex.view.fragments.SettingsFragment", so a
        // subclass would get its own tag.
        return this.getClass().getName();
    }

    @Override
    public int getSectionNumber() {
        // Reads the value initialize stored; getArguments is null if initialize never ran.
        return getArguments().getInt("BaseFragment.ARG_SECTION_NUMBER");
    }

    @Override
    public int getPrimaryColor() {
        return android.support.v4.content.ContextCompat.getColor(getContext(), com.fenribex.R.color.main_settings);
    }

    @Override
    public boolean isBannerEnabled() {
        return true;
    }

    @Override
    public void initialize(Bundle args) {
        // 7 identifies this section.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 7);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (MainActivity) activity;
        this.activity.onSectionAttached(this);

        // Keeps the toolbar across re-attaches to the same activity and builds a new one when the
        // activity instance differs, e.g. after the activity is recreated.
        if (toolbar == null || toolbar.getContext() != activity)
            toolbar = new SettingsToolbar(activity, this);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

}
