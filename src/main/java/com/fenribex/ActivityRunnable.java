/*
 * Wraps a MainActivity so that running it passes that same activity to a_2.c, for use wherever a
 * Runnable is expected.
 */
package com.fenribex;

import android.support.a.a_2;

class ActivityRunnable implements Runnable {
    private MainActivity activity;

    ActivityRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        a_2.c(activity);
    }
}
