/*
 * Animates a row's progress bar and percent text. It keeps one animator per list position in a
 * static list of weak references, so a new update for a position first cancels that position's
 * running animation.
 */
package com.fenribex.view.adapters;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseDownloadListAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by all subclass instances. Indexes are row positions, and entries
     * may be null or cleared references.
     */
    private static ArrayList animators = new ArrayList();

    /**
     * Sets the value at once when animate is false, the target is 0 or less or 100 or more, or the
     * bar already stands at or above the target. Otherwise it counts linearly over 777 ms from the
     * current value, for example from 40 up to 65.
     */
    protected void animateProgress(final int position, final TextView view, final ProgressBar bar, int progress, boolean animate) {
        if (position < animators.size()) {
            WeakReference<ValueAnimator> weakInstance = (WeakReference) animators.get(position);

            if (weakInstance != null) {
                ValueAnimator animator = weakInstance.get();

                if (animator != null) {
                    animator.cancel();
                }
            }

            animators.set(position, null);
        }

        int currentProgress = bar.getProgress();

        if (!animate || progress <= 0 || progress >= 100 || currentProgress >= progress) {
            view.setText(Utils.formatProgress(progress));
            bar.setProgress(progress);
        } else {
            final ValueAnimator animator = ValueAnimator.ofInt(currentProgress, progress);

            animator.setDuration(777);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // The animated value is read through its string form; a frame whose value
                        // does not parse is skipped.
                        int animatedProgress = Integer.valueOf(animator.getAnimatedValue().toString());
                        view.setText(Utils.formatProgress(animatedProgress));
                        bar.setProgress(animatedProgress);
                    } catch (NumberFormatException e) {
                        //[ignore]
                    }
                }
            });

            // The list is grown first, because set requires position to be below the list size.
            Utils.ensureSize(animators, position + 1);
            animators.set(position, new WeakReference<>(animator));
            animator.start();
        }
    }
}
