/*
 * Static checks of live network state through the app's ConnectivityManager and JVM proxy
 * properties. Each call queries afresh, and nothing is cached.
 */
package com.dalletor.jimsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.Utils;

public class NetworkUtils {
    /**
     * 检查当前网络是否可用
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected() {
        // Returns true at the first network in the CONNECTED state. A missing service or a null
        // network list gives false.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both http.proxyHost and http.proxyPort must be present. Empty values still count, and
     * https.* properties are not consulted.
     */
    public static boolean isProxySet() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        return host != null && port != null;
    }

    /**
     * Looks for the VPN transport on every network and skips networks whose capabilities are null.
     */
    public static boolean isVpnConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        }
        return false;
    }
}
