package com.fenribex.image.screenshot;

/**
 * The app's single screenshot maker for history thumbnails.
 */
public class WebViewScreenShotMaker extends com.fenribex.common.image.screenshot.WebViewScreenShotMaker {

    public static final WebViewScreenShotMaker instance = new WebViewScreenShotMaker();

    private WebViewScreenShotMaker() {
    }

}
