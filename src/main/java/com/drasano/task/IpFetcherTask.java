/*
 * Fetches a page over HTTP GET and hands the body to a parser that extracts an IP address,
 * packaged as a Callable for an executor. The parser turns the body into the result and also
 * receives non-200 responses and exceptions through onError. Failures are reported there rather
 * than thrown, and the caller gets an empty string.
 */
package com.drasano.task;

import com.drasano.parse.IIPResultParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class IpFetcherTask implements Callable<String> {

    public final String url;
    public final IIPResultParser parser;

    public IpFetcherTask(String url, IIPResultParser parser) {
        this.url = url;
        this.parser = parser;
    }

    @Override
    public String call() throws Exception {
        String getIpResult = "";
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);  // 设置连接超时时间为5秒
            connection.setReadTimeout(5000);     // 设置读取超时时间为5秒

            // getResponseCode sends the request; only 200 is read, and any other code, including
            // other 2xx codes, goes to onError.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line body is joined into one string with
                // no separators.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                // Without a parser the body is read but discarded, and the result stays empty.
                if (null != parser) {
                    getIpResult = parser.parse(url, response.toString());
                }
                System.out.println("============ " + getIpResult);
                if (!getIpResult.isEmpty()) {
                    return getIpResult;
                }
            } else {
                if (null != parser) {
                    parser.onError(url, new Exception(String.format("获取ip失败，当前使用地址：%s, 响应信息：%d", url, connection.getResponseCode())));
                }
            }
        } catch (Exception e) {
            // A malformed URL, a connect or read timeout of 5 seconds, or a read failure ends up
            // here; it is reported, not rethrown, so call() returns the empty string.
            System.err.println("============ " + e.getMessage());
            if (null != parser) {
                parser.onError(url, new Exception(String.format("获取ip异常，当前使用地址：%s, 异常信息：%s", url, e.toString())));
            }
        } finally {
            // Cleanup runs on every path, including the early return of a non-empty result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.err.println("============ " + e.getMessage());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return getIpResult;
    }
}
