package com.fenribex.common.image.glide;

import com.bumptech.glide.j;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.r;

/**
 * Simple model loader that returns the GeneratedBitmapParams passed to it in
 * {@link #getResourceFetcher(GeneratedBitmapParams, int, int)} as data.
 * <p/>
 */
public class GeneratedBitmapPassThroughModelLoader implements r {
    /**
     * The fetcher does no I/O and ignores width and height. loadData returns the params
     * themselves, so cleanup and cancel have nothing to release. The id comes from the params.
     */
    public c getResourceFetcher(final GeneratedBitmapParams params, int width, int height) {
        return new c() {
            @Override
            public GeneratedBitmapParams loadData(j priority) {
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
        return getResourceFetcher((GeneratedBitmapParams) model, width, height);
    }
}
