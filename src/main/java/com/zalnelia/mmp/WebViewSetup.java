package com.zalnelia.mmp;

import android.webkit.WebView;

/**
 * WebView set-up for the game's process.
 */
public final class WebViewSetup {

    private WebViewSetup() {
    }

    /**
     * Gives this process's WebViews their own data directory, with the suffix gamestudio_wv
     * (API 28 and up).
     */
    public static void setDataDirectorySuffix() {
        WebView.setDataDirectorySuffix("gamestudio_wv");
    }
}
