/*
 * Describes one HTTP exchange for logging: request URL, method, headers and body plus response
 * code and body, all kept as strings through plain setters, with time, thread, tag and message
 * inherited from LogBaseEntity.
 */
package com.drasano.entity;

/**
 * LogHttpEntity:http请求对象
 */
public class LogHttpEntity extends LogBaseEntity {

    public String requestUrl;
    public String requestHeaders;
    public String requestBody;
    /**
     * Kept as a String, so a numeric status such as 200 is converted by whoever sets it.
     */
    public String responseCode;
    public String responseBody;
    public String httpMethod;


    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }


    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }


    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
