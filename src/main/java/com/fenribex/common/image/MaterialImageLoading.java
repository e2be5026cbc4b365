/*
 * Fades an ImageView in while its drawable or background goes from washed out and flat to full
 * colour and contrast. animate captures the drawable once. start then builds three animators
 * through setup and runs them together: one moves the shared saturation field, one reads that
 * field on each frame to build a combined colour filter, and one raises the view's alpha from 0 to
 * 1. setDuration must come before start, because only setup reads duration.
 */
package com.fenribex.common.image;

import android.animation.ObjectAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

/**
 * Material image loading utility based on animator
 */
public class MaterialImageLoading {

    /**
     * The saturation animator writes this field and the contrast animator's listener reads it. It
     * holds the animated fraction, from 0 to 1.
     */
    float saturation;
    private int duration = 3000;
    private ValueAnimator contrastAnimator, saturationAnimator;
    private ObjectAnimator alphaAnimator;
    private ImageView imageView;
    final Drawable drawable;

    private MaterialImageLoading(ImageView imageView, boolean animateBackground) {
        this.imageView = imageView;
        drawable = animateBackground ? imageView.getBackground() : imageView.getDrawable();
    }

    public static MaterialImageLoading animate(ImageView imageView, boolean animateBackground) {
        return new MaterialImageLoading(imageView, animateBackground);
    }

    /**
     * Scales each colour channel about the midpoint. Contrast 0 gives scale 1 and translate 0,
     * which is the identity. Contrast 1 gives scale 2 and translate -127.5, so a channel value of
     * 200 maps to 272.5 (clamped to 255) and 128 stays near 128.5.
     */
    final ColorMatrix setContrast(float contrast) {
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        float[] array = new float[] {
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1.f, 0 };
        return new ColorMatrix(array);
    }

    private void setup(int duration) {
        saturationAnimator = ValueAnimator.ofFloat(.2f, 1.f);
        saturationAnimator.setDuration(duration);
        saturationAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                saturation = animator.getAnimatedFraction();
            }
        });

        contrastAnimator = ValueAnimator.ofFloat(.0f, 1.f);
        // The multiply happens before the integer divide. The default 3000 gives 2250 ms for
        // contrast and 1500 ms for alpha, and 500 gives 375 and 250.
        contrastAnimator.setDuration(duration * 3 / 4);
        contrastAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float contrast = animator.getAnimatedFraction();
                ColorMatrix matrix = setContrast(contrast);
                // setSaturation resets the matrix it is called on, so it goes on a matrix of its own.
                ColorMatrix saturationMatrix = new ColorMatrix();
                saturationMatrix.setSaturation(saturation);
                matrix.postConcat(saturationMatrix);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                drawable.setColorFilter(filter);
            }
        });

        alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
        alphaAnimator.setDuration(duration / 2);
    }

    /**
     * These animators exist only after start has run setup.
     */
    public void cancel() {
        saturationAnimator.cancel();
        contrastAnimator.cancel();
        alphaAnimator.cancel();
    }

    public int getDuration() {
        return this.duration;
    }

    public MaterialImageLoading setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        setup(duration);
        saturationAnimator.start();
        contrastAnimator.start();
        alphaAnimator.start();
    }
}
