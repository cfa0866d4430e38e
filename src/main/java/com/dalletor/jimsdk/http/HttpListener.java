/*
 * Forwards failures to IMCenter's error listener when one is registered. The start, end and
 * cached-success callbacks fall back to the interface defaults.
 */
package com.dalletor.jimsdk.http;

import com.hjq.http.listener.OnHttpListener;
import com.dalletor.jimsdk.jetim.IMCenter;

import okhttp3.Call;

public class HttpListener<T> implements OnHttpListener<T> {
    @Override
    public void onStart(Call call) {
        OnHttpListener.super.onStart(call);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSucceed(Object result, boolean cache) {
        // The unchecked cast passes the result on to the interface's default handling.
        OnHttpListener.super.onSucceed((T) result, cache);
    }

    @Override
    public void onEnd(Call call) {
        OnHttpListener.super.onEnd(call);
    }

    @Override
    public void onFail(Exception e) {
        // Without a registered error listener the failure is dropped silently.
        if(IMCenter.getInstance().getErrorListener() != null){
            IMCenter.getInstance().getErrorListener().onError(e);
        }
    }

    @Override
    public void onSucceed(T result) {
    }
}
