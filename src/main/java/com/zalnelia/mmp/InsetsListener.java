/*
 * Pads the content view by the system bars and consumes those insets. From API 30 it reads the
 * bars through the typed insets API and returns the shared consumed constant. Earlier versions
 * read the deprecated system window insets and return a consumed copy.
 */
package com.zalnelia.mmp;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.evrera.gamestudio.WebGameActivity;

/**
 * Listener 27: pads the activity's content by the system bars' insets, so that nothing of the
 * full-screen game lies under them, and consumes those insets.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {

    public final int code;
    private final WebGameActivity activity;

    public InsetsListener(final WebGameActivity activity, final int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    @SuppressWarnings("deprecation")
    public WindowInsets onApplyWindowInsets(final View view, final WindowInsets insets) {
        // The padding goes on the content frame, whichever view this listener was set on.
        final View content = activity.findViewById(android.R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            content.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Consumed insets stop here, so views below do not pad for the same bars again.
            return WindowInsets.CONSUMED;
        }
        content.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }
}
