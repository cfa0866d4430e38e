package com.dalletor.jimsdk.http;

import com.dalletor.jimsdk.utils.SpManager;
import com.drasano.LoganHelper;
import com.drasano.Logger;

/**
 * The server named in the app log: the one being tried while a boot runs, and after it the
 * enterprise number the app boots with.
 */
public class LoganExtInfoUtil {

    public static void saveServer(String server, boolean direct) {
        LoganHelper.getInstance().getConfig().setServer(server);
        Logger.i("log server " + server + (direct ? ", direct" : ", racing"));
    }

    public static void refresh() {
        LoganHelper.getInstance().getConfig().setServer(SpManager.getInstance().getEnterpriseNo());
    }
}
