package com.fenribex.common.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Puts a loaded asset image into the view, and with bringToFront raises the view above its
 * siblings.
 */
class ImageFacade$4 extends SimpleTarget<Bitmap> {
    private final ImageView view;
    private final boolean bringToFront;

    ImageFacade$4(ImageView view, boolean bringToFront) {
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
