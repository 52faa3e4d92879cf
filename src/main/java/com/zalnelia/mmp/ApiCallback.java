package com.zalnelia.mmp;

import android.util.Log;

import com.evrera.gamestudio.WebGameActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback 1: the gateway's answer about a game. An answer that carries the game's URL goes on to
 * the version check; a failed call or an answer without data shows an error dialog whose retry
 * asks again and whose cancel closes the activity. An outcome that comes after the activity is
 * destroyed is dropped.
 */
public final class ApiCallback implements Callback<GameInfo> {

    public final int code;
    public final WebGameActivity activity;
    public final String gameId;

    public ApiCallback(final int code, final WebGameActivity activity, final String gameId) {
        this.code = code;
        this.activity = activity;
        this.gameId = gameId;
    }

    @Override
    public void onResponse(final Call<GameInfo> call, final Response<GameInfo> response) {
        if (activity.isDestroyed()) {
            return;
        }
        final GameInfo answer = response.body();
        final GameInfo data = answer != null ? answer.getData() : null;
        if (data != null && data.getGameUrl() != null) {
            Log.d("GameStudioSDK", "Game url: " + data.getGameUrl());
            WebGameActivity.checkGameVersion(activity, gameId, data.getGameUrl());
        } else {
            Log.w("GameStudioSDK", "No game info for " + gameId + ", status " + response.code());
            activity.showErrorDialog(
                    "Oops! We couldn’t find your game info. Wanna try again?",
                    new WebGameRunnable(activity, 8),
                    new WebGameRunnable(activity, 9)
            );
        }
    }

    @Override
    public void onFailure(final Call<GameInfo> call, final Throwable t) {
        Log.e("GameStudioSDK", "Game check failed: " + t.getMessage());
        if (!activity.isDestroyed()) {
            new WebGameRunnable(activity, 1).run();
        }
    }
}
