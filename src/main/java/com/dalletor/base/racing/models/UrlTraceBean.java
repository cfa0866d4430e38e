/*
 * Describes one URL queued for a line speed test, together with its node type, order index,
 * overall sort value and a trace id created at construction.
 */
package com.dalletor.base.racing.models;

import androidx.annotation.Keep;

import com.dalletor.base.utils.DeviceUtils;

/**
 * Url测速详细信息
 */
@Keep
public class UrlTraceBean {
    /**
     * 一次线路测试的traceId
     */
    private String traceId;
    // 某个节点的URL，用于进行线路测试
    private String url;
    // 顺序索引
    private int index;
    // 测速列表整体的排序
    private int sort;
    /**
     * 企业-线路竞速 - 节点类型
     * [dns,ip,unspecified]
     */
    private String nodeType;

    public UrlTraceBean(String url, @NodeType String nodeType) {
        this.url = url;
        this.nodeType = nodeType;
        // The trace id is the device id followed by the current time in milliseconds, so two beans
        // built in the same millisecond on one device get the same id.
        this.traceId = DeviceUtils.getDeviceId() + System.currentTimeMillis();
    }

    /**
     * Same as the two-argument constructor but also sets sort; in both constructors index stays 0
     * until setIndex is called.
     */
    public UrlTraceBean(String url, @NodeType String nodeType, int sort) {
        this.url = url;
        this.nodeType = nodeType;
        this.sort = sort;
        this.traceId = DeviceUtils.getDeviceId() + System.currentTimeMillis();
    }

    public int getIndex() {
        return index;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getSort() {
        return sort;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUrl() {
        return url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
