/*
 * Checks how the game activity behaves around the page it hosts: back presses, system-bar insets,
 * pause and resume, shake-to-reload and release of its resources on destroy. Each test opens the
 * activity for game g1 in the uat environment through the base class helpers. It then drives the
 * activity, its controller or the sensor shadow, and reads the results back from the WebView
 * shadow or the activity's fields. The shake and destroy tests call accelerometer() before opening
 * the activity, so a sensor already exists when the activity starts and registers as a listener.
 */
package com.evrera.gamestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * [shell]: back, insets, pause and resume, shake and clean-up around the game.
 */
public class ShellTest extends GameTestBase {

    @Test
    public void backGoesBackInWebViewHistoryElseFinishes() throws Exception {
        final WebGameActivity activity = open(data("g1", "uat")).get();
        final ShadowWebView webView = shadowOf(activity.webView);
        // With history reported, a back press is expected to step back in the page rather than
        // close the activity.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        webView.setCanGoBack(false);
        activity.onBackPressed();
        // The count stays at 1: once there is no history, back must not call goBack again and must
        // finish the activity instead.
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentIsPaddedBySystemBars() throws Exception {
        final WebGameActivity activity = open(data("g1", "uat")).get();
        // The bars take 5 px left, 40 top, 6 right and 60 bottom, and the content view is expected
        // to take exactly those four values as its padding, so the page lies inside the bars.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(5, 40, 6, 60)).build());
        final View content = activity.findViewById(android.R.id.content);
        assertEquals(Insets.of(5, 40, 6, 60), Insets.of(content.getPaddingLeft(), content.getPaddingTop(),
                content.getPaddingRight(), content.getPaddingBottom()));
    }

    @Test
    public void pauseAndResumeReachWebViewAndPage() throws Exception {
        final ActivityController<WebGameActivity> controller = open(data("g1", "uat"));
        final ShadowWebView webView = shadowOf(controller.get().webView);
        controller.pause();
        // Running the main looper first lets any work posted by the pause reach the shadow before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.wasOnPauseCalled());
        // Besides pausing the WebView, the page itself must receive a GameWillEnterBackground
        // event, and it must be the last script evaluated.
        assertEquals("window.dispatchEvent(new Event('GameWillEnterBackground'));", webView.getLastEvaluatedJavascript());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.wasOnResumeCalled());
        assertEquals("window.dispatchEvent(new Event('GameWillEnterForeground'));", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void strongShakeReloadsOncePerSecond() throws Exception {
        accelerometer();
        final WebGameActivity activity = open(data("g1", "uat")).get();
        final ShadowWebView webView = shadowOf(activity.webView);
        // The vector lengths are 9.8, 21.8 and sqrt(9 + 16 + 484) ≈ 22.56; the test expects the
        // first two to leave the page alone and the third to reload it.
        shake(0, 0, 9.8f);
        shake(0, 0, 21.8f);
        assertEquals(0, webView.getReloadInvocations());
        shake(3, 4, 22);
        assertEquals(1, webView.getReloadInvocations());
        // This second strong shake comes well within a second of the first, so the reload count
        // must stay at 1.
        shake(3, 4, 22);
        assertEquals(1, webView.getReloadInvocations());
    }

    @Test
    public void onDestroyReleasesSensorWebViewRequestAndExecutor() throws Exception {
        accelerometer();
        final ActivityController<WebGameActivity> controller = open(data("g1", "uat"));
        final WebGameActivity activity = controller.get();
        final WebView webView = activity.webView;
        // Both references are kept before destroying, because the activity is expected to null
        // these fields.
        final CancellationSignal signal = activity.cancelSignal;
        assertTrue(sensors.hasListener(activity));
        controller.destroy();
        assertFalse(sensors.hasListener(activity));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.webView);
        assertTrue(signal.isCanceled());
        assertNull(activity.cancelSignal);
        assertTrue(activity.executor.isShutdown());
    }

    /**
     * Set only by accelerometer(); it stays null in tests that skip that call, so shake() needs
     * accelerometer() to run first.
     */
    private ShadowSensorManager sensors;
    private Sensor sensor;

    /**
     * Adds an accelerometer to the shadow of the application's SensorManager, so an activity
     * started afterwards can register with it.
     */
    private void accelerometer() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(sensor);
    }

    private void shake(final float x, final float y, final float z) {
        // Delivers one reading to every listener registered with the shadow manager, on the
        // calling thread.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
    }
}
