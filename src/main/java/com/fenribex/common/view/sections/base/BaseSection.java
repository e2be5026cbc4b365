package com.fenribex.common.view.sections.base;

import com.fenribex.common.view.sections.TopAppSection;

/**
 * A top-level section as handed out by TopAppSectionsSupport. The specific section types extend it.
 */
public interface BaseSection extends TopAppSection {
}
