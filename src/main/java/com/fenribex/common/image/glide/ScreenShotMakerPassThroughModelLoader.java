/*
 * Lets Glide use a ScreenShotMakerParams as both the model and the data. The fetcher hands back
 * the same params, and ScreenShotMakerResourceDecoder takes the screenshot from them.
 */
package com.fenribex.common.image.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Simple model loader that returns the ScreenShotMakerParams passed to it in
 * {@link #getResourceFetcher(ScreenShotMakerParams, int, int)} as data.
 * <p/>
 */
public class ScreenShotMakerPassThroughModelLoader implements ModelLoader {
    public DataFetcher getResourceFetcher(final ScreenShotMakerParams params, int width, int height) {
        return new DataFetcher() {
            @Override
            public ScreenShotMakerParams loadData(Priority priority) {
                return params;
            }

            // Nothing is opened, so cleanup and cancel have nothing to do.
            @Override
            public void cleanup() {}

            @Override
            public String getId() {
                // The key comes from the tab number and URL, so the same tab at the same URL
                // reuses a cached shot. After the tab is collected the key is "NULL".
                return params.getId();
            }

            @Override
            public void cancel() {}
        };
    }

    @Override
    public DataFetcher getResourceFetcher(Object model, int width, int height) {
        return getResourceFetcher((ScreenShotMakerParams) model, width, height);
    }
}
