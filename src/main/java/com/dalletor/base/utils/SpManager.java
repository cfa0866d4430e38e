/*
 * Adds the app's own keys to the SDK's settings store. These cover flags, the server and
 * enterprise choice, navpoint data per enterprise id, the user's authority and group settings, the
 * navpoint and bucket hosts, version state and translation settings. Objects are stored through
 * putObject. The logged-in user's data and the login itself are cleared separately, by clearData
 * and clearSession.
 */
package com.dalletor.base.utils;

import com.dalletor.base.http.api.GroupActiveConfigurationApi;
import com.dalletor.base.http.api.UserRoleAuthorityApi;
import com.dalletor.jimsdk.model.OssInfo;

/**
 * The app's settings, in the same store as the SDK's SpManager it extends.
 */
public class SpManager extends com.dalletor.jimsdk.utils.SpManager {
    /**
     * Shared by the setters and clearData, so what is set and what is removed are the same
     * entries.
     */
    private static final String KEY_USER_ROLE_AUTHORITY = "userRoleAuthority";
    private static final String KEY_GROUP_ACTIVE_CONFIGURATION = "groupActiveConfiguration";
    private static final SpManager INSTANCE = new SpManager();

    public static SpManager getInstance() {
        return INSTANCE;
    }

    public boolean isAgreementAccepted() {
        return sp.getBoolean("agreementAccepted");
    }

    public void setAgreementAccepted(boolean accepted) {
        sp.put("agreementAccepted", accepted);
    }

    public String getServerUrl() {
        // Read through the parent's getBaseUrl, while setServerUrl writes KEY_SERVER_URL directly.
        return getBaseUrl();
    }

    public void setServerUrl(String serverUrl) {
        sp.put(KEY_SERVER_URL, serverUrl);
    }

    public void setServerScheme(String scheme) {
        sp.put("serverScheme", scheme);
    }

    public void setEnterpriseMode(boolean enterpriseMode) {
        sp.put("enterpriseMode", enterpriseMode);
    }

    public void setEnterpriseNo(String enterpriseNo) {
        sp.put(KEY_ENTERPRISE_NO, enterpriseNo);
    }

    /** The id or domain last tried. */
    public void setRacingEnterpriseNo(String enterpriseNo) {
        sp.put("racingEnterpriseNo", enterpriseNo);
    }

    public void setLastEnterpriseInfo(String info) {
        sp.put("lastEnterpriseInfo", info);
    }

    /** true when the enterprise number is a domain connected to directly, false when raced. */
    public Boolean isConnectInSpecifiedRoom() {
        return sp.getBoolean("connectInSpecifiedRoom");
    }

    public void setConnectInSpecifiedRoom(Boolean direct) {
        // null is stored as false.
        sp.put("connectInSpecifiedRoom", Boolean.TRUE.equals(direct));
    }

    public void setGroupMessageInterval(int interval) {
        sp.put("groupMessageInterval", interval);
    }

    public void saveOssInfo(String id, OssInfo ossInfo) {
        // One entry per enterprise id, such as "ossInfo_1234" for id 1234.
        putObject("ossInfo_" + id, ossInfo);
    }

    public void setUserRoleAuthority(UserRoleAuthorityApi.UserRoleAuthorityBean authority) {
        putObject(KEY_USER_ROLE_AUTHORITY, authority);
    }

    public void setGroupActiveConfiguration(GroupActiveConfigurationApi.Result configuration) {
        putObject(KEY_GROUP_ACTIVE_CONFIGURATION, configuration);
    }

    /** Forgets the logged-in user's data. */
    public void clearData() {
        // Only these two entries are removed; the login stays until clearSession.
        sp.remove(KEY_USER_ROLE_AUTHORITY);
        sp.remove(KEY_GROUP_ACTIVE_CONFIGURATION);
    }

    /** Forgets the login itself. */
    public void clearSession() {
        // Stores a null login model in place of the current one.
        saveLoginModel(null);
    }

    /** Navpoint and bucket hosts: settings whose defaults are the production hosts. */
    public String getNavpointHost() {
        return sp.getString("navpointHost", "navpoint-bucket.example");
    }

    /** Comma-separated. */
    public String getBuckets() {
        return sp.getString("buckets", "bucket-one.example,bucket-two.example");
    }

    /** Comma-separated; empty when there is no alternative. */
    public String getAlternativeBuckets() {
        // The empty default makes BucketResolver.switchBuckets return null, so no switch happens.
        return sp.getString("alternativeBuckets", "");
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        sp.put("hasNewVersion", hasNewVersion);
    }

    /** The newest version whose update was already shown. */
    public String getShownVersion() {
        return sp.getString("shownVersion");
    }

    public String getTranslateSetting(String key) {
        // The prefixes keep the two translation stores apart: key "42" is "translate_42" here,
        // while chat "42" is "chatTranslate_42" below.
        return sp.getString("translate_" + key);
    }

    public void putTranslateSetting(String key, String json) {
        sp.put("translate_" + key, json);
    }

    public String getChatTranslateSetting(String chatId) {
        return sp.getString("chatTranslate_" + chatId);
    }

    public void putChatTranslateSetting(String chatId, String json) {
        sp.put("chatTranslate_" + chatId, json);
    }
}
