package com.dalletor.base.racing.models;

/**
 * 节点类型
 */
public @interface NodeType {
    /**
     * IP节点
     */
    String IP = "ip";

    /**
     * DNS节点
     */
    String DNS = "dns";

    /**
     * 未指定节点
     */
    String UNSPECIFIED = "unspecified";
}
