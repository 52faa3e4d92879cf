/*
 * Stand-in for androidx.activity's ComponentActivity, which is served only as AARs that need many
 * more AARs and their resources. It keeps only the back-press dispatcher: a back press goes to the
 * dispatcher's callbacks, and to the platform's default when none of them takes it.
 */
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {

    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!onBackPressedDispatcher.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
