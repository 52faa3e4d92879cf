package com.zalnelia.mmp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Answers each call on a service proxy with the REST client's implementation of the same method,
 * which turns it into an HTTP call; Object's own methods are answered by this handler.
 */
public final class ServiceInvocationHandler implements InvocationHandler {

    private final RestClient restClient;

    public ServiceInvocationHandler(final RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final Object target = method.getDeclaringClass() == Object.class
                ? this
                : restClient.retrofit.create(method.getDeclaringClass());
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
