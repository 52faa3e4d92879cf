package com.zalnelia.mmp;

/**
 * The class that JsonMapper decodes JSON text into.
 */
public class TypeReference<T> {

    public final Class<T> type;

    public TypeReference(final Class<T> type) {
        this.type = type;
    }
}
