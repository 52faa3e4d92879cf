/*
 * Stand-in for Firebase Performance Monitoring's OkHttp wrapper, which no registry serves in a form
 * Maven can use. It records nothing: the call is handed on to OkHttp's own enqueue.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(final Call call, final Callback callback) {
        call.enqueue(callback);
    }
}
