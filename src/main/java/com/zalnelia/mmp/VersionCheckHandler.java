package com.zalnelia.mmp;

import android.util.Log;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handler 14: decides from the remote version.json. The local version again plays the installed
 * copy, another version runs the update, a request that fails raises the low-level alert, and an
 * answer that can't be read shows the error dialog. A cancelled call does nothing.
 */
public final class VersionCheckHandler {

    public final int code;
    private final JsonMapper jsonParser;
    private final GameVersion localVersion;
    private final Runnable lowLevelAlert;
    private final WebGameTask localUpdater;
    private final Runnable showErrorDialog;

    public VersionCheckHandler(final JsonMapper jsonParser, final GameVersion localVersion, final Runnable lowLevelAlert,
                               final WebGameTask localUpdater, final Runnable showErrorDialog, final int code) {
        this.code = code;
        this.jsonParser = jsonParser;
        this.localVersion = localVersion;
        this.lowLevelAlert = lowLevelAlert;
        this.localUpdater = localUpdater;
        this.showErrorDialog = showErrorDialog;
    }

    /**
     * @param response the answer, or null when the request failed
     * @param error    why the request failed, or null
     */
    public void handle(final Call call, final Response response, final IOException error) {
        if (call.isCanceled()) {
            Log.d("GameStudioSDK", "Version check cancelled");
            if (response != null) {
                response.close();
            }
        } else if (error != null) {
            Log.e("GameStudioSDK", "Version check failed: " + error.getMessage());
            lowLevelAlert.run();
        } else {
            try (Response answer = response) {
                if (!answer.isSuccessful()) {
                    throw new IOException("Version check answered " + answer.code());
                }
                final GameVersion remoteVersion = jsonParser.fromJson(
                        answer.body().string(),
                        new TypeReference<>(GameVersion.class)
                );
                Log.d("GameStudioSDK", "remote game version: " + remoteVersion.getVersion());
                if (Objects.equals(localVersion.getVersion(), remoteVersion.getVersion())) {
                    localUpdater.play();
                } else {
                    localUpdater.run();
                }
            } catch (IOException e) {
                Log.e("GameStudioSDK", "Unreadable version answer: " + e.getMessage());
                showErrorDialog.run();
            }
        }
    }
}
