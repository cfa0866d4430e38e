/*
 * Fetches the system config as one racing probe. probe builds a base URL from the node and POSTs
 * an empty JSON object to the config API through a client that signs requests and takes
 * HttpsManager's applySsl setup. It parses the reply as HttpData of ConfigInfo, and
 * RacingCall.call turns the IOException thrown on failure into a failed result.
 */
package com.dalletor.base.racing.enterprise;

import com.dalletor.base.http.api.GetConfigApi;
import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.models.UrlTraceBean;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.http.interceptor.SignInterceptor;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.google.gson.reflect.TypeToken;
import com.hjq.gson.factory.GsonFactory;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fetches the system config from an HTTP node (a host, HTTPS when it names no scheme) or from a base
 * URL. The config found carries the base URL it came from and the node's type.
 */
public class ConfigInfoCall extends RacingCall {

    public ConfigInfoCall(UrlTraceBean bean) {
        super(bean, BootErrorInfo.HTTP);
    }

    @Override
    BootInfo probe() throws IOException {
        String baseUrl = bean.getUrl().startsWith("http") ? bean.getUrl() : "https://" + bean.getUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // Takes the 5-second connect and read timeouts from RacingCall; SignInterceptor is added
        // to sign each request.
        OkHttpClient.Builder builder = clientBuilder().addInterceptor(new SignInterceptor());
        HttpsManager.getInstance().applySsl(builder);
        Request request = new Request.Builder().url(baseUrl + new GetConfigApi().getApi())
                .post(RequestBody.create("{}", MediaType.get("application/json; charset=utf-8"))).build();
        try (Response response = builder.build().newCall(request).execute()) {
            // The body is parsed whatever the status code, so a reply with an error status that
            // still holds data counts as a success.
            HttpData<ConfigInfo> data = response.body() == null ? null : GsonFactory.getSingletonGson().fromJson(
                    response.body().string(), new TypeToken<HttpData<ConfigInfo>>() {
                    }.getType());
            // No body or no data means failure; the message gives the status and, when a reply was
            // parsed, the server's msg.
            if (data == null || data.getData() == null) {
                throw new IOException("config of " + baseUrl + ": HTTP " + response.code()
                        + (data == null ? "" : ", " + data.getMsg()));
            }
            ConfigInfo configInfo = data.getData();
            // The base URL saved here keeps its trailing slash.
            configInfo.setUrl(baseUrl);
            configInfo.setNodeType(bean.getNodeType());
            BootInfo bootInfo = new BootInfo();
            bootInfo.setConfigInfo(configInfo);
            return bootInfo;
        }
    }
}
