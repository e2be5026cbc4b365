package com.fenribex.common.image.glide;

import java.util.Locale;

/**
 * Params for generation of a bitmap showing a text on a plain background
 * <p/>
 */
public class GeneratedBitmapParams {
    private String text;
    private int textColor;
    private float textSize;
    private int bgColor;

    public GeneratedBitmapParams(String text, int textColor, float textSize, int bgColor) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.bgColor = bgColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * The cache key: all four values, so a change in any of them gives a new image.
     */
    public String getId() {
        return String.format(Locale.ROOT, "%08x-%08x-%s-%s", textColor, bgColor, Float.toString(textSize), text);
    }
}
