package com.fenribex.view.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager with predictive item animations turned off. The history list
 * changes whole batches at once (see HistoryAdapter), which predictive animations cannot follow.
 */
class HistoryFragment$PADisabledLinearLayoutManager extends LinearLayoutManager {

    public HistoryFragment$PADisabledLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
