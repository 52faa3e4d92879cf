package com.zalnelia.mmp;

import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A REST client on Retrofit: service methods become HTTP requests to the base URL through the
 * HTTP client, their bodies go through the converters in order, and their calls through the call
 * adapters, whose callbacks run on the callback executor.
 */
public final class RestClient {

    public final Retrofit retrofit;

    public RestClient(final OkHttpClient client, final HttpUrl baseUrl, final List<Converter.Factory> converterFactories,
                      final List<CallAdapter.Factory> callAdapterFactories, final Executor callbackExecutor) {
        final Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .callbackExecutor(callbackExecutor);
        converterFactories.forEach(builder::addConverterFactory);
        callAdapterFactories.forEach(builder::addCallAdapterFactory);
        this.retrofit = builder.build();
    }
}
