/*
 * Builds and holds TLS settings (socket factory, trust manager and hostname verifier) for HTTPS
 * traffic. There is a default set that uses the platform trust store, and client-certificate sets
 * loaded either from bundled raw resources or from a downloaded CA plus a hex-encoded PKCS12
 * bundle. init must run first: it clears all state, builds the default set and, when asked, the
 * local or remote set. initHttps then runs the HttpsCall task and installs either the default or
 * the chosen set as HttpsURLConnection defaults, while OkHttp builders receive the same settings
 * through applySsl, applyParams or applyDefaultSsl. Certificate-based factories wrap their sockets
 * so that only TLSv1.2 is enabled.
 */
package com.dalletor.jimsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.dalletor.imsdk.R;
import com.dalletor.jimsdk.http.HttpsCall;
import com.dalletor.jimsdk.model.OssInfo;
import com.drasano.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpsManager {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static HttpsManager instance;
    /**
     * Set to true only by initHttps when certificates are requested, and cleared by reset. It
     * gates applySsl and getValidActiveParams.
     */
    public boolean enabled = false;
    /**
     * Chooses localParams over remoteParams in initHttps and applyParams.
     */
    public boolean useLocal = false;
    /**
     * Points at localParams or remoteParams, as chosen by initHttps.
     */
    public SSLParams activeParams = null;
    public SSLParams localParams = null;
    public SSLParams remoteParams = null;
    /**
     * Platform-trust settings built by init, or on demand by applyDefaultSsl.
     */
    public SSLParams defaultParams = null;
    /**
     * Receives onPreResolve at the start of resolveHttps and onReset from notifyReset.
     */
    public ResetThirdPartHttpsCallback callback;

    public interface ResetThirdPartHttpsCallback {
        void onReset();

        void onPreResolve();
    }

    /**
     * The apply methods treat a set as usable only when all three of these fields are non-null.
     */
    public static class SSLParams {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
        public HostnameVerifier hostnameVerifier;
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static HttpsManager getInstance() {
        if (instance == null) {
            synchronized (HttpsManager.class) {
                if (instance == null) {
                    instance = new HttpsManager();
                }
            }
        }
        return instance;
    }

    /**
     * With needInitCertificate false only defaultParams is built. Otherwise useLocal picks the
     * bundled resources or the caUrl/p12Hex/skCode path. Certificate failures surface as
     * IllegalStateException from initLocalCertificate or initRemoteCertificate.
     */
    public void init(Context context, boolean useLocal, boolean needInitCertificate,
                     String caUrl, String p12Hex, String skCode) {
        reset();
        this.useLocal = useLocal;
        // Built on every call so that initHttps can fall back to it when no certificate is
        // requested.
        defaultParams = createDefaultParams();

        if (useLocal && needInitCertificate) {
            initLocalCertificate(context);
        }

        if (!useLocal && needInitCertificate) {
            initRemoteCertificate(caUrl, p12Hex, skCode);
        }
    }

    /**
     * Blocks on resolveHttps, then installs process-wide HttpsURLConnection defaults. Example:
     * needInitCertificate false installs defaultParams and leaves enabled false. If it is true
     * with useLocal set but only remoteParams built, activeParams is null and the "sslParams is
     * null" exception is thrown.
     */
    public void initHttps(final OssInfo ossInfo, boolean needInitCertificate) {
        resolveHttps(ossInfo, needInitCertificate);

        if (!needInitCertificate) {
            // Relies on init having set defaultParams beforehand.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultParams.socketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(defaultParams.hostnameVerifier);
            return;
        } else if (localParams == null && remoteParams == null) {
            throw new IllegalStateException("initHttps failed, localSSLParams and remoteSSLParams is null");
        }

        // From here on applySsl starts applying activeParams.
        enabled = needInitCertificate;
        activeParams = useLocal ? localParams : remoteParams;

        if (activeParams == null || activeParams.socketFactory == null || activeParams.trustManager == null || activeParams.hostnameVerifier == null) {
            throw new IllegalStateException("initHttps failed, sslParams is null");
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(activeParams.socketFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(activeParams.hostnameVerifier);
    }

    /**
     * Submits an HttpsCall to the shared IO pool and waits on get(), so the calling thread blocks
     * until the task ends. The second constructor flag is true exactly when ossInfo is null. Task
     * failures and interruption are only logged, so initHttps carries on afterwards.
     */
    public final void resolveHttps(final OssInfo ossInfo, boolean needInitCertificate) {
        if (callback != null) {
            callback.onPreResolve();
        }
        try {
            ThreadUtils.getIoPool()
                    .submit(new HttpsCall(ossInfo, ossInfo == null, needInitCertificate))
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            Logger.i("resolveHttps throw Exception, " +
                    "ossInfo= " + ossInfo +
                    ", needInitCertificate= " + needInitCertificate +
                    ", exception= " + e);
        }
    }

    /**
     * Clears the flags and all four sets but keeps the callback and the singleton.
     */
    public void reset() {
        enabled = false;
        useLocal = false;
        activeParams = localParams = remoteParams = defaultParams = null;
    }

    /**
     * Builds defaultParams lazily when init has not run. Any exception, including one from a
     * failed build that leaves defaultParams null, is dropped and the builder keeps its own TLS
     * settings.
     */
    public void applyDefaultSsl(OkHttpClient.Builder builder) {
        try {
            if (this.defaultParams == null) {
                this.defaultParams = createDefaultParams();
            }
            builder.sslSocketFactory(this.defaultParams.socketFactory, this.defaultParams.trustManager);
            builder.hostnameVerifier(this.defaultParams.hostnameVerifier);
        } catch (Exception ignored) {
        }
    }

    /**
     * The CA is fetched from caUrl with a plain OkHttpClient, and the PKCS12 bundle is decoded
     * from p12Hex. With caUrl null only the client certificate is loaded and servers are verified
     * by the platform store. Otherwise the downloaded CA is trusted as well, through
     * MyTrustManager.
     */
    public final void initRemoteCertificate(String caUrl, String p12Hex, String skCode) {
        InputStream clientCerStream = downloadCertificate(caUrl);
        InputStream p12Stream = hexToStream(p12Hex);
        // A null caUrl selects the client-certificate-only path. An empty caUrl also gets a null
        // stream from downloadCertificate, but it is not null itself, so it fails here.
        if (caUrl != null && clientCerStream == null) {
            throw new IllegalStateException("initRemoteCertificate failed, get clientCer file failed");
        }
        if (p12Stream == null) {
            throw new IllegalStateException("initRemoteCertificate failed, get clientP12 file failed");
        }
        // skCode is the password for both the PKCS12 file and its keys.
        this.remoteParams = caUrl == null ?
                createClientCertParams(p12Stream, skCode) :
                createBidirectionalParams(new InputStream[]{clientCerStream}, p12Stream, skCode);
        // With caUrl null this stream is null, and the resulting exception is swallowed by the
        // catch.
        try {
            clientCerStream.close();
        } catch (Exception ignored) {
        }
        try {
            p12Stream.close();
        } catch (Exception ignored) {
        }
        // The create methods log failures and return null rather than throwing, so incompleteness
        // is detected here instead.
        if (remoteParams == null ||
                remoteParams.socketFactory == null ||
                remoteParams.trustManager == null ||
                remoteParams.hostnameVerifier == null) {
            throw new IllegalStateException("initRemoteCertificate failed, get getSSLParamBidirectional failed");
        }
    }

    /**
     * Always builds bidirectional params, reading the CA from raw resource ca and the bundle from
     * raw resource client with a fixed password.
     */
    public final void initLocalCertificate(Context context) {
        InputStream clientCerStream = readCertificateFile(context, R.raw.ca);
        InputStream p12Stream = readCertificateFile(context, R.raw.client);
        if (clientCerStream == null) {
            throw new IllegalStateException("initRemoteCertificate failed, get clientCer file failed");
        }
        if (p12Stream == null) {
            throw new IllegalStateException("initLocalCertificate failed, get certificate file failed");
        }
        this.localParams = createBidirectionalParams(new InputStream[]{clientCerStream}, p12Stream, "<P12_PASSWORD>");
        try {
            clientCerStream.close();
        } catch (Exception ignored) {
        }
        try {
            p12Stream.close();
        } catch (Exception ignored) {
        }
        if (localParams == null ||
                localParams.socketFactory == null ||
                localParams.trustManager == null ||
                localParams.hostnameVerifier == null) {
            throw new IllegalStateException("initLocalCertificate failed, get getSSLParamBidirectional failed");
        }
    }

    /**
     * The caller owns the returned stream and must close it. A null context, a negative id, or a
     * lookup that throws all give null.
     */
    public final InputStream readCertificateFile(Context context, int rawId) {
        if (context == null || rawId < 0) {
            return null;
        }
        try {
            return context.getResources().openRawResource(rawId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("readCertificateFile failed, rawId= " + rawId + ", exception= " + e);
        }
        return null;
    }

    /**
     * Only forwards to the callback; no params are changed.
     */
    public void notifyReset() {
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * Yields activeParams only when enabled is set and all three pieces exist, otherwise null.
     */
    public SSLParams getValidActiveParams() {
        return enabled && activeParams != null && activeParams.socketFactory != null &&
                activeParams.trustManager != null && activeParams.hostnameVerifier != null
                ? activeParams : null;
    }

    /**
     * Leaves the builder unchanged until initHttps has enabled certificate use.
     */
    public void applySsl(OkHttpClient.Builder builder) {
        if (!enabled || builder == null) {
            return;
        }
        SSLParams sslParams;
        if ((sslParams = getValidActiveParams()) != null) {
            builder.sslSocketFactory(sslParams.socketFactory, sslParams.trustManager);
            builder.hostnameVerifier(sslParams.hostnameVerifier);
        }
    }

    /**
     * Unlike applySsl, ignores enabled and reads localParams or remoteParams directly, so it
     * already works after init and before initHttps. The builder is untouched when withCertificate
     * is false or the set is incomplete.
     */
    public void applyParams(boolean withCertificate, OkHttpClient.Builder builder) {
        if (!withCertificate || builder == null) {
            return;
        }
        SSLParams sslParams;
        if ((sslParams = (useLocal ? localParams : remoteParams)) != null
                && sslParams.socketFactory != null
                && sslParams.trustManager != null
                && sslParams.hostnameVerifier != null) {
            builder.sslSocketFactory(sslParams.socketFactory, sslParams.trustManager);
            builder.hostnameVerifier(sslParams.hostnameVerifier);
        }
    }

    /**
     * Parses each stream as an X.509 certificate into an empty in-memory key store under aliases
     * "0", "1" and so on, then returns trust managers built from that store. Example: two CA
     * streams become entries "0" and "1". A parse failure, including one on a null stream, logs
     * and returns null.
     */
    public final TrustManager[] createTrustManagers(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            KeyStore keyStore;
            CertificateFactory cfe = CertificateFactory.getInstance("X.509");
            (keyStore = KeyStore.getInstance(KeyStore.getDefaultType())).load(null);
            int index = 0;
            for (InputStream cer : certificates) {
                String certificateAlias = Integer.toString(index++);
                Certificate certificate = cfe.generateCertificate(cer);
                keyStore.setCertificateEntry(certificateAlias, certificate);
                try {
                    if (cer != null) {
                        // Each stream is closed as soon as it has been parsed.
                        cer.close();
                    }
                } catch (Exception ignored) {
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("prepareTrustManager failed, exception= " + e);
        }
        return null;
    }

    /**
     * The same password opens the PKCS12 file and unlocks its private keys. A null argument or any
     * failure yields null.
     */
    public final KeyManager[] createKeyManagers(InputStream p12, String p12Password) {
        if (p12 != null && p12Password != null) {
            try {
                KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
                clientKeyStore.load(p12, p12Password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, p12Password.toCharArray());
                return keyManagerFactory.getKeyManagers();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i("prepareKeyManager failed, exception= " + e);
            }
        }
        return null;
    }

    /**
     * Presents the bundle's client key, while servers are checked only against OkHttp's platform
     * trust manager. Returns null when the bundle cannot be loaded or the context fails.
     */
    public final SSLParams createClientCertParams(InputStream p12, String p12Password) {
        SSLParams sslParams = new SSLParams();
        try {
            KeyManager[] keyManagers = createKeyManagers(p12, p12Password);
            if (keyManagers == null) {
                return null;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager systemTrustManager = Platform.get().platformTrustManager();
            sslContext.init(keyManagers, new TrustManager[]{systemTrustManager}, new SecureRandom());
            // The wrapper limits every socket to TLSv1.2.
            sslParams.socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            sslParams.trustManager = systemTrustManager;
            sslParams.hostnameVerifier = OkHostnameVerifier.INSTANCE;
            return sslParams;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("getSSLParamBidirectionalTLS12 failed, exception= " + e);
        }
        return null;
    }

    /**
     * Combines a client key with server trust built from the given CA streams.
     */
    public final SSLParams createBidirectionalParams(InputStream[] certificates, InputStream p12, String p12Password) {
        SSLParams sslParams = new SSLParams();
        try {
            TrustManager[] trustManagers = createTrustManagers(certificates);
            KeyManager[] keyManagers = createKeyManagers(p12, p12Password);
            // Without key managers there is no client certificate, so null is returned even if the
            // trust managers were built.
            if (keyManagers == null) {
                return null;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // If the CA streams failed to load, createTrustManagers returned null and only
            // platform trust is used. The same manager is stored in sslParams so OkHttp checks
            // chains with the one the SSLContext holds.
            X509TrustManager trustManager = trustManagers != null ? new MyTrustManager(findX509TrustManager(trustManagers)) : Platform.get().platformTrustManager();
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, new SecureRandom());
            sslParams.socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            sslParams.trustManager = trustManager;
            sslParams.hostnameVerifier = OkHostnameVerifier.INSTANCE;
            return sslParams;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("getSSLParamBidirectionalTLS12 failed, exception= " + e);
        }
        return null;
    }

    /**
     * Has no client key, uses platform trust, and is not wrapped in Tls12SocketFactory, so
     * protocol versions are left to the platform. Returns null on failure.
     */
    public final SSLParams createDefaultParams() {
        SSLParams sslParams = new SSLParams();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager systemTrustManager = Platform.get().platformTrustManager();
            TrustManager[] trustManagers = {systemTrustManager};
            sslContext.init(null, trustManagers, new SecureRandom());
            sslParams.socketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = systemTrustManager;
            sslParams.hostnameVerifier = OkHostnameVerifier.INSTANCE;
            return sslParams;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first X509TrustManager in the list, or null.
     */
    public final X509TrustManager findX509TrustManager(TrustManager[] list) {
        for (TrustManager my : list) {
            if (my instanceof X509TrustManager) {
                return (X509TrustManager) my;
            }
        }
        return null;
    }

    @SuppressLint({"TrustAllX509TrustManager", "CustomX509TrustManager"})
    public static class UnSafeTrustManager implements X509TrustManager {

        private UnSafeTrustManager() {
        }

        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }

        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    @SuppressLint("BadHostnameVerifier")
    public static class UnSafeHostnameVerifier implements HostnameVerifier {

        private UnSafeHostnameVerifier() {
        }

        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    /**
     * Checks a chain with the custom manager first and asks the device's default store only when
     * that one rejects it. A NullPointerException also triggers the fallback, which covers a null
     * custom manager.
     */
    @SuppressLint({"TrustAllX509TrustManager", "CustomX509TrustManager"})
    public static class MyTrustManager implements X509TrustManager {

        public final X509TrustManager systemTrustManager;
        public final X509TrustManager customTrustManager;

        public MyTrustManager(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyStoreException {
            this.customTrustManager = trustManager;
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // 使用null来初始化意味着使用默认KeyStore，操作系统默认包含大量受信任的CA证书
                trustManagerFactory.init((KeyStore) null);
                systemTrustManager = selectX509TrustManager(trustManagerFactory.getTrustManagers());
            } catch (Exception e) {
                // Rethrows unchanged; the constructor declares the checked exceptions this can
                // carry.
                throw e;
            }
        }

        public final X509TrustManager selectX509TrustManager(TrustManager[] trustManagers) {
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            return null;
        }

        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            try {
                this.customTrustManager.checkClientTrusted(x509Certificates, s);
            } catch (CertificateException | NullPointerException e) {
                this.systemTrustManager.checkClientTrusted(x509Certificates, s);
            }
        }

        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            try {
                this.customTrustManager.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException | NullPointerException e) {
                this.systemTrustManager.checkServerTrusted(x509Certificates, s);
            }
        }

        // Concatenates custom issuers first and then system issuers, treating a null custom list
        // as empty. Example: 1 custom and 150 system issuers give 151 entries, with the custom one
        // at index 0.
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] res1 = this.customTrustManager.getAcceptedIssuers();
            if (res1 == null || res1.length <= 0) {
                res1 = new X509Certificate[0];
            }
            X509Certificate[] res2 = this.systemTrustManager.getAcceptedIssuers();
            if (res2 == null || res2.length <= 0) {
                return res1;
            }
            X509Certificate[] res = Arrays.copyOf(res1, res1.length + res2.length);
            System.arraycopy(res2, 0, res, res1.length, res2.length);
            return res;
        }
    }

    /**
     * Reads two hex digits per byte, high digit first, so "0a1f" gives {10, 31}, and "ff" gives
     * 15*16+15=255, which the cast turns into -1. An odd length drops the last digit, an empty
     * string returns null, and a non-hex character throws NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString.length() < 1) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int loop = 0; loop < bytes.length; ++loop) {
            bytes[loop] = (byte) (Integer.parseInt(hexString.substring(loop * 2, loop * 2 + 1), 16) * 16 + Integer.parseInt(hexString.substring(loop * 2 + 1, loop * 2 + 2), 16));
        }
        return bytes;
    }

    public InputStream hexToStream(String hexString) {
        return new ByteArrayInputStream(hexStringToBytes(hexString));
    }

    /**
     * Passes every socket creation to the wrapped factory and then restricts SSL sockets to
     * TLSv1.2. Cipher suites pass through unchanged.
     */
    public static class Tls12SocketFactory extends SSLSocketFactory {
        public static final String[] TLS_PROTOCOLS = new String[]{"TLSv1.2"};
        public final SSLSocketFactory delegate;

        public Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        public final Socket enableTls12(Socket socket) {
            // Plain sockets are returned as they are.
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
            }
            return socket;
        }

        @Override
        public Socket createSocket(Socket s, String hostname, int port, boolean autoClose) throws IOException {
            // This layering overload wraps an already connected socket, which is how OkHttp starts
            // TLS over its raw connection.
            return enableTls12(delegate.createSocket(s, hostname, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return enableTls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException, UnknownHostException {
            return enableTls12(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                   int localPort) throws IOException {
            return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
        }
    }

    /**
     * Performs a synchronous GET with a new OkHttpClient that has no custom TLS settings, so it
     * blocks the calling thread. On a 2xx response with a body it returns the body stream, and the
     * response stays open until that stream is closed. An empty url, a failed response or an
     * exception gives null.
     */
    public final InputStream downloadCertificate(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body().byteStream();
            }
            Logger.i("downloadCertificateFile failed, url= " + url + ", response= " + response);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("downloadCertificateFile failed, url= " + url + ", exception= " + e);
        }
        return null;
    }

    public void setCallback(ResetThirdPartHttpsCallback callback) {
        // Replaces any earlier callback; null turns both notifications off.
        this.callback = callback;
    }
}
