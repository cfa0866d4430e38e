/*
 * Health-checks one host/port pair for the race by sending an HTTP GET to /health, returning
 * "host:port" when the answer is 200 and null otherwise. An empty host or port, a non-200 code, a
 * timeout or a connection error ends in the catch block or the else branch and yields null rather
 * than an exception, so callers only test the returned string.
 */
package com.owen.im.racing.callbale;

import android.text.TextUtils;

import com.owen.im.logger.SDKLogger;
import com.owen.im.racing.model.Domain;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class RealCall implements Callable<String> {
    public Domain domain;
    /**
     * Set when call starts and used only to report elapsed milliseconds in the log lines.
     */
    public long startTime;

    public RealCall(Domain domain) {
        this.domain = domain;
    }

    @Override
    public String call() throws Exception {
        startTime = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            if (domain == null) {
                SDKLogger.e("判断长连接是否可用: ----->请求出错了, mDomain is null");
                throw new IllegalArgumentException();
            }
            if (TextUtils.isEmpty(domain.getHost())) {
                SDKLogger.e("判断长连接是否可用: ----->请求出错了, mDomain.getHost() is null or empty");
                throw new IllegalArgumentException();
            }
            if (TextUtils.isEmpty(domain.getPort())) {
                SDKLogger.e("判断长连接是否可用: ----->请求出错了, mDomain.getPort() is null or empty");
                throw new IllegalArgumentException();
            }
            String healthyStatusEndPoint = "/health";
            String url = String.format("%s:%s%s", domain.getHost(),
                    domain.getPort(), healthyStatusEndPoint);
            // 地址不带scheme时补上http://
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            // Connect and read are each limited to 5000 ms, so one unreachable node can hold its
            // pool thread for up to about 10 s before the race sees its null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 设置请求方法
            connection.setRequestMethod("GET");

            // 设置连接超时时间
            connection.setConnectTimeout(5000);

            // 设置读取超时时间
            connection.setReadTimeout(5000);

            // 设置是否允许重定向
            connection.setInstanceFollowRedirects(true);

            // 获取响应码
            int responseCode = connection.getResponseCode();

            // 检查响应码是否表示成功
            if (responseCode == HttpURLConnection.HTTP_OK) {
                SDKLogger.i(String.format("判断长连接是否可用: ----->请求成功, host：%s, 任务耗时：%s, 当前线程：%s",
                        domain.getHost() + ":" + domain.getPort(),
                        (System.currentTimeMillis() - startTime),
                        Thread.currentThread().getName()));
                // Same host:port form that startRacing returns for a single node, so callers get
                // one format either way.
                return domain.getHost() + ":" + domain.getPort();
            } else {
                SDKLogger.i(String.format("判断长连接是否可用: ----->请求出错了, host: %s, code：%s, 任务耗时：%s",
                        domain.getHost() + ":" + domain.getPort(),
                        responseCode,
                        (System.currentTimeMillis() - startTime)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.e("判断长连接是否可用: ----->请求出错了,  host：" + domain.getHost() + ":" + domain.getPort()
                    + ", 请求耗时：" + (System.currentTimeMillis() - startTime) + ", 错误信息：" + e.getLocalizedMessage());
        } finally {
            // Runs on success and failure alike, so each probe releases its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
