package com.hjq.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.ResponseClass;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for EasyHttp (not served by Maven Central). A request goes to the configured server plus
 * the api's path; the api's fields are the query (GET) or a JSON body (POST). It is sent through
 * the configured OkHttpClient with the global headers, retried on I/O errors, and its result is
 * made by the configured handler. Listeners are called on the main thread unless the owner is
 * destroyed.
 */
public final class EasyHttp {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final LifecycleOwner owner;
    private final boolean post;
    private IRequestApi api;

    private EasyHttp(LifecycleOwner owner, boolean post) {
        this.owner = owner;
        this.post = post;
    }

    public static EasyHttp get(LifecycleOwner owner) {
        return new EasyHttp(owner, false);
    }

    public static EasyHttp post(LifecycleOwner owner) {
        return new EasyHttp(owner, true);
    }

    public EasyHttp api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public void request(OnHttpListener<?> listener) {
        @SuppressWarnings("unchecked")
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        EasyConfig config = EasyConfig.getInstance();
        Call call = config.client.newCall(buildRequest(config));
        post(() -> callback.onStart(call));
        EXECUTOR.execute(() -> {
            try {
                Object result = config.handler.requestSuccess(api, send(config, call), listenerType(listener));
                // The cache flag is always false because this stub keeps no cache. EasyHttp can
                // pass true when a result comes from its cache.
                post(() -> callback.onSucceed(result, false));
            } catch (Exception e) {
                Exception error = config.handler.requestFail(api, e);
                post(() -> callback.onFail(error));
            }
            post(() -> callback.onEnd(call));
        });
    }

    public <T> T execute(ResponseClass<T> responseClass) throws Exception {
        EasyConfig config = EasyConfig.getInstance();
        try {
            Call call = config.client.newCall(buildRequest(config));
            @SuppressWarnings("unchecked")
            T result = (T) config.handler.requestSuccess(api, send(config, call), responseClass.getType());
            return result;
        } catch (Exception e) {
            throw config.handler.requestFail(api, e);
        }
    }

    private Response send(EasyConfig config, Call call) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                Response response = call.execute();
                if (config.logEnabled) {
                    Log.d("EasyHttp", call.request().method() + " " + call.request().url() + " -> " + response.code());
                }
                return response;
            } catch (IOException e) {
                if (attempt >= config.retryCount || call.isCanceled()) {
                    throw e;
                }
                call = call.clone();
            }
        }
    }

    private Request buildRequest(EasyConfig config) {
        HttpUrl url = HttpUrl.get(config.server.getHost()).resolve(api.getApi());
        if (url == null) {
            throw new IllegalArgumentException("bad request url: " + config.server.getHost() + api.getApi());
        }
        Request.Builder builder = new Request.Builder();
        synchronized (config) {
            for (Map.Entry<String, String> header : config.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (post) {
            // Every POST body here is the JSON of the api object. EasyHttp sends a form body
            // unless the api or the configuration asks for JSON.
            builder.url(url).post(RequestBody.create(GSON.toJson(api), MediaType.get("application/json; charset=utf-8")));
        } else {
            HttpUrl.Builder query = url.newBuilder();
            for (Map.Entry<String, Object> param : params(api).entrySet()) {
                query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            builder.url(query.build()).get();
        }
        return builder.build();
    }

    private static Map<String, Object> params(Object api) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(api);
                    if (value != null) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return params;
    }

    /** The type argument the listener's class gives to its generic superclass, e.g. HttpData<String>. */
    private static Type listenerType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

    private void post(Runnable runnable) {
        MAIN.post(() -> {
            // Once the owner is destroyed, the callbacks are dropped, but the call itself still
            // runs to the end. EasyHttp instead cancels the owner's requests when it is destroyed.
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }
}
