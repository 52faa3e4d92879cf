package com.zalnelia.mmp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Turns JSON text into objects, on Gson. Text that can't be decoded, or that holds no value, reaches
 * the caller as an IOException, like the reading errors around it, though the method declares none.
 */
public class JsonMapper {

    public final Gson gson = new Gson();

    public <T> T fromJson(final String json, final TypeReference<T> type) {
        final T value;
        try {
            value = gson.fromJson(json, type.type);
        } catch (JsonParseException e) {
            throw JsonMapper.<RuntimeException>undeclared(new IOException("Unreadable JSON: " + e.getMessage(), e));
        }
        if (value == null) {
            throw JsonMapper.<RuntimeException>undeclared(new IOException("No JSON value"));
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E undeclared(final Throwable e) throws E {
        throw (E) e;
    }
}
