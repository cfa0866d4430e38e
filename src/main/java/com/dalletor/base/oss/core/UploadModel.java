/*
 * Holds one file's upload job: the builder fixes the tag, object name and extras, plus a first
 * path and config type, and upload steps later fill in or change the storage fields through
 * chained setters. Tag and object name are final, so a step can change the local file or config
 * type but not the object's key. Credentials, bucket, end point, region and custom domain start
 * null or false until set.
 */
package com.dalletor.base.oss.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One file to upload: where it is, its tag and object name, and the storage to put it in (type,
 * bucket, end point, region, credentials and custom domain).
 */
public class UploadModel {
    private String path;
    /**
     * Final, and used as the key for finding this upload's exchange by tag, so each upload under
     * way needs its own tag; a repeated tag replaces the earlier entry.
     */
    private final String tag;
    private String configType;
    private final String objectName;
    /**
     * This is the builder's own map, not a copy: putExtra on the builder after build changes this
     * model's extras, and two models built from one builder share one map.
     */
    private final Map<String, Object> extras;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String bucketName;
    private String endPoint;
    private String region;
    private boolean customDomainEnabled;
    private String customDomainGet;

    private UploadModel(Builder builder) {
        this.path = builder.path;
        this.tag = builder.tag;
        this.configType = builder.configType;
        this.objectName = builder.objectName;
        this.extras = builder.extras;
    }

    public String getPath() {
        return path;
    }

    /**
     * Not final, unlike the tag, so a step can point the model at another local file before the
     * last step reads it.
     */
    public UploadModel setPath(String path) {
        this.path = path;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public String getConfigType() {
        return configType;
    }

    public UploadModel setConfigType(String configType) {
        this.configType = configType;
        return this;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    /**
     * Each credential setter returns this, so a step can set key id, secret and token in one
     * chain.
     */
    public UploadModel setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public UploadModel setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public UploadModel setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public UploadModel setExpiration(String expiration) {
        this.expiration = expiration;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public UploadModel setBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public UploadModel setEndPoint(String endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public UploadModel setRegion(String region) {
        this.region = region;
        return this;
    }

    public boolean isCustomDomainEnabled() {
        return customDomainEnabled;
    }

    public UploadModel setCustomDomainEnabled(boolean customDomainEnabled) {
        this.customDomainEnabled = customDomainEnabled;
        return this;
    }

    public String getCustomDomainGet() {
        return customDomainGet;
    }

    public UploadModel setCustomDomainGet(String customDomainGet) {
        this.customDomainGet = customDomainGet;
        return this;
    }

    /**
     * Every builder field may stay null; build checks none of them, so a model can carry a null
     * tag, path or object name.
     */
    public static class Builder {
        private String path;
        private String tag;
        private String configType;
        private String objectName;
        private final Map<String, Object> extras = new HashMap<>();

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConfigType(String configType) {
            this.configType = configType;
            return this;
        }

        public Builder setObjectName(String objectName) {
            this.objectName = objectName;
            return this;
        }

        public Builder putExtra(String key, Object value) {
            extras.put(key, value);
            return this;
        }

        public UploadModel build() {
            return new UploadModel(this);
        }
    }
}
