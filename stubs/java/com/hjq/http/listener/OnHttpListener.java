package com.hjq.http.listener;

import okhttp3.Call;

/**
 * Stand-in for EasyHttp (not served by Maven Central): request callbacks, all on the main thread.
 */
public interface OnHttpListener<T> {
    default void onStart(Call call) {
    }

    default void onSucceed(T result, boolean cache) {
        onSucceed(result);
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
