/*
 * Finds the device's public IP address by asking three lookup services at once on a three-thread
 * pool. It takes the first non-empty reply in IP_SERVICES order, or the empty string when none
 * answers. One instance is shared through getInstance; release stops the pool and clears the
 * instance, so the next getInstance builds a fresh pool.
 */
package com.owen.im.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PublicIPUtils {
    public static PublicIPUtils instance;
    /**
     * IP_SERVICES is static, so it is set before this instance field runs, and the pool gets one
     * thread per service.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(PublicIPUtils.IP_SERVICES.size());
    public static final List<String> IP_SERVICES = new ArrayList<String>() {
        {
            add("https://api.ipify.org");
            add("https://ipinfo.io/ip");
            add("https://checkip.amazonaws.com");
        }
    };


    public static synchronized PublicIPUtils getInstance() {
        if (instance == null) {
            instance = new PublicIPUtils();
        }
        return instance;
    }

    private String fetchIp(String host) throws Exception {
        return requestIp(host);
    }

    public final void cancelOthers(List<Future<String>> futures, Future<String> selectedFuture) {
        for (Future<String> future : futures) {
            if (future != selectedFuture) {
                future.cancel(true);
            }
        }
    }

    /**
     * Returns the first line of the response body, or null on any exception; getInputStream throws
     * for HTTP error codes, so those also give null. Each request waits at most 3000 ms to connect
     * and 3000 ms per read.
     */
    public final String requestIp(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String ip = reader.readLine();
            reader.close();

            return ip;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String fetchPublicIp() throws InterruptedException, ExecutionException {
        List<Callable<String>> callableList = new ArrayList<>();

        for (String host : IP_SERVICES) {
            callableList.add(() -> fetchIp(host));
        }

        // invokeAll returns only after every task has finished, so the chosen address is the first
        // successful one in list order, not the fastest, and the 3-second get below does not wait.
        List<Future<String>> futures = executor.invokeAll(callableList);

        for (Future<String> future : futures) {
            try {
                String ip = future.get(3, TimeUnit.SECONDS);
                if (ip != null && !ip.isEmpty()) {
                    // Cancel other tasks
                    cancelOthers(futures, future);
                    return ip;
                }
            } catch (TimeoutException | ExecutionException e) {
                e.printStackTrace();
                // Timeout or execution exception, ignore and continue
            }
        }

        return "";
    }

    public void release() {
        executor.shutdownNow();
        instance = null;
    }
}
