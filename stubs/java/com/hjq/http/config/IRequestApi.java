package com.hjq.http.config;

/**
 * Stand-in for EasyHttp (not served by Maven Central): a request whose path is getApi() and whose
 * non-static fields are its parameters.
 */
public interface IRequestApi {
    String getApi();
}
