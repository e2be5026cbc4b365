package com.fenribex.common.view.sections;

import android.os.Bundle;

import com.fenribex.common.view.toolbar.SectionToolbar;

/**
 * One top-level screen shown by TopAppSectionManager. It is built by reflection and then given its
 * arguments through initialize; MainActivity and MainToolbar read its look and toolbar from here.
 */
public interface TopAppSection {

    public void initialize(Bundle args);

    public String getCustomTag();

    public int getSectionNumber();

    public SectionToolbar getToolbar();

    public int getPrimaryColor();

    public boolean isBannerEnabled();

    public boolean containsWebView();

    public boolean hasProgressBar();

    public boolean isEditMode();

    public void setEditMode();

    public void setNormalMode();

    public void startVoiceInput();

}
