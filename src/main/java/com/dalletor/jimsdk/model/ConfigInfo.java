/*
 * Carries the system config a server returned. Only url and nodeType have setters; every other
 * field has just a getter, so it keeps whatever value the object was filled with.
 */
package com.dalletor.jimsdk.model;

/**
 * The system config a server answers, with the base URL it was fetched from and that URL's node
 * type.
 */
public class ConfigInfo {
    private String url;
    private String nodeType;
    /**
     * A primitive, so it reads 0 rather than null when never set.
     */
    private int groupMessageInterval;
    private String tenantCode;
    /** The server's IM address, "host:port", for a direct connection. */
    private String tcpAddress;
    /**
     * Storage settings come in two groups, oss_config_* and oss_obs_*. Both groups have only
     * getters here.
     */
    private String oss_config_type;
    private String oss_config_end_point;
    private String oss_config_bucket_name;
    private String oss_config_region_id;
    private String oss_obs_bucket_name;
    private String oss_obs_end_point;
    private String oss_obs_custom_domain_put;
    private String oss_obs_custom_domain_get;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public int getGroupMessageInterval() {
        return groupMessageInterval;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getTcpAddress() {
        return tcpAddress;
    }

    public String getOss_config_type() {
        return oss_config_type;
    }

    public String getOss_config_end_point() {
        return oss_config_end_point;
    }

    public String getOss_config_bucket_name() {
        return oss_config_bucket_name;
    }

    public String getOss_config_region_id() {
        return oss_config_region_id;
    }

    public String getOss_obs_bucket_name() {
        return oss_obs_bucket_name;
    }

    public String getOss_obs_end_point() {
        return oss_obs_end_point;
    }

    public String getOss_obs_custom_domain_put() {
        return oss_obs_custom_domain_put;
    }

    public String getOss_obs_custom_domain_get() {
        return oss_obs_custom_domain_get;
    }

    /**
     * Leaves out groupMessageInterval, tcpAddress and every storage field except oss_config_type.
     * A logged config therefore shows none of the endpoints or bucket names.
     */
    @Override
    public String toString() {
        return "ConfigInfo{url='" + url + "', nodeType='" + nodeType + "', tenantCode='" + tenantCode
                + "', oss_config_type='" + oss_config_type + "'}";
    }
}
