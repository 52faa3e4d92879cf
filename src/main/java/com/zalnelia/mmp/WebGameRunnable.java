package com.zalnelia.mmp;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.evrera.gamestudio.WebGameActivity;

/**
 * The activity's numbered tasks:
 * 1 the game server can't be reached, 2 the game can't be loaded (dialogs whose retry checks again
 * and whose cancel finishes), 6 and 11 tell the page that it comes to the foreground or goes to
 * the background, 7 reloads the page, 8 checks again, 9 finishes the activity, 10 lays the window
 * out edge to edge and asks for the insets again.
 */
public final class WebGameRunnable implements Runnable {

    public final WebGameActivity activity;
    public final int code;

    public WebGameRunnable(final WebGameActivity activity, final int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        switch (code) {
            case 1:
                showErrorDialog("Oops! We couldn’t reach the game server. Wanna try again?");
                break;
            case 2:
                showErrorDialog("Oops! We couldn’t load your game. Wanna try again?");
                break;
            case 6:
                tellPage("GameWillEnterForeground");
                break;
            case 7:
                if (activity.webView != null) {
                    activity.webView.reload();
                }
                break;
            case 8:
                activity.checkForGameHubUpdate();
                break;
            case 9:
                activity.finish();
                break;
            case 10:
                final Window window = activity.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                }
                window.getDecorView().requestApplyInsets();
                break;
            case 11:
                tellPage("GameWillEnterBackground");
                break;
        }
    }

    private void showErrorDialog(final String body) {
        activity.showErrorDialog(body, new WebGameRunnable(activity, 8), new WebGameRunnable(activity, 9));
    }

    /**
     * Dispatches an event of the given name on the page's window.
     */
    private void tellPage(final String event) {
        if (activity.webView != null) {
            activity.webView.evaluateJavascript("window.dispatchEvent(new Event('" + event + "'));", null);
        }
    }
}
