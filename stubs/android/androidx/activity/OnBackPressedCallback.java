/*
 * Stand-in for androidx.activity's OnBackPressedCallback: a back-press handler that is enabled or not.
 */
package androidx.activity;

public abstract class OnBackPressedCallback {

    private final boolean enabled;

    public OnBackPressedCallback(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public abstract void handleOnBackPressed();
}
