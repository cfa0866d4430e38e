/*
 * Runs one round of node probes in parallel and publishes the ranked result. The constructor
 * creates a fixed-size executor and one OkHttp client with 2-second connect and read timeouts,
 * with TLS applied through HttpsManager. Every RequestCall in a round shares that client.
 * executeRound wraps each node in a RequestCall and waits for all of them with invokeAll. It then
 * sorts by success count and then total time, hands the list to the cache manager and refreshes
 * IDNodeCache.
 */
package com.dalletor.jimsdk.dynamic.thread.pool;

import com.dalletor.jimsdk.dynamic.IDNodeCache;
import com.dalletor.jimsdk.dynamic.cache.IDNodeCacheManage;
import com.dalletor.jimsdk.dynamic.model.NodeModel;
import com.dalletor.jimsdk.dynamic.thread.RequestCall;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.drasano.Logger;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class ThreadPool {

    public final ExecutorService executor;
    public IDNodeCacheManage cacheManage;
    public OkHttpClient client;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public HostnameVerifier hostnameVerifier;

    /**
     * 定义线程池
     *
     * @param nThreads 线程池大小， 也就是同时执行定时任务的线程数量
     */
    public ThreadPool(int nThreads, IDNodeCacheManage cacheManage) {
        // At most nThreads probes run at once; any further tasks of a round wait in the executor's
        // queue.
        this.executor = Executors.newFixedThreadPool(nThreads);
        this.cacheManage = cacheManage;
        // Runs before the client is built; any exception inside it is only printed, so the TLS
        // fields may stay null.
        initSsl();
        // The short timeouts bound how long an unreachable node can occupy a pool thread during a
        // round.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .followRedirects(true);
        HttpsManager.getInstance().applySsl(builder);
        client = builder.build();
    }

    public static class UnSafeTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            // 忽略客户端证书
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            // 忽略服务器证书
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        private UnSafeTrustManager() {
        }
    }

    public static class UnSafeHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            // 不安全的情况，允许所有主机名
            return true;
        }

        private UnSafeHostnameVerifier() {
        }
    }

    /**
     * Takes the first X509TrustManager from the default factory, builds a TLS SSLContext around it
     * and stores the socket factory, trust manager and the platform's default hostname verifier.
     */
    public final void initSsl() {
        try {

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    this.trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            TrustManager[] trustManagers = new TrustManager[]{this.trustManager};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            this.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With an empty list, invokeAll returns no futures, so an empty list is still passed to
     * updateNodes and refresh still runs.
     */
    public void executeRound(List<NodeModel> models) {


        List<Callable<NodeModel>> tasks = new ArrayList<>();
        for (NodeModel model : models) {
            RequestCall call = new RequestCall(client, model);
            tasks.add(call);
        }
        try {
            // invokeAll blocks until every task has finished, so a round lasts as long as its
            // slowest probe, which the client timeouts bound.
            List<Future<NodeModel>> futures = executor.invokeAll(tasks);
            List<NodeModel> list = new ArrayList<>();
            for (Future<NodeModel> future : futures) {
                // get() rethrows a task's exception as ExecutionException, for example from an
                // empty base path. That aborts the whole round before the cache update.
                NodeModel result = future.get();

                list.add(result);
            }

            // Sorting happens before updateNodes so the cache receives the nodes already in ranked
            // order.
            sortResults(list);
            cacheManage.updateNodes(list);
            IDNodeCache.getInstance().refresh();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.logWithTag("IDNodeCache", "定时任务获取本轮所有结果出错，错误信息: ----->" + e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            Logger.logWithTag("IDNodeCache", "定时任务获取本轮所有结果出错，错误信息: ----->" + e);
        }

    }

    /**
     * 排序结果
     */
    public final void sortResults(List<NodeModel> results) {
        Collections.sort(results, new Comparator<NodeModel>() {
            @Override
            public int compare(NodeModel o1, NodeModel o2) {
                int result = Integer.compare(o2.getSuccessCount(), o1.getSuccessCount());
                if (result == 0) {
                    result = Long.compare(o1.getTotalTime(), o2.getTotalTime());
                }
                return result;
            }
        });
    }

}
