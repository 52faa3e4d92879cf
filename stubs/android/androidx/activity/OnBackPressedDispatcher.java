/*
 * Stand-in for androidx.activity's OnBackPressedDispatcher: the newest enabled callback takes a back
 * press. Its callbacks live as long as the activity that owns this dispatcher.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {

    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public void addCallback(final ComponentActivity owner, final OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    /**
     * @return whether a callback took the back press
     */
    public boolean onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            final OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
