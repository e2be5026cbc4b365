/*
 * Shows a preference row that cannot be selected, with setText writing the information text into
 * the summary line under the title.
 */
package com.fenribex.view.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Read-only preference row that shows an information text under its title.
 */
public class TextInfoPreference extends Preference {

    public TextInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors turn selection off, so the row ignores taps whichever constructor
        // inflation uses.
        setSelectable(false);
    }

    public TextInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSelectable(false);
    }

    public void setText(String text) {
        setSummary(text);
    }

}
