package com.dalletor.jimsdk.dynamic.thread;

import android.text.TextUtils;

import com.dalletor.jimsdk.dynamic.model.NodeModel;
import com.drasano.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall implements Callable<NodeModel> {

    public NodeModel model;
    public OkHttpClient client;
    /**
     * Suffix appended to every base path; it is public and mutable, so changing it before call()
     * changes the probed URL.
     */
    public String path = "/zlcpig";

    public RequestCall(OkHttpClient client, NodeModel model) {
        this.client = client;
        this.model = model;
    }

    @Override
    public NodeModel call() throws Exception {
        String url = model.getBasePath();
        if (TextUtils.isEmpty(url)) {
            Logger.log("定时任务判断节点否可用: ----->请求出错了, 当前请求路径为空");
            // When run through an ExecutorService this surfaces as an ExecutionException from
            // Future.get rather than as a returned model.
            throw new IllegalArgumentException();
        }
        url += path;
        if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // The wall-clock span covers only execute(), which returns once the response headers
        // arrive; the body is never read.
        long start = System.currentTimeMillis();
        try (Response response = client.newCall(request).execute()) {
            long end = System.currentTimeMillis();
            long time = end - start;
            int code = response.code();
            System.out.printf("定时任务判断节点当前请求的节点是：%s，服务端的响应是：%s，请求耗时：%s%n",
                    url,
                    code,
                    time);
            // Only these two codes count as success. Other codes fall through to the final return,
            // and the available flag keeps whatever value it had before.
            if (code == 911 || code == 200) {

                model.setSuccessCount(nextCount(model));

                model.setTotalTime(computeTotal(model, time));

                model.setAvailable(true);
                return model;
            }
        } catch (IOException e) {
            System.out.printf("定时任务判断节点是否可用: ----->请求出错了, 当前请求路径：%s, 错误信息：%s%n", url, e.getMessage());
        } catch (Exception e) {
            System.out.printf("其他异常: %s%n", e.getMessage());
        }
        return model;
    }

    /**
     * 处理成功次数
     */
    public final int nextCount(NodeModel model) {
        int count = model.getSuccessCount();
        count++;
        return count;
    }

    /**
     * Adds this probe's time to the running total; for example, 1200 + 150 gives 1350. Only
     * successful probes contribute.
     */
    public final long computeTotal(NodeModel model, long time) {
        long total = model.getTotalTime();
        return total + time;
    }
}
