package com.fenribex.common.image.glide;

import com.bumptech.glide.j;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.r;

/**
 * Simple model loader that returns the ScreenShotMakerParams passed to it in
 * {@link #getResourceFetcher(ScreenShotMakerParams, int, int)} as data.
 * <p/>
 */
public class ScreenShotMakerPassThroughModelLoader implements r {
    /**
     * The fetcher does no I/O and ignores width and height. loadData returns the params
     * themselves, so cleanup and cancel have nothing to release. The id comes from the params.
     */
    public c getResourceFetcher(final ScreenShotMakerParams params, int width, int height) {
        return new c() {
            @Override
            public ScreenShotMakerParams loadData(j priority) {
                return params;
            }

            @Override
            public void cleanup() {}

            @Override
            public String getId() {
                return params.getId();
            }

            @Override
            public void cancel() {}
        };
    }

    @Override
    public c getResourceFetcher(Object model, int width, int height) {
        return getResourceFetcher((ScreenShotMakerParams) model, width, height);
    }
}
