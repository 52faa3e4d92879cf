/*
 * Wraps Gson's converter factory, built once from the mapper's Gson, and forwards both lookups to
 * it unchanged. Request bodies and answers therefore use the same Gson as JsonMapper.
 */
package com.zalnelia.mmp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Writes request bodies as JSON and reads JSON answers, with the mapper's Gson.
 */
public final class JsonConverterFactory extends Converter.Factory {

    private final GsonConverterFactory json;

    public JsonConverterFactory(final JsonMapper mapper) {
        this.json = GsonConverterFactory.create(mapper.gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        // Gson's factory accepts any type. In a converter list it takes every body that earlier
        // factories turned down, so it belongs after the more specific ones.
        return json.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type, final Annotation[] parameterAnnotations,
                                                          final Annotation[] methodAnnotations, final Retrofit retrofit) {
        return json.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
