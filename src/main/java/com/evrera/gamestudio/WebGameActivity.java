/*
 * Loads and runs a web game from game data that another app passes in an intent extra. The data is
 * parsed into game info, a shared REST client is built or reused for the game's environment, and a
 * proxied GameStudioApi call asks the service about the game; ApiCallback continues from there.
 * checkGameVersion compares a stored version.json with the remote copy and runs an update task
 * when local files are missing, and extractZip unpacks an archive only into its target directory.
 * The WebView, shake detection and lifecycle hooks hand numbered WebGameRunnable tasks back to
 * this activity. cancelSignal ties each version check to its HTTP call, so a new check or
 * onDestroy cancels the pending request.
 */
package com.evrera.gamestudio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.zalnelia.R;
import com.zalnelia.mmp.ApiCallback;
import com.zalnelia.mmp.ApiClient;
import com.zalnelia.mmp.BackPressedCallback;
import com.zalnelia.mmp.BaseActivity;
import com.zalnelia.mmp.CallCanceller;
import com.zalnelia.mmp.CallbackExecutor;
import com.zalnelia.mmp.ClientHolder;
import com.zalnelia.mmp.DefaultConverters;
import com.zalnelia.mmp.GameInfo;
import com.zalnelia.mmp.GameRequest;
import com.zalnelia.mmp.GameStudioApi;
import com.zalnelia.mmp.GameVersion;
import com.zalnelia.mmp.InsetsListener;
import com.zalnelia.mmp.JsonConverterFactory;
import com.zalnelia.mmp.JsonMapper;
import com.zalnelia.mmp.PlatformHolder;
import com.zalnelia.mmp.ResponseCallback;
import com.zalnelia.mmp.RestClient;
import com.zalnelia.mmp.RuntimePlatform;
import com.zalnelia.mmp.ServiceInvocationHandler;
import com.zalnelia.mmp.TypeReference;
import com.zalnelia.mmp.VersionCheckHandler;
import com.zalnelia.mmp.ViewInsets;
import com.zalnelia.mmp.WebAppInterface;
import com.zalnelia.mmp.WebGameRunnable;
import com.zalnelia.mmp.WebGameTask;
import com.zalnelia.mmp.WebViewSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * This activity is used to display the game from web container
 */
public class WebGameActivity extends BaseActivity implements SensorEventListener {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * checkGameVersion uses this holder's OkHttpClient for the remote version request.
     */
    public final ClientHolder clientHolder = new ClientHolder(19);
    public ProgressBar progressBar;
    public TextView progressText;
    public WebView webView;
    /**
     * Signal for the current version check: replaced on every checkGameVersion call after the
     * previous one is cancelled, and cancelled and cleared in onDestroy.
     */
    public CancellationSignal cancelSignal = null;
    /**
     * Single-thread executor whose queued and running work is interrupted by shutdownNow in
     * onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Last game data string received from an intent; handleIntentData compares new data against it
     * and checkForGameHubUpdate parses it.
     */
    public String gameData = null;
    /**
     * Time in milliseconds of the last shake that was acted on, used for the one-second debounce
     * in onSensorChanged.
     */
    public long lastShakeTime = 0;
    public int retryCount = 0;
    public int reloadCount = 0;
    public int visitCount = 0;
    public float lastGravity = 0;
    public ClientHolder apiHolder;
    /**
     * Inner data of the parsed game data; null when the parsed wrapper carries no data, which
     * leads to the error dialog.
     */
    public GameInfo gameInfo;

