/*
 * Returns the device id from DeviceInfoManage, read through the application context.
 */
package com.dalletor.base.utils;

import com.blankj.utilcode.util.Utils;
import com.owen.im.utils.DeviceInfoManage;

public class DeviceUtils {
    public static String getDeviceId() {
        return DeviceInfoManage.getDeviceId(Utils.getApp());
    }
}
