package com.zalnelia.mmp;

import okhttp3.OkHttpClient;

/**
 * Holder 19: the OkHttpClient, in instance, that the version request and the game downloads use.
 */
public final class ClientHolder {

    public final int code;
    public final OkHttpClient instance;

    public ClientHolder(final int code) {
        this.code = code;
        this.instance = new OkHttpClient();
    }
}
