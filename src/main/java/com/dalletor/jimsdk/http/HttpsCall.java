/*
 * A Callable that runs HttpsManager initialization, returning true on success and false when init
 * throws. With OSS info it passes the client P12 value and a name built from "test_app_" plus the
 * app key; without it, both are null.
 */
package com.dalletor.jimsdk.http;

import com.blankj.utilcode.util.Utils;
import com.dalletor.jimsdk.model.OssInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.drasano.Logger;

import java.util.concurrent.Callable;

public class HttpsCall implements Callable<Boolean> {

    private boolean needInitCertificate;
    private OssInfo ossInfo;
    private boolean useDirect;

    public HttpsCall(OssInfo ossInfo, boolean useDirect, boolean needInitCertificate){
        this.ossInfo = ossInfo;
        this.useDirect = useDirect;
        this.needInitCertificate = needInitCertificate;
    }

    @Override
    public Boolean call() throws Exception {
        try{
            if(ossInfo != null){
                HttpsManager.getInstance().init(Utils.getApp().getApplicationContext(),
                        useDirect,
                        needInitCertificate,
                        null,
                        ossInfo.getClientP12(),
                        "test_app_" + ossInfo.getAppKey());
            }else{
                HttpsManager.getInstance().init(Utils.getApp().getApplicationContext(),
                        useDirect,
                        needInitCertificate,
                        null,
                        null,
                        null);
            }
        }catch (Exception e){
            // The exception is only logged, together with ossInfo's string form; the caller sees
            // just false.
            Logger.i("HttpsCall failed, OssInfo= " + ossInfo + ", e= " + e);
            return false;
        }
        return true;
    }
}
