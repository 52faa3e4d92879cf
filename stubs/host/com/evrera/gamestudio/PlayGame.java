/*
 * The start: launches WebGameActivity in Robolectric, the Android host here, against the gateway
 * stand-in, with the gameData given as -DgameData=… (the sample game when none is given), and
 * prints what the screen shows once the activity settles. Not a test: mvn test runs it only when
 * it is named, as the README shows. The tests start the activity through it too.
 */
package com.evrera.gamestudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    public static final String SAMPLE = "{\"data\":{\"gameId\":\"sample\",\"env\":\"uat\"}}";

    @Test
    public void play() throws Exception {
        GameGateway.start(new File("stubs/games"));
        final WebGameActivity activity = launch(System.getProperty("gameData", SAMPLE)).get();
        waitFor(() -> dialog() != null || loadedUrl(activity) != null || activity.isFinishing());
        System.out.print(screen(activity));
    }

    /**
     * Starts the activity as another app does, with gameData as the extra (none when null).
     */
    public static ActivityController<WebGameActivity> launch(final String gameData) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGameActivity.class);
        if (gameData != null) {
            intent.putExtra("gameData", gameData);
        }
        return Robolectric.buildActivity(WebGameActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, for 20 seconds at most.
     */
    public static boolean waitFor(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * The dialog that is up, or null.
     */
    public static AlertDialog dialog() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String loadedUrl(final WebGameActivity activity) {
        return activity.webView == null ? null : shadowOf(activity.webView).getLastLoadedUrl();
    }

    public static String screen(final WebGameActivity activity) {
        final StringBuilder screen = new StringBuilder();
        if (activity.progressText.getVisibility() == View.VISIBLE) {
            screen.append("Progress: ").append(activity.progressText.getText()).append('\n');
        }
        if (dialog() != null) {
            screen.append("Dialog: ").append(shadowOf(dialog()).getMessage()).append('\n');
        }
        if (loadedUrl(activity) != null) {
            screen.append("WebView: ").append(loadedUrl(activity)).append('\n');
        }
        if (activity.isFinishing()) {
            screen.append("Activity finished\n");
        }
        return screen.toString();
    }
}
