/*
 * A static facade that configures EasyHttp and shares one OkHttp client with OIM. init builds a
 * client with a 20-second read timeout and the interceptor chain header, request-fail,
 * token-expire, sign and response. When the stored boot info has merged OSS info it adds an
 * UpdateHostInterceptor. It applies HttpsManager TLS, installs the client as the EasyConfig and
 * passes the same client and base URL to OIM. Each request helper first checks through reflection
 * whether EasyConfig exists. If it does not, ensureInitialized rebuilds the setup from stored boot
 * and login data.
 */
package com.dalletor.jimsdk.http;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.Utils;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.model.ResponseClass;
import com.dalletor.jimsdk.http.core.RequestHandler;
import com.dalletor.jimsdk.http.core.RequestServer;
import com.dalletor.jimsdk.http.interceptor.HeaderInterceptor;
import com.dalletor.jimsdk.http.interceptor.RequestFailInterceptor;
import com.dalletor.jimsdk.http.interceptor.ResponseInterceptor;
import com.dalletor.jimsdk.http.interceptor.SignInterceptor;
import com.dalletor.jimsdk.http.interceptor.TokenExpireInterceptor;
import com.dalletor.jimsdk.http.interceptor.UpdateHostInterceptor;
import com.dalletor.jimsdk.http.model.LoginModel;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.OssInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.dalletor.jimsdk.utils.LatMHttpUtils;
import com.dalletor.jimsdk.utils.SpManager;
import com.owen.im.OIM;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求引擎（默认使用Easy库）
 */
public class HttpEngine {

    private static final String TAG = "HttpEngine";

    /**
     * Written only by init with a non-empty URL; ensureInitialized prefers it over the stored boot
     * info.
     */
    private static String sBaseUrl;

    private static HeaderInterceptor headerInterceptor;
    private static RequestFailInterceptor requestFailInterceptor;
    private static TokenExpireInterceptor tokenInterceptor;
    private static SignInterceptor signInterceptor;
    private static ResponseInterceptor responseInterceptor;
    private static Application sContext;

    /**
     * Asynchronous; the callback is tied to the given lifecycle owner.
     */
    public static void requestGet(LifecycleOwner lifecycleOwner, IRequestApi requestApi, SimpleHttpCallback<?> callback) {
        if (!isConfigInitialized())
            ensureInitialized();
        EasyHttp.get(lifecycleOwner)
                .api(requestApi)
                .request(callback);
    }

    /**
     * Binds the request to the application-wide lifecycle instead of a screen's.
     */
    public static <T> void requestGetApp(IRequestApi requestApi, SimpleHttpCallback<?> callback) {
        requestGet(ApplicationLifecycle.getInstance(), requestApi, callback);
    }

    public static RequestFailInterceptor getRequestFailInterceptor() {
        return requestFailInterceptor;
    }

    public static SignInterceptor getSignInterceptor() {
        return signInterceptor;
    }

    public static TokenExpireInterceptor getTokenInterceptor() {
        return tokenInterceptor;
    }

