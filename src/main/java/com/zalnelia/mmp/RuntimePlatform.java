package com.zalnelia.mmp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * What the runtime adds to every REST client: Retrofit's own call adapters, which hand each
 * callback to the given executor, and no converters of its own.
 */
public class RuntimePlatform {

    public List<CallAdapter.Factory> defaultCallAdapterFactories(final Executor callbackExecutor) {
        // Retrofit keeps its default adapters to itself; a client built only to hold them is asked
        // for them. It makes no call, so its base URL is never used.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .callbackExecutor(callbackExecutor)
                .build()
                .callAdapterFactories();
    }

    public List<Converter.Factory> defaultConverterFactories() {
        return Collections.emptyList();
    }
}
