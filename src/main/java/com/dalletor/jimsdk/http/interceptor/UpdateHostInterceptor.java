package com.dalletor.jimsdk.http.interceptor;

import com.dalletor.jimsdk.dynamic.IDNodeCache;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the best-ranked node of the enterprise (scheme, host and port), keeping
 * its path and query. A node without a scheme is HTTPS, as the node probes take it.
 */
public class UpdateHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String node = IDNodeCache.getInstance().getBestNode();
        HttpUrl base = node == null ? null : HttpUrl.parse(node.startsWith("http") ? node : "https://" + node);
        if (base == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
