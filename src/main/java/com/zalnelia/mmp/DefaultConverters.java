package com.zalnelia.mmp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converters 0, the ones that every REST client has: a request or response body taken as it is,
 * and an answer of type Void that is closed unread.
 */
public final class DefaultConverters extends Converter.Factory {

    public final int code;

    public DefaultConverters(final int code) {
        this.code = code;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        if (type == ResponseBody.class) {
            return body -> body;
        }
        if (type == Void.class) {
            return body -> {
                body.close();
                return null;
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type, final Annotation[] parameterAnnotations,
                                                          final Annotation[] methodAnnotations, final Retrofit retrofit) {
        return RequestBody.class.isAssignableFrom(getRawType(type)) ? (Converter<RequestBody, RequestBody>) body -> body : null;
    }
}
