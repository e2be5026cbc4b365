package com.fenribex.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenribex.util.UIUtils;

/**
 * Sets the cropped asset as the view's background, sized w x h, and then loads nextImage (an asset
 * path, may be null) over it as the view's image.
 */
class ImageFacade$3 extends SimpleTarget<Bitmap> {
    private final ImageView view;
    private final String nextImage;
    private final int w;
    private final int h;

    ImageFacade$3(ImageView view, String nextImage, int w, int h) {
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
