/*
 * Lets Glide use a GeneratedBitmapParams as both the model and the data. The fetcher returns the
 * same params object, and GeneratedBitmapResourceDecoder turns it into a bitmap.
 */
package com.fenribex.common.image.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Simple model loader that returns the GeneratedBitmapParams passed to it in
 * {@link #getResourceFetcher(GeneratedBitmapParams, int, int)} as data.
 * <p/>
 */
public class GeneratedBitmapPassThroughModelLoader implements ModelLoader {
    public DataFetcher getResourceFetcher(final GeneratedBitmapParams params, int width, int height) {
        return new DataFetcher() {
            @Override
            public GeneratedBitmapParams loadData(Priority priority) {
                return params;
            }

            // Nothing is opened, so cleanup and cancel have nothing to release or stop.
            @Override
            public void cleanup() {}

            @Override
            public String getId() {
                // The params' id becomes the fetch's cache key, so params with equal ids share
                // cached bitmaps.
                return params.getId();
            }

            @Override
            public void cancel() {}
        };
    }

    @Override
    public DataFetcher getResourceFetcher(Object model, int width, int height) {
        return getResourceFetcher((GeneratedBitmapParams) model, width, height);
    }
}
