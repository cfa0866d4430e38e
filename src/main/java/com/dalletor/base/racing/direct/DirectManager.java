/*
 * Connects to one server the user names. getBootInfo splits a stored "domain:port" string, and
 * connect resets HTTPS on the IO pool and then asks the server for its config, trying HTTPS first
 * and HTTP second. The first config found, with the TCP address it names, goes to the callback on
 * the main thread. When both tries fail the callback still gets a BootInfo, one with no config.
 */
package com.dalletor.base.racing.direct;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.dalletor.base.racing.enterprise.ConfigInfoCall;
import com.dalletor.base.racing.interfaces.DirectCallback;
import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.models.NodeType;
import com.dalletor.base.racing.models.UrlTraceBean;
import com.dalletor.base.utils.ThirdPartHttpsUtil;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.drasano.Logger;

/**
 * Boots from one server named by the user, without navpoint or racing: HTTPS with the app's own
 * certificates, the config fetched from the server over HTTPS or else HTTP, and the IM address that
 * config names.
 */
public class DirectManager {
    private static final DirectManager INSTANCE = new DirectManager();

    public static DirectManager getInstance() {
        return INSTANCE;
    }

    /** The stored "domain[:port]" form of a direct server. */
    public void getBootInfo(Context context, String enterpriseNo, DirectCallback callback) {
        // The port is whatever follows the last colon: "chat.example:8443" gives domain
        // "chat.example" and port "8443". A colon at index 0 or a tail that isn't all digits
        // leaves the whole string as the domain, with no port.
        int colon = enterpriseNo.lastIndexOf(':');
        if (colon > 0 && TextUtils.isDigitsOnly(enterpriseNo.substring(colon + 1))) {
            connect(context, enterpriseNo.substring(0, colon), enterpriseNo.substring(colon + 1), callback);
        } else {
            connect(context, enterpriseNo, "", callback);
        }
    }

    public void connect(Context context, String domain, String port, DirectCallback callback) {
        String host = TextUtils.isEmpty(port) ? domain : domain + ":" + port;
        ThreadUtils.getIoPool().execute(() -> {
            try {
                // A failed HTTPS setup is only logged, and the config calls still run.
                HttpsManager.getInstance().initHttps(null, true);
                ThirdPartHttpsUtil.init();
            } catch (Exception e) {
                Logger.i("direct, initHttps failed, host= " + host + ", exception= " + e);
            }
            BootInfo bootInfo = new BootInfo();
            for (String scheme : new String[]{"https://", "http://"}) {
                // Each try is a single ConfigInfoCall, run inline on this IO thread and typed as a
                // DNS node.
                BootErrorInfo result = new ConfigInfoCall(new UrlTraceBean(scheme + host, NodeType.DNS)).call();
                if (result.isSuccess()) {
                    ConfigInfo configInfo = result.getData().getConfigInfo();
                    bootInfo.setConfigInfo(configInfo);
                    bootInfo.setTcpAddress(configInfo.getTcpAddress());
                    // Stops at the first success, so HTTP is tried only after HTTPS has failed.
                    break;
                }
                Logger.i("direct, config failed: " + result);
            }
            ThreadUtils.getMainHandler().post(() -> callback.onResult(bootInfo));
        });
    }
}
