/*
 * Tests HttpEngine requests and HttpsManager certificate setup. The request tests post to a local
 * BackendServer, then wait with await, which idles the main looper until a Result callback stores
 * either data or an exception. The HTTPS tests start a TLS socket on loopback that serves the
 * certificate from a raw PKCS12 resource. They then check which client setups reject it, and with
 * which exception.
 */
package com.dalletor.jimsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalletor.base.http.api.GetConfigApi;
import com.dalletor.jimsdk.api.RefreshTokenApi;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.http.exception.ResultException;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.dalletor.imsdk.R;
import com.hjq.http.lifecycle.ApplicationLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;

import okhttp3.OkHttpClient;
import okhttp3.Request;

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
        // Polls every 10 ms for up to 15 s; idling the main looper runs callbacks posted there,
        // which would otherwise never be delivered.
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
        /**
         * One reference holds either the data or the exception, and the caller casts it back
         * according to the outcome it expects.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        Result() {
            super(new HttpListener<>());
        }

        @Override
        public void onSucceed(T data) {
            // Fails the test if a success is delivered on a thread other than the main one.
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
        // The server time comes with the response envelope, separate from the config data.
        assertTrue(configData.getServerTime() > 0);

        Result<HttpData<String>> token = new Result<HttpData<String>>() {
        };
        HttpEngine.requestPostApp(new RefreshTokenApi().setToken("token-u1").setUserUID("u1"), token);
        // A refresh with a valid token returns a new token that must differ from the one sent.
        String newToken = (String) ((HttpData<?>) await(token.result)).getData();
        assertNotEquals("token-u1", newToken);
    }

    @Test
    public void serverErrorCodeReachesOnFailAsResultException() throws Exception {
        Result<HttpData<String>> refresh = new Result<HttpData<String>>() {
        };
        // The server answers the "stale" token with code 401, which reaches onFail as a
        // ResultException that carries the HttpData.
        HttpEngine.requestPostApp(new RefreshTokenApi().setToken("stale").setUserUID("u1"), refresh);
        ResultException e = (ResultException) await(refresh.result);
        assertEquals(401, e.getHttpData().getCode());
    }

    @Test
    public void localCertificatesLoadFromRawResources() {
        // With true as the first flag, init loads the local certificates, which fills localParams'
        // socket factory.
        HttpsManager.getInstance().init(RuntimeEnvironment.getApplication(), true, true, null, null, null);
        assertNotNull(HttpsManager.getInstance().localParams.socketFactory);
        HttpsManager.getInstance().initHttps(null, true);
        assertNotNull(HttpsManager.getInstance().getValidActiveParams());
    }

    @Test
    public void httpsTakesOnlyTrustedCertificatesForTheirOwnHost() throws Exception {
        // a TLS server on 127.0.0.1 with the client certificate, which the local CA issued to another name
        byte[] p12Bytes = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.client).readAllBytes();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The same password opens the PKCS12 store and its private key.
        keyStore.load(new ByteArrayInputStream(p12Bytes), "<P12_PASSWORD>".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "<P12_PASSWORD>".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and a null random source fall back to
        // the defaults.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 on the loopback address gives a free port reachable only locally.
        SSLServerSocket socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts clients until the socket closes and answers each with an empty 200; failed
        // handshakes are ignored so that the loop serves the next client.
        new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }
        }).start();
        String url = "https://127.0.0.1:" + socket.getLocalPort() + "/";
        Request request = new Request.Builder().url(url).build();
        HttpsManager https = HttpsManager.getInstance();

        // the local certificates trust the CA, so the host name is what fails
        https.init(RuntimeEnvironment.getApplication(), true, true, null, null, null);
        OkHttpClient.Builder local = new OkHttpClient.Builder();
        // true selects the local params, so the builder trusts the CA that issued the server
        // certificate.
        https.applyParams(true, local);
        assertThrows(SSLPeerUnverifiedException.class, () -> local.build().newCall(request).execute());

        // the remote P12 without a CA, the default params and the process-wide default take the system CAs
        https.init(RuntimeEnvironment.getApplication(), false, true, null, new BigInteger(1, p12Bytes).toString(16), "<P12_PASSWORD>");
        OkHttpClient.Builder remote = new OkHttpClient.Builder();
        https.applyParams(true, remote);
        // Without the CA, the chain does not validate against the system CAs, so the handshake
        // itself fails.
        assertThrows(SSLHandshakeException.class, () -> remote.build().newCall(request).execute());

        OkHttpClient.Builder thirdParty = new OkHttpClient.Builder();
        https.applyDefaultSsl(thirdParty);
        assertThrows(SSLHandshakeException.class, () -> thirdParty.build().newCall(request).execute());

        // initHttps with false installs the process-wide default, which plain URL connections then
        // use.
        https.initHttps(null, false);
        assertThrows(SSLHandshakeException.class, () -> new URL(url).openConnection().getInputStream());
        // Closing the socket makes accept throw and isClosed true, which ends the server thread's
        // loop.
        socket.close();
    }
}
