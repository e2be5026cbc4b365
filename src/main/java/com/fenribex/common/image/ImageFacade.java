package com.fenribex.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenribex.common.image.glide.CircleBitmapTransformation;
import com.fenribex.common.image.glide.CropBitmapFitBottomTransformation;
import com.fenribex.common.image.glide.GeneratedBitmapParams;
import com.fenribex.common.image.glide.GeneratedBitmapPassThroughModelLoader;
import com.fenribex.common.image.glide.GeneratedBitmapResourceDecoder;
import com.fenribex.common.image.glide.ScreenShotMakerParams;
import com.fenribex.common.image.glide.ScreenShotMakerPassThroughModelLoader;
import com.fenribex.common.image.glide.ScreenShotMakerResourceDecoder;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.util.UIUtils;

/**
 * Wrapper around glide - basic image loading
 */
public class ImageFacade {

    /**
     * Applies a circle transformation and loads the image into an ImageView
     *
     * @param view     The ImageView the image should be loaded in to.
     * @param imageUrl The url to the image.
     */
    public static void circleAndLoad(ImageView view, String imageUrl) {
        Context ctx = view.getContext();

        Glide.with(ctx).load(imageUrl).asBitmap()
                .transform(new CircleBitmapTransformation(ctx))
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(view);
    }

    /**
     * Generates a bitmap with a specified text in the middle and loads it to the given ImageView
     *
     * @param view      The view the image will be loaded into
     * @param text      The text to be inserted into the middle of the image
     * @param textColor The color of the text
     * @param textSize  The size of the text
     * @param bgColor   The background color of the image
     */
    public static void generateAndLoadBitmap(ImageView view, String text, int textColor, float textSize,
                                             int bgColor) {
        Context ctx = view.getContext();

        // Nothing is fetched. The pass-through loader hands the params object to
        // GeneratedBitmapResourceDecoder, which paints the bitmap. The fetcher id is
        // params.getId(), so the params decide which requests count as the same image. PNG is
        // lossless, so a quality of 0 does not degrade the result.
        Glide.with(ctx)
                .using(new GeneratedBitmapPassThroughModelLoader(), GeneratedBitmapParams.class)
                .from(GeneratedBitmapParams.class).as(Bitmap.class)
                .transcode(new BitmapToGlideDrawableTranscoder(ctx), com.bumptech.glide.load.resource.drawable.GlideDrawable.class)
                .decoder(new GeneratedBitmapResourceDecoder(ctx))
                .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0))
                .cacheDecoder(new FileToStreamDecoder(new StreamBitmapDecoder(ctx)))
                .load(new GeneratedBitmapParams(text, textColor, textSize, bgColor))
                .into(view);
    }

    /**
     * Generates a screenshot of a browser tab and loads it in to an image view
     *
     * @param view   The view the screenshot will be loaded into
     * @param tab    The browser tab to take the screenshot of
     * @param width  The width of the screenshot
     * @param height The height of the screenshot
     */
    public static void generateScreenShotAndLoad(final ImageView view, final BrowserTab tab, final int width, final int height) {
        Context ctx = view.getContext();

        // ScreenShotMakerParams holds the tab only weakly, so a pending load does not keep a
        // closed tab alive. If the tab is gone by decode time, the decoder returns a flat
        // placeholder of the requested size instead.
        Glide.with(ctx)
                .using(new ScreenShotMakerPassThroughModelLoader(), ScreenShotMakerParams.class)
                .from(ScreenShotMakerParams.class).as(Bitmap.class)
                .transcode(new BitmapToGlideDrawableTranscoder(ctx), com.bumptech.glide.load.resource.drawable.GlideDrawable.class)
                .decoder(new ScreenShotMakerResourceDecoder(ctx))
                .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0))
                .cacheDecoder(new FileToStreamDecoder(new StreamBitmapDecoder(ctx)))
                .override(width, height)
                .load(new ScreenShotMakerParams(tab))
                .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(view) {
                    @Override
                    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                        // The drawable must be set first because MaterialImageLoading captures the
                        // view's current drawable when it is created. With 500 ms, alpha runs 250
                        // ms, contrast 375 ms and saturation the full 500 ms.
                        view.setImageDrawable(resource);
                        MaterialImageLoading.animate(view, false).setDuration(500).start();
                    }
                });
    }

    /**
     * Loads image to an ImageView.
     *
     * @param view     The ImageView the image should be loaded in to.
     * @param imageUrl The url to the image.
     */
    public static void load(final ImageView view, final String imageUrl) {
        Glide.with(view.getContext()).load(imageUrl).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(view);
    }

    /**
     * Loads image to an ImageView without disk caching, at the given size
     *
     * @param view The ImageView the image should be loaded in to.
     * @param url  The url to the image.
     */
    public static void load(final ImageView view, final String url, final int w, final int h) {
        Glide.with(view.getContext()).load(url).asBitmap()
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new ThumbnailTarget(view));
    }

    /**
     * Loads an asset image to an ImageView without disk caching
     *
     * @param view     The ImageView the image should be loaded in to.
     */
    public static void load(final ImageView view, final String assetPath, final int w, int h, final boolean bringToFront) {
        Glide.with(view.getContext())
                .load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new AssetImageTarget(view, bringToFront));
    }

    /**
     * Loads an asset image, crops it keeping the bottom, without disk caching
     *
     * @param view     The ImageView the image should be loaded in to.
     */
    public static void loadAndCropFitBottomAndSetAsBg(final ImageView view, final String assetPath, final String nextImage, final int w, int h) {
        Context ctx = view.getContext();

        // The crop keeps the bottom of the asset when the target is wider than the asset's ratio.
        // nextImage, w and h go only to BackgroundAndImageTarget.
        Glide.with(ctx)
                .load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .transform(new CropBitmapFitBottomTransformation(ctx))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new BackgroundAndImageTarget(view, nextImage, w, h));
    }

    /**
     * Puts a loaded thumbnail into the view.
     */
    static class ThumbnailTarget extends SimpleTarget<Bitmap> {
        private final ImageView view;

        ThumbnailTarget(ImageView view) {
            this.view = view;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            view.setImageBitmap(resource);
        }
    }

    /**
     * Sets the cropped asset as the view's background, sized w x h, and then loads nextImage (an asset
     * path, may be null) over it as the view's image.
     */
    static class BackgroundAndImageTarget extends SimpleTarget<Bitmap> {
        private final ImageView view;
        private final String nextImage;
        private final int w;
        private final int h;

        BackgroundAndImageTarget(ImageView view, String nextImage, int w, int h) {
            super(w, h);
            this.view = view;
            this.nextImage = nextImage;
            this.w = w;
            this.h = h;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            UIUtils.setBackground(view, new BitmapDrawable(view.getResources(), resource));
            if (nextImage != null) {
                ImageFacade.load(view, nextImage, w, h, true);
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    /**
     * Puts a loaded asset image into the view, and with bringToFront raises the view above its
     * siblings.
     */
    static class AssetImageTarget extends SimpleTarget<Bitmap> {
        private final ImageView view;
        private final boolean bringToFront;

        AssetImageTarget(ImageView view, boolean bringToFront) {
            this.view = view;
            this.bringToFront = bringToFront;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            view.setImageBitmap(resource);
            if (bringToFront) {
                view.bringToFront();
            }
        }
    }
}
