package com.dalletor.jimsdk.http;

import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

/**
 * A request callback that hands each event on to the listener it wraps; callers override the events
 * they handle.
 */
public class SimpleHttpCallback<T> implements OnHttpListener<T> {
    private final OnHttpListener<T> listener;

    public SimpleHttpCallback(OnHttpListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(Call call) {
        listener.onStart(call);
    }

    @Override
    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        listener.onFail(e);
    }

    @Override
    public void onEnd(Call call) {
        listener.onEnd(call);
    }
}
