package com.dalletor.base.httpdns;

import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.drasano.Logger;

import java.net.InetAddress;
import java.net.URI;

/**
 * Resolves the host of the server the app now uses and puts its addresses into the app log, which
 * the log upload carries, so a wrong DNS answer on the device can be seen.
 */
public class UpHttpDnsTask implements Runnable {
    @Override
    public void run() {
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        ConfigInfo configInfo = bootInfo == null ? null : bootInfo.getConfigInfo();
        if (configInfo == null || configInfo.getUrl() == null) {
            return;
        }
        try {
            String host = URI.create(configInfo.getUrl()).getHost();
            StringBuilder addresses = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                addresses.append(address.getHostAddress()).append(' ');
            }
            Logger.i("httpdns " + host + " -> " + addresses.toString().trim());
        } catch (Exception e) {
            Logger.warn("httpdns failed: " + e);
        }
    }
}
