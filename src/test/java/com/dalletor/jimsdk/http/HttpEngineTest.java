package com.dalletor.jimsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalletor.base.http.api.GetConfigApi;
import com.dalletor.jimsdk.api.RefreshTokenApi;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.http.exception.ResultException;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.hjq.http.lifecycle.ApplicationLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        HttpEngine.init(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the callback delivered, and checks it came on the main thread. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Keeps what the callback got; the type argument stays with the subclass, as the app's callbacks have it. */
    static class Result<T> extends SimpleHttpCallback<T> {
        final AtomicReference<Object> result = new AtomicReference<>();

        Result() {
            super(new HttpListener<>());
        }

        @Override
        public void onSucceed(T data) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            result.set(data);
        }

        @Override
        public void onFail(Exception e) {
            result.set(e);
        }
    }

    @Test
    public void configAndTokenRefreshComeBackAsHttpDataOnTheMainThread() throws Exception {
        Result<HttpData<ConfigInfo>> config = new Result<HttpData<ConfigInfo>>() {
        };
        HttpEngine.requestPost(ApplicationLifecycle.getInstance(), new GetConfigApi(), config);
        HttpData<?> configData = (HttpData<?>) await(config.result);
        assertEquals("tenant-1", ((ConfigInfo) configData.getData()).getTenantCode());
        assertTrue(configData.getServerTime() > 0);

        Result<HttpData<String>> token = new Result<HttpData<String>>() {
        };
        HttpEngine.requestPostApp(new RefreshTokenApi().setToken("token-u1").setUserUID("u1"), token);
        String newToken = (String) ((HttpData<?>) await(token.result)).getData();
        assertNotEquals("token-u1", newToken);
    }

    @Test
    public void serverErrorCodeReachesOnFailAsResultException() throws Exception {
        Result<HttpData<String>> refresh = new Result<HttpData<String>>() {
        };
        HttpEngine.requestPostApp(new RefreshTokenApi().setToken("stale").setUserUID("u1"), refresh);
        ResultException e = (ResultException) await(refresh.result);
        assertEquals(401, e.getHttpData().getCode());
    }

    @Test
    public void localCertificatesLoadFromRawResources() {
        HttpsManager.getInstance().init(RuntimeEnvironment.getApplication(), true, true, null, null, null);
        assertNotNull(HttpsManager.getInstance().localParams.socketFactory);
        HttpsManager.getInstance().initHttps(null, true);
        assertNotNull(HttpsManager.getInstance().getValidActiveParams());
    }
}
