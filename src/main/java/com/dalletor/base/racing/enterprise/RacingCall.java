package com.dalletor.base.racing.enterprise;

import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.models.UrlTraceBean;
import com.dalletor.base.racing.util.Utils;
import com.dalletor.jimsdk.model.BootInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One racing probe of a URL. The result always comes back (never thrown): the type, the URL (cloud
 * hosts masked, the real one in originUrl), the trace id and index of the bean, the time taken, and
 * either success with the data found or the failure's code and message.
 */
abstract class RacingCall implements Callable<BootErrorInfo> {
    static final int TIMEOUT_SECONDS = 5;

    final UrlTraceBean bean;
    private final String type;

    RacingCall(UrlTraceBean bean, String type) {
        this.bean = bean;
        this.type = type;
    }

    /** The data the probe found; throws on failure, with the HTTP code as message when there is one. */
    abstract BootInfo probe() throws Exception;

    @Override
    public BootErrorInfo call() {
        BootErrorInfo info = new BootErrorInfo()
                .setType(type)
                .setUrl(Utils.buildCloudTag(bean.getUrl(), bean.getTraceId()))
                .setOriginUrl(bean.getUrl())
                .setTraceId(bean.getTraceId())
                .setIndex(bean.getIndex());
        long start = System.currentTimeMillis();
        try {
            info.setData(probe());
            info.setSuccess(true).setCode("200");
        } catch (Exception e) {
            info.setSuccess(false).setCode("error").setServerMsg(String.valueOf(e.getMessage()));
        }
        return info.setElapsedTime(System.currentTimeMillis() - start);
    }

    static OkHttpClient.Builder clientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
