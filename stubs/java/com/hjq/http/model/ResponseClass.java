package com.hjq.http.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stand-in for EasyHttp (not served by Maven Central): an anonymous subclass names the type that a
 * synchronous request returns.
 */
public abstract class ResponseClass<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
