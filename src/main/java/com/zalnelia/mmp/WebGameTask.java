/*
 * One class, two tasks, picked by code: the public constructors fill either the dialog fields or
 * the install fields and leave the others null. For code 13, run hands install to the activity's
 * executor. Install makes the folder, downloads and unpacks the archive, downloads version.json,
 * then calls play, which moves to the UI thread. A failed install offers this same task as the
 * retry, so a retry starts the whole install over. VersionCheckHandler calls play directly when
 * the versions match, and run when they differ.
 */
package com.zalnelia.mmp;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.evrera.gamestudio.WebGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Task 12 shows an error dialog with a retry and a cancel. Task 13, the install and update task,
 * downloads web_hub.zip and version.json from the game URL's folder into its destination on the
 * activity's executor, showing the progress, unpacks the archive there and plays the game.
 */
public final class WebGameTask implements Runnable {

    public final WebGameActivity activity;
    public final int code;
    /**
     * body, onRetry and onCancelled are set only for code 12; destPath, uri and gameUrl only for
     * code 13.
     */
    private final String body;
    private final Runnable onRetry;
    private final Runnable onCancelled;
    private final String destPath;
    private final Uri uri;
    private final String gameUrl;

    /**
     * Leaves the install fields null, so here only code 12 has everything it reads. Any code other
     * than 12 or 13 makes run do nothing.
     */
    public WebGameTask(final WebGameActivity activity, final String body, final Runnable onRetry,
                       final Runnable onCancelled, final int code) {
        this(activity, code, body, onRetry, onCancelled, null, null, null);
    }

    /**
     * The code is fixed at 13. uri is the folder both files are fetched from; gameUrl is only
     * logged.
     */
    public WebGameTask(final WebGameActivity activity, final String destPath, final Uri uri, final String gameUrl) {
        this(activity, 13, null, null, null, destPath, uri, gameUrl);
    }

    private WebGameTask(final WebGameActivity activity, final int code, final String body, final Runnable onRetry,
                        final Runnable onCancelled, final String destPath, final Uri uri, final String gameUrl) {
        this.activity = activity;
        this.code = code;
        this.body = body;
        this.onRetry = onRetry;
        this.onCancelled = onCancelled;
        this.destPath = destPath;
        this.uri = uri;
        this.gameUrl = gameUrl;
    }

    @Override
    public void run() {
        switch (code) {
            // The dialog is not cancelable, so it closes only through Retry or Cancel, each of
            // which runs its Runnable.
            case 12:
                new AlertDialog.Builder(activity)
                        .setMessage(body)
                        .setCancelable(false)
                        .setPositiveButton("Retry", (dialog, which) -> onRetry.run())
                        .setNegativeButton("Cancel", (dialog, which) -> onCancelled.run())
                        .show();
                break;
            case 13:
                // The downloads block, so they run on the executor and run returns at once.
                activity.executor.execute(this::install);
                break;
        }
    }

    /**
     * Shows the installed game: hides the progress views and loads index.html into the WebView.
     */
    public void play() {
        // play can be reached from the executor or from an OkHttp thread, so all view work is
        // posted to the UI thread. A null WebView makes it a no-op.
        activity.runOnUiThread(() -> {
            if (activity.webView == null) {
                return;
            }
            activity.progressBar.setVisibility(View.GONE);
            activity.progressText.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.webView.loadUrl(Uri.fromFile(new File(destPath, "index.html")).toString());
        });
    }

    private void install() {
        Log.d("GameStudioSDK", "Installing " + gameUrl + " into " + destPath);
        // The progress bar is shown before any network work starts.
        activity.runOnUiThread(() -> activity.progressBar.setVisibility(View.VISIBLE));
        try {
            final File destination = new File(destPath);
            // mkdirs returns false for a folder that already exists, so exists is checked first to
            // keep a reinstall from counting as a failure.
            if (!destination.exists() && !destination.mkdirs()) {
                throw new IOException("Failed to create destination directory: " + destPath);
            }
            final File archive = new File(destination, "web_hub.zip");
            // The archive is written inside the destination and overwritten on each attempt.
            download("web_hub.zip", archive);
            WebGameActivity.extractZip(activity, archive.getAbsolutePath(), destPath);
            // The version is written last, so that an install that stops halfway is not current.
            download("version.json", new File(destination, "version.json"));
        } catch (IOException e) {
            Log.e("GameStudioSDK", "Game install failed: " + e.getMessage());
            // A download that onDestroy interrupted shows nothing.
            if (activity.isDestroyed()) {
                return;
            }
            // Passing this as the retry runs code 13 again, so the folder, both downloads and the
            // unpacking all repeat.
            activity.showErrorDialog(
                    "Oops! We couldn’t download your game. Wanna try again?",
                    this,
                    new WebGameRunnable(activity, 9)
            );
            return;
        }
        // Reached only when both downloads and the unpacking have succeeded.
        play();
    }

    /**
     * name is appended as an already-encoded path segment to the folder URI; for example, folder
     * …/g1/ plus version.json gives …/g1/version.json.
     */
    private void download(final String name, final File target) throws IOException {
        final OkHttpClient client = activity.clientHolder.instance;
        final Request request = new Request.Builder()
                .url(uri.buildUpon().appendEncodedPath(name).build().toString())
                .build();
        // try-with-resources closes the response on success and when the status check throws.
        try (Response response = client.newCall(request).execute()) {
            final ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("Download of " + name + " answered " + response.code());
            }
            // contentLength is -1 when the length is unknown; the percentage then stays at 0 for
            // the whole file.
            final long total = responseBody.contentLength();
            final byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            try (InputStream in = responseBody.byteStream(); FileOutputStream out = new FileOutputStream(target)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Multiplying before dividing keeps integer precision, and long arithmetic
                    // keeps large files from overflowing. For example, 50000 of 200000 bytes gives
                    // 25.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // The UI is posted once per change of whole percent, not once per 8 KB buffer.
                    if (percent != shown) {
                        shown = percent;
                        activity.runOnUiThread(() -> {
                            activity.progressBar.setProgress(percent);
                            activity.progressText.setText(name + " " + percent + "%");
                        });
                    }
                }
            }
        }
    }
}
