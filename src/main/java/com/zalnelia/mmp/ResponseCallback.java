/*
 * Folds OkHttp's two callbacks into the handler's one method. A failure passes a null response, an
 * answer passes a null error, and the handler tells them apart.
 */
package com.zalnelia.mmp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands the outcome of the remote version request to its VersionCheckHandler.
 */
public final class ResponseCallback implements Callback {

    private final VersionCheckHandler handler;

    public ResponseCallback(final VersionCheckHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        handler.handle(call, null, e);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        handler.handle(call, response, null);
    }
}
