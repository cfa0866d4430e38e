/*
 * Fetches an enterprise's navpoint with a plain GET on the bean's URL, through HttpsManager's
 * default SSL setup rather than the applySsl one ConfigInfoCall uses. A 2xx reply whose body
 * parses to a non-null OssInfo is the data found. Anything else throws IOException, which
 * RacingCall records as a failure.
 */
package com.dalletor.base.racing.enterprise;

import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.models.UrlTraceBean;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.OssInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.hjq.gson.factory.GsonFactory;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches an enterprise's navpoint: success when it answered with an OssInfo, whether or not the
 * id exists there.
 */
public class OssInfoCall extends RacingCall {
    /**
     * Used only in the failure messages.
     */
    private final String id;

    public OssInfoCall(UrlTraceBean bean, String id) {
        super(bean, BootErrorInfo.UNKNOWN);
        this.id = id;
    }

    @Override
    BootInfo probe() throws IOException {
        OkHttpClient.Builder builder = clientBuilder();
        HttpsManager.getInstance().applyDefaultSsl(builder);
        try (Response response = builder.build().newCall(new Request.Builder().url(bean.getUrl()).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("navpoint of " + id + ": HTTP " + response.code());
            }
            // Gson gives null for an empty body, and the next check turns that into a failure.
            OssInfo ossInfo = GsonFactory.getSingletonGson().fromJson(response.body().string(), OssInfo.class);
            if (ossInfo == null) {
                throw new IOException("navpoint of " + id + " is empty");
            }
            BootInfo bootInfo = new BootInfo();
            bootInfo.setOssInfo(ossInfo);
            return bootInfo;
        }
    }
}
