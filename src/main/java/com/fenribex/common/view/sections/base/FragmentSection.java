package com.fenribex.common.view.sections.base;

/**
 * A section that is a plain fragment with no operations of its own for other screens (active
 * downloads, torrents, settings).
 */
public interface FragmentSection extends BaseSection {
}
