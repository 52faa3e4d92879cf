package com.zalnelia.mmp;

import android.os.CancellationSignal;

import okhttp3.Call;

/**
 * Cancels its HTTP call when its signal is cancelled.
 */
public final class CallCanceller implements CancellationSignal.OnCancelListener {

    private final Call call;

    public CallCanceller(final Call call) {
        this.call = call;
    }

    @Override
    public void onCancel() {
        call.cancel();
    }
}
