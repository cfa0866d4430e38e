package com.hjq.http.config;

/**
 * Stand-in for EasyHttp (not served by Maven Central): the base URL every request path is added to.
 */
public interface IRequestServer {
    String getHost();
}