    /**
     * Compares the local game version with the remote version file.
     */
    public static void checkGameVersion(final WebGameActivity activity, final String internalPath, final String gameUrl) {
        // Game files live under filesDir/internalPath/webgame, and version.json and web_hub.zip
        // are both looked up there.
        final File prefix = new File(
                activity.getApplicationContext().getFilesDir(),
                internalPath
        );

        final File destinationDirectory = new File(prefix, "webgame");

        final String destPath = destinationDirectory.getAbsolutePath();
        // Local version file and player archive
        final File versionFile = new File(destPath, "version.json");
        final File playerFile = new File(destPath, "web_hub.zip");

        // Cancelling the old signal first leaves only the newest check with a live request; its
        // cancel listener aborts the earlier OkHttp call.
        if (activity.cancelSignal != null)
            activity.cancelSignal.cancel();
        activity.cancelSignal = new CancellationSignal();

        // Compute versions url
        final Uri uri = Uri.parse(gameUrl);
        // appendEncodedPath adds version.json as one more path segment, so a game URL with path
        // /games/abc is checked at /games/abc/version.json.
        final Uri versionUri = uri.buildUpon().appendEncodedPath("version.json").build();

        // Update task built from the local destination path plus the parsed and raw game URL; it
        // runs directly when local files are missing and goes to VersionCheckHandler for decisions
        // based on the remote version.
        final WebGameTask localUpdater =
                new WebGameTask(
                        activity,
                        destPath,
                        uri,
                        gameUrl
                );
        // lowLevelAlert is only handed to VersionCheckHandler, which decides when it runs.
        final WebGameRunnable lowLevelAlert = new WebGameRunnable(
                activity,
                1
        );

        // Runs here when reading or decoding the local version file throws an IOException, and is
        // also passed to VersionCheckHandler.
        final WebGameRunnable showErrorDialog = new WebGameRunnable(
                activity,
                2
        );

        // The signal is captured once so the cancel listener attaches to this check's signal even
        // if a later call replaces the field.
        final CancellationSignal signal = activity.cancelSignal;

        // Check local game version from file
        if (!versionFile.exists()) {
            Log.d("GameStudioSDK", "⚠️ Local version file does not exist.");
            // When local files are missing, no network request is made and the update task runs on
            // the calling thread.
            localUpdater.run();
        } else if (!playerFile.exists()) {
            Log.d("GameStudioSDK", "⚠️ Player files does not exist.");
            localUpdater.run();
        } else {
            try {
                // Parse local version from file to JSON Object
                final JsonMapper jsonParser = new JsonMapper();
                // The whole version file is read into memory in 8 KB chunks before it is parsed.
                final FileInputStream fis = new FileInputStream(versionFile);
                final ByteArrayOutputStream fisByteArray = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    fisByteArray.write(buffer, 0, read);
                }
                fis.close();
                // ByteArrayOutputStream.toString(Charset) exists only from API 33. Older devices
                // use the charset-name overload, which declares UnsupportedEncodingException, an
                // IOException handled by the catch below.
                final GameVersion localVersion = jsonParser.fromJson(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                ? fisByteArray.toString(StandardCharsets.UTF_8)
                                : fisByteArray.toString("UTF-8"),
                        new TypeReference<>(GameVersion.class)
                );
                Log.d("GameStudioSDK", "local game version: " + localVersion.getVersion());


                // Construct callback for checking response content
                final VersionCheckHandler checkVersion =
                        new VersionCheckHandler(
                                jsonParser,
                                localVersion,
                                lowLevelAlert,
                                localUpdater,
                                showErrorDialog,
                                14
                        );

                // Build request for the remote version file
                final Request request = new Request.Builder()
                        .url(versionUri.toString())
                        .build();
                // Request for game version
                final OkHttpClient client = activity.clientHolder.instance;
                final Call call = client.newCall(request);
                // Cancelling the signal, whether by a later checkGameVersion or by onDestroy,
                // cancels this call through CallCanceller.
                signal.setOnCancelListener(
                        new CallCanceller(call)
                );

                // The call is queued and this method returns at once. The Firebase Performance
                // wrapper records the request, and ResponseCallback passes the outcome to
                // checkVersion on an OkHttp thread.
                FirebasePerfOkHttpClient.enqueue(call, new ResponseCallback(checkVersion));
            } catch (IOException e) {
                // Run alert callback when file IO error occurs
                showErrorDialog.run();
            }
        }
    }

    /**
     * Unzip a zip file to specific location
     *
     * @param zip  is the zip file path
     * @param path is the destination
     */
    public static void extractZip(final WebGameActivity activity, final String zip, final String path) throws IOException {
        // One 8 KB buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        final File targetDirectory = new File(path);
        Log.d("GameStudioSDK", "Unzipping to: " + targetDirectory.getAbsolutePath());

        // mkdirs returns false on failure, so an uncreatable destination stops extraction before
        // the archive is opened.
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Failed to create destination directory: " + path);
        }
        // try-with-resources closes the archive even when an entry check below throws.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                String zipName = zipEntry.getName();
                // Skip __MACOSX and ._file
                if (zipName.startsWith("__MACOSX") || zipName.contains("._")) {
                    zis.closeEntry();
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                File targetFile = new File(targetDirectory, zipName);
                // Canonical paths resolve ".." segments and symbolic links, so the comparison
                // below sees where the entry would really land.
                String canonicalDestinationPath = targetDirectory.getCanonicalPath();
                String canonicalEntryPath = targetFile.getCanonicalPath();
                // Check path traversal
                if (!canonicalEntryPath.startsWith(canonicalDestinationPath + File.separator)) {
                    throw new IOException("Malicious zip entry detected: " + zipName);
                }
                // Directory
                if (zipEntry.isDirectory()) {
                    if (!targetFile.exists() && !targetFile.mkdirs()) {
                        throw new IOException("Failed to create directory: " + targetFile);
                    }
                } else {
                    // Make sure has parent directory
                    File parentDir = targetFile.getParentFile();
                    // Parents are created for each file because an archive may list a file without
                    // listing its folders first.
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IOException("Failed to create parent directory for: " + targetFile);
                    }
                    // FileOutputStream replaces any existing file. The loop stops when read
                    // reports the end of the current entry, not of the whole archive.
                    try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
                zipEntry = zis.getNextEntry();
            }
        }
        Log.d("GameStudioSDK", "✅ Unzip complete");
    }

    /**
     * Parses {@link WebGameActivity#gameData} and requests the game info from Game Studio.
     */
    public final void checkForGameHubUpdate() {
        // Without game data, only a log line is written and no request is made.
        if (this.gameData != null) {
            Log.d("GameStudioSDK", "Game data string: " + this.gameData);
            JsonMapper jsonParser = new JsonMapper();
            // The raw JSON is parsed into a GameInfo wrapper, and its getData result becomes the
            // stored game info.
            this.gameInfo = jsonParser.fromJson(this.gameData, new TypeReference<>(GameInfo.class)).getData();

            Log.d("GameStudioSDK", "checkForGameHubUpdateInternal.");
            if (gameInfo == null) {
                // The dialog gets two runnables, built with codes 8 and 9, as its retry and cancel
                // actions.
                showErrorDialog(
                        "Oops! We couldn’t find your game info. Wanna try again?",
                        new WebGameRunnable(
                                this,
                                8
                        ),
                        new WebGameRunnable(
                                this,
                                9
                        )
                );
            } else {
                final String gameEnv = gameInfo.getEnv();
                final String gameId = gameInfo.getGameId();

                // Environments "uat" and "prelive" use the test gateway; any other value uses the
                // production gateway.
                String baseUrl =
                        (gameEnv.equals("uat") || gameEnv.equals("prelive"))
                                ? "https://uat.games.example/gateway-be/api/v1"
                                : "https://games.example/gateway-be/api/v1";

                // Rebuild the REST client when the base url changes
                if (ApiClient.restClient == null || !baseUrl.equals(ApiClient.baseUrl)) {
                    ApiClient.baseUrl = baseUrl;
                    ArrayList converterFactories = new ArrayList<>();
                    ArrayList callAdapterFactories = new ArrayList<>();
                    // The trailing slash makes the last path segment empty. For example, a base
                    // ending in /api/v1/ has segments ending in "api", "v1", "", which passes the
                    // check below.
                    String baseUrlWithSlash = baseUrl.concat("/");
                    Objects.requireNonNull(baseUrlWithSlash, "baseUrl == null");
                    // HttpUrl.get throws IllegalArgumentException for a malformed URL.
                    HttpUrl url = HttpUrl.get(baseUrlWithSlash);
                    List<String> pathSegments = url.pathSegments();
                    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                        throw new IllegalArgumentException("baseUrl must end in /: " + url);
                    }
                    // The custom JSON converter factory goes into the middle of the final
                    // converter list.
                    converterFactories.add(new JsonConverterFactory(new JsonMapper()));
                    OkHttpClient client = new OkHttpClient();
                    CallbackExecutor callbackExecutor = PlatformHolder.callbackExecutor;
                    RuntimePlatform platform = PlatformHolder.platform;
                    // Adapter factories: the caller's list, empty here, followed by the platform
                    // defaults bound to the shared callback executor.
                    ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
                    List defaultAdapterFactories = platform.defaultCallAdapterFactories(callbackExecutor);
                    adapterFactories.addAll(defaultAdapterFactories);
                    List defaultConverterFactories = platform.defaultConverterFactories();
                    // The capacity counts the custom factories, the one DefaultConverters entry
                    // and the platform defaults, in the order they are added below.
                    int capacity = converterFactories.size() + 1 + defaultConverterFactories.size();
                    ArrayList allConverterFactories = new ArrayList<>(capacity);
                    allConverterFactories.add(new DefaultConverters(0));
                    allConverterFactories.addAll(converterFactories);
                    allConverterFactories.addAll(defaultConverterFactories);
                    // Both lists are wrapped read-only before the RestClient receives them.
                    List unmodifiableConverters = Collections.unmodifiableList(allConverterFactories);
                    List unmodifiableAdapters = Collections.unmodifiableList(adapterFactories);
                    ApiClient.restClient = new RestClient(client, url, unmodifiableConverters, unmodifiableAdapters, callbackExecutor);
                }
                RestClient restClient = ApiClient.restClient;

                // Validate the service interface before creating its proxy
                if (!GameStudioApi.class.isInterface()) {
                    throw new IllegalArgumentException("API declarations must be interfaces.");
                }
                // Breadth-first walk over GameStudioApi and all of its super-interfaces; any
                // generic type parameter fails. When the failing type is a super-interface, the
                // message names GameStudioApi as well.
                ArrayDeque<Class<?>> check = new ArrayDeque<>(1);
                check.add(GameStudioApi.class);
                while (!check.isEmpty()) {
                    Class<?> candidate = check.removeFirst();
                    if (candidate.getTypeParameters().length != 0) {
                        StringBuilder builder = new StringBuilder("Type parameters are unsupported on ");
                        builder.append(candidate.getName());
                        if (candidate != GameStudioApi.class) {
                            builder.append(" which is an interface of ");
                            builder.append(GameStudioApi.class.getName());
                        }
                        throw new IllegalArgumentException(builder.toString());
                    }
                    Collections.addAll(check, candidate.getInterfaces());
                }

                // Every method called on the proxy goes to ServiceInvocationHandler, which uses
                // the current REST client.
                final GameStudioApi service = (GameStudioApi) Proxy.newProxyInstance(
                        GameStudioApi.class.getClassLoader(),
                        new Class[]{GameStudioApi.class},
                        new ServiceInvocationHandler(restClient)
                );


                // The check request carries only the game id. ApiCallback receives this activity
                // and the id so it can act on the asynchronous result.
                service.checkGame(new GameRequest(gameId))
                        .enqueue(
                                new ApiCallback(
                                        1,
                                        this,
                                        gameId
                                )
                        );
            }
        } else {
            Log.d("GameStudioSDK", "Parse datagame failed");
        }
    }

    /**
     * Process game data sent from other app
     *
     * @param intent is the intent that contains game data string
     */
    public final void handleIntentData(final Intent intent) {
        // Receive other apps
        final String gameData = intent.getStringExtra("gameData");

        // With no gameData extra, the activity finishes and removes its task rather than showing
        // an empty screen.
        if (gameData == null) {
            Log.w("GameStudioSDK", "Receive empty game data, quitting...");
            finishAndRemoveTask();
        } else {
            // Keep previous data to detect a reload
            final String oldGameData = this.gameData;

            // Update game data
            this.gameData = gameData;

            // The first call always reloads because the old value is null. A later intent with the
            // same string does nothing, so handing over identical data again does not repeat the
            // request.
            if (!gameData.equals(oldGameData)) {
                Log.d("GameStudioSDK", "Receive new game data, reloading...");
                checkForGameHubUpdate();
            }
        }
    }

    /**
     * Show an alert dialog immediately
     *
     * @param body        is the alert content
     * @param onRetry     is the callback to run when user click OK
     * @param onCancelled is the cancel callback
     */
    public final void showErrorDialog(final String body, final Runnable onRetry, final Runnable onCancelled) {
        // runOnUiThread lets network callbacks call this from background threads; the WebGameTask
        // holding the text and both callbacks runs on the main thread.
        runOnUiThread(
                new WebGameTask(
                        this,
                        body,
                        onRetry,
                        onCancelled,
                        12
                )
        );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Expand webgame on child to full screen/ edge to edge
        final View decorView = getWindow().getDecorView();
        // Hook up for padding
        // The insets listener receives window insets on the decor view so the full-screen game can
        // be padded.
        ViewInsets.setOnApplyWindowInsetsListener(decorView, new InsetsListener(this, 27));
        // post runs the runnable after the decor view is attached and laid out, not during
        // onCreate.
        decorView.post(new WebGameRunnable(
                this,
                10
        ));

        // Use a separate WebView data directory in secondary processes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28, hence the version check.
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            // The data directory suffix is set only when running outside the app's main process;
            // an IllegalStateException from that setup is ignored.
            if (processName != null && !packageName.equals(processName)) {
                try {
                    WebViewSetup.setDataDirectorySuffix();
                    Log.d("GameStudioSDK", "Setting unique WebView data directory suffix for process: gamestudio_wv");
                } catch (IllegalStateException e) {
                }
            }
        }

        // Layout
        setContentView(R.layout.activity_webgame);
        // The views exist only after setContentView, so these lookups must follow it.
        this.progressBar = findViewById(R.id.progressBar);
        this.progressText = findViewById(R.id.tvProgress);
        this.webView = findViewById(R.id.webViewGame);

        // Setup sensor observation
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_UI delivers readings fast enough to catch shakes; the listener is removed
        // in onDestroy.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        // Config webview controller
        WebSettings settings = this.webView.getSettings();
        // Allow javascript executes
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // Responsive html content
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        // Game audio and video may start without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Responsive html content
        settings.setLoadWithOverviewMode(true);
        // The bridge is exposed to page JavaScript as "Android" and removed under that same name
        // in onDestroy.
        WebAppInterface bridge = new WebAppInterface();
        bridge.activity = this;
        this.webView.addJavascriptInterface(bridge, "Android");

        // The back-press callback is tied to this activity's lifecycle and is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 2));

        // Start state: only the progress text is visible; the progress bar and WebView stay hidden
        // until later steps show them.
        this.progressBar.setVisibility(View.GONE);
        this.progressText.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);

        // Receive data game from other apps
        this.handleIntentData(getIntent());
    }

    /**
     * Releases resources to avoid memory leaks.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Unregistering stops accelerometer callbacks into a destroyed activity; any error is
            // only logged.
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            Log.e("GameStudioSDK", "Error unregistering sensor listener: " + e.getMessage());
        }

        if (webView != null) {
            try {
                // The WebView is detached from its parent before destroy so the view tree no
                // longer holds it.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.stopLoading();
                webView.pauseTimers();
                // Clears the page's unload handler before the view is torn down.
                webView.evaluateJavascript("window.onbeforeunload = null;", null);
                webView.setWebViewClient(null);
                webView.removeJavascriptInterface("Android");
                webView.removeAllViews();
                webView.destroy();
                // Clearing the field makes the null check above skip teardown if this code is
                // reached again.
                webView = null;

                Log.d("GameStudioSDK", "WebView properly destroyed");
            } catch (Exception e) {
                Log.e("GameStudioSDK", "Error destroying WebView: " + e.getMessage());
            }
        }

        // Cancelling the signal aborts any pending version request through its CallCanceller.
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }

        // shutdownNow interrupts a running task and drops queued ones.
        executor.shutdownNow();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        // setIntent makes getIntent return this newest intent from now on.
        super.onNewIntent(intent);
        // To reload activity
        setIntent(intent);
        // Handle to compare gameData
        this.handleIntentData(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing WebView timers affects every WebView in the process, not only this one.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        Log.d("GameStudioSDK", "GameWillEnterBackground");
        // After the WebView is paused, the runnable built with code 11 is queued on the WebView's
        // thread.
        webView.post(new WebGameRunnable(
                this,
                11
        ));
    }

    @Override
    public final void onResume() {
        // Timers and the WebView are resumed before the runnable built with code 6 is queued.
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        Log.d("GameStudioSDK", "GameWillEnterForeground");
        webView.post(new WebGameRunnable(
                this,
                6
        ));
    }

    /**
     * Monitor for sensorEvent when accelerometer changes
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        /*
         A shake action is detected when the acceleration exceeds gravity by more than 12.
        */
        final float accelerationThreshold = 12.0f;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude of the acceleration vector in m/s²; a phone lying still reads about 9.81.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        // Subtracting standard gravity (9.80665) gives the extra force: a still phone gives about
        // 0, and a jolt with magnitude 25 gives about 15.2, which is above 12.
        double delta = acceleration - SensorManager.GRAVITY_EARTH;

        if (delta > accelerationThreshold) {
            long now = System.currentTimeMillis();
            // Debounce: only trigger if >1s since last shake
            if (now - lastShakeTime > 1000) {
                lastShakeTime = now;
                Log.d("GameStudioSDK", "onSensorChanged");
                // The runnable built with code 7 runs on the UI thread for each accepted shake.
                runOnUiThread(
                        new WebGameRunnable(
                                this,
                                7
                        )
                );
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
