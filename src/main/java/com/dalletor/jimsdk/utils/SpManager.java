package com.dalletor.jimsdk.utils;

import com.blankj.utilcode.util.SPUtils;
import com.dalletor.jimsdk.http.model.LoginModel;
import com.dalletor.jimsdk.model.BootInfo;
import com.hjq.gson.factory.GsonFactory;

/**
 * The settings store of the app, in one preferences file. The app's own settings class
 * (com.dalletor.base.utils.SpManager) extends this one, so both read and write the same values.
 */
public class SpManager {
    protected static final String KEY_BOOT_INFO = "bootInfo";
    protected static final String KEY_LOGIN_MODEL = "loginModel";
    protected static final String KEY_SERVER_URL = "serverUrl";
    protected static final String KEY_ENTERPRISE_NO = "enterpriseNo";
    private static final SpManager INSTANCE = new SpManager();

    protected final SPUtils sp = SPUtils.getInstance("dalletor_im");

    public static SpManager getInstance() {
        return INSTANCE;
    }

    public BootInfo getBootInfo() {
        return getObject(KEY_BOOT_INFO, BootInfo.class);
    }

    public void setBootInfo(BootInfo bootInfo) {
        putObject(KEY_BOOT_INFO, bootInfo);
    }

    public LoginModel getLoginModel() {
        return getObject(KEY_LOGIN_MODEL, LoginModel.class);
    }

    public void saveLoginModel(LoginModel loginModel) {
        putObject(KEY_LOGIN_MODEL, loginModel);
    }

    /** The server URL the app was set to; for the enterprise boot it stays empty. */
    public String getBaseUrl() {
        return sp.getString(KEY_SERVER_URL);
    }

    /** The business id, or "domain[:port]" for a direct connection, that the app boots with. */
    public String getEnterpriseNo() {
        return sp.getString(KEY_ENTERPRISE_NO);
    }

    protected <T> T getObject(String key, Class<T> type) {
        return GsonFactory.getSingletonGson().fromJson(sp.getString(key, null), type);
    }

    /** null removes the value. */
    protected void putObject(String key, Object value) {
        if (value == null) {
            sp.remove(key);
        } else {
            sp.put(key, GsonFactory.getSingletonGson().toJson(value));
        }
    }
}
