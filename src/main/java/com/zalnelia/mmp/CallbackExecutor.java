package com.zalnelia.mmp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs REST callbacks on the main thread.
 */
public final class CallbackExecutor implements Executor {

    @Override
    public void execute(final Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
