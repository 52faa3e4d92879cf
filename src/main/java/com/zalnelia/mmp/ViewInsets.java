/*
 * A static pass-through; the listener is set on the view itself and replaces any earlier one.
 */
package com.zalnelia.mmp;

import android.view.View;

/**
 * Window insets helpers for views.
 */
public final class ViewInsets {

    private ViewInsets() {
    }

    public static void setOnApplyWindowInsetsListener(final View view, final View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
