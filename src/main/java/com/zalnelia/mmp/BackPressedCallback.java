package com.zalnelia.mmp;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.evrera.gamestudio.WebGameActivity;

/**
 * Callback 2: back goes back in the game's WebView history when it has one, else closes the
 * activity.
 */
public final class BackPressedCallback extends OnBackPressedCallback {

    public final int code;
    private final WebGameActivity activity;

    public BackPressedCallback(final WebGameActivity activity, final int code) {
        super(true);
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void handleOnBackPressed() {
        final WebView webView = activity.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
