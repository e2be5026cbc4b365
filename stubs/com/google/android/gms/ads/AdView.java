// Stand-in for Google Mobile Ads' banner AdView. The ads SDK is not part of this build. It reads no
// XML attributes, so layouts must not set ads:* ones.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty banner view. A load always succeeds: onAdLoaded arrives on a later turn of the main
 * thread, never inside the load call. While paused the answer waits for resume, and after destroy
 * no callback is made.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loadPending;
    private boolean paused;
    private boolean destroyed;

    private final Runnable answerLoad = new Runnable() {
        @Override
        public void run() {
            if (destroyed || paused || !loadPending) {
                return;
            }
            loadPending = false;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        loadPending = true;
        handler.post(answerLoad);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void resume() {
        paused = false;
        if (loadPending && !destroyed) {
            handler.post(answerLoad);
        }
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        loadPending = false;
        handler.removeCallbacks(answerLoad);
        listener = null;
    }
}
