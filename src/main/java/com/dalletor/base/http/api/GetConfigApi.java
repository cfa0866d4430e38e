package com.dalletor.base.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The system config of the server (answered as HttpData<ConfigInfo>).
 */
public class GetConfigApi implements IRequestApi {
    @Override
    public String getApi() {
        return "api/system/config";
    }
}
