/*
 * Holds the outcome of testing one URL: its type, the URL, the server reply, trace id, result
 * code, success flag, position and elapsed time, plus the parsed BootInfo and SSL parameters. Most
 * setters return this so a result can be built in one chained expression, but setData and
 * setSslParams return nothing and must be called as separate statements. Only the fields marked
 * with Expose take part in Gson serialization when Gson is set to require that annotation, so
 * originUrl, index, elapsedTime, data and sslParams are left out in that case.
 */
package com.dalletor.base.racing.models;

import com.google.gson.annotations.Expose;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.utils.HttpsManager;

/**
 * 测速结果类
 */
public class BootErrorInfo {

    @Expose(deserialize = true, serialize = true)
    // Url类型
    private String type;

    @Expose(deserialize = true, serialize = true)
    // 测试的url
    private String url;
    
    private String originUrl;

    @Expose(deserialize = true, serialize = true)
    // 测试的url的服务器返回信息
    private String serverMsg;

    @Expose(deserialize = true, serialize = true)
    // traceId
    private String traceId;

    @Expose(deserialize = true, serialize = true)
    // 测试结果code
    private String code;

    @Expose(deserialize = true, serialize = true)
    // 测试的结果
    private boolean success;

    /**
     * Position used as the last tie-breaker by the node comparators, where a larger value sorts
     * earlier.
     */
    private int index;
    // 耗时
    private long elapsedTime;

    private BootInfo data;

    // SSLParams
    private HttpsManager.SSLParams sslParams;

    /**
     * Possible values for the type field, kept as strings rather than an enum.
     */
    public static final String TCP = "1";

    public static final String HTTP = "2";

    public static final String UNKNOWN = "-1";

    public String getCode() {
        return code;
    }

    public BootInfo getData() {
        return data;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getIndex() {
        return index;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getServerMsg() {
        return serverMsg;
    }

    public HttpsManager.SSLParams getSslParams() {
        return sslParams;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }

    public BootErrorInfo setCode(String code) {
        this.code = code;
        return this;
    }

    public void setData(BootInfo data) {
        this.data = data;
    }

    public BootErrorInfo setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        return this;
    }

    public BootErrorInfo setIndex(int index) {
        this.index = index;
        return this;
    }

    public BootErrorInfo setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
        return this;
    }

    public BootErrorInfo setServerMsg(String serverMsg) {
        this.serverMsg = serverMsg;
        return this;
    }

    public void setSslParams(HttpsManager.SSLParams sslParams) {
        this.sslParams = sslParams;
    }

    public BootErrorInfo setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public BootErrorInfo setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public BootErrorInfo setType(String type) {
        this.type = type;
        return this;
    }

    public BootErrorInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        // Includes data but leaves out sslParams.
        return "BootErrorInfo{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", serverMsg='" + serverMsg + '\'' +
                ", traceId='" + traceId + '\'' +
                ", code='" + code + '\'' +
                ", success=" + success +
                ", index=" + index +
                ", elapsedTime=" + elapsedTime +
                ", data=" + data +
                '}';
    }
}
