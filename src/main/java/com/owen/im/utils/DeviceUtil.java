/*
 * Returns the MD5 string of one fixed literal; every call gives the same value.
 */
package com.owen.im.utils;

public final class DeviceUtil {
    public static String getSecretKey() {
        return MD5Util.md5("secretKey");
    }
}