    /**
     * 初始化
     */
    public static void init(Context context, String baseUrl) {
        // An empty URL returns before anything is set, leaving EasyConfig and the interceptors as
        // they were.
        if (TextUtils.isEmpty(baseUrl))
            return;
        sBaseUrl = baseUrl;
        sContext = (Application) context.getApplicationContext();
        // The null checks reuse existing interceptor instances on repeated init calls, so their
        // internal state survives reconfiguration; only a header interceptor cleared by release is
        // recreated.
        if (requestFailInterceptor == null)
            requestFailInterceptor = new RequestFailInterceptor();
        if (tokenInterceptor == null)
            tokenInterceptor = new TokenExpireInterceptor();
        if (signInterceptor == null)
            signInterceptor = new SignInterceptor();

        if (responseInterceptor == null)
            responseInterceptor = new ResponseInterceptor();

        if (headerInterceptor == null)
            headerInterceptor = new HeaderInterceptor();

        // Interceptors run in the order they are added; 20 * 1000 ms is a 20-second read timeout,
        // and the connect timeout stays at OkHttp's default.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(requestFailInterceptor)
                .addInterceptor(tokenInterceptor)
                .addInterceptor(signInterceptor)
                .addInterceptor(responseInterceptor);
        // A new UpdateHostInterceptor is appended last on each init, and only when stored OSS info
        // reports merge.
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        if (bootInfo != null) {
            OssInfo ossInfo = bootInfo.getOssInfo();
            if (ossInfo != null && ossInfo.isMerge())
                okHttpClientBuilder.addInterceptor(new UpdateHostInterceptor());
        }
        HttpsManager.getInstance().applySsl(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // A retry count of 0 means EasyHttp does not retry a failed request.
        EasyConfig config = EasyConfig.with(okHttpClient)
                .setLogEnabled(true)
                .setServer(new RequestServer(sBaseUrl))
                .setHandler(new RequestHandler((Application) context.getApplicationContext()))
                .setRetryCount(0);

        // OIM receives the very same client instance, so it shares the connection pool and
        // interceptor chain.
        OIM.getInstance().setHttpClient(okHttpClient);
        OIM.getInstance().setBaseUrl(sBaseUrl);
        config.into();

    }

    /**
     * 检测通过反射的方法去检测EasyHttp是否被初始化
     */
    public static boolean isConfigInitialized() {
        try {
            Class clazz = Class.forName("com.hjq.http.EasyConfig");
            Field sConfigField = clazz.getDeclaredField("sConfig");
            sConfigField.setAccessible(true);

            Object config = sConfigField.get(null);

            return config != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static <T> void requestPost(LifecycleOwner lifecycleOwner, IRequestApi requestApi, SimpleHttpCallback<?> callback) {
        if (!isConfigInitialized())
            ensureInitialized();
        EasyHttp.post(lifecycleOwner)
                .api(requestApi)
                .request(callback);
    }

    public static <T> void requestPostApp(IRequestApi requestApi, SimpleHttpCallback<?> callback) {
        requestPost(ApplicationLifecycle.getInstance(), requestApi, callback);
    }

    /**
     * Synchronous: execute blocks the calling thread and throws on failure instead of using a
     * callback.
     */
    public static <T> T requestPostResult(LifecycleOwner lifecycleOwner, IRequestApi requestApi, ResponseClass<T> resultResponseClass) throws Exception {
        if (!isConfigInitialized())
            ensureInitialized();
        return EasyHttp.post(lifecycleOwner)
                .api(requestApi)
                .execute(resultResponseClass);
    }

    public static <T> T requestPostResultApp(IRequestApi requestApi, ResponseClass<T> resultResponseClass) throws Exception {
        return requestPostResult(ApplicationLifecycle.getInstance(), requestApi, resultResponseClass);
    }

    /**
     * Lets requests proceed after process restart. The URL falls back to the stored boot config
     * URL, and the context falls back to Utils.getApp().
     */
    public static void ensureInitialized() {
        String baseUrl = sBaseUrl;
        if (TextUtils.isEmpty(baseUrl)) {
            BootInfo bootInfo = SpManager.getInstance().getBootInfo();
            if (bootInfo != null) {
                if (bootInfo.getConfigInfo() != null) {
                    baseUrl = bootInfo.getConfigInfo().getUrl();
                }
            }
        }
        Application cxt = sContext;
        if(cxt == null)
            cxt = Utils.getApp();
        init(cxt, baseUrl);
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        // Without a stored login the header is still added, with an empty token.
        String token = loginModel == null ? "" : loginModel.getToken();
        EasyConfig.getInstance().addHeader("token", token);

    }

    public static void resetHeaders(){
        if(headerInterceptor != null)
            headerInterceptor.reset();
    }

    public static void removeToken(){
        EasyConfig.getInstance().removeHeader("token");
    }

    /**
     * The response interceptor is released but kept, while the header interceptor is dropped so
     * the next init builds a new one. The other interceptors stay untouched.
     */
    public static void release(){
        if(responseInterceptor != null)
            responseInterceptor.release();
        if(headerInterceptor != null)
            headerInterceptor = null;
        LatMHttpUtils.getInstance().release();
    }
}
