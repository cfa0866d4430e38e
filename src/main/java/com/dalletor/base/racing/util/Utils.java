/*
 * Holds two stateless URL string helpers: one replaces cloud-hosted addresses with a short tag,
 * the other appends a default port.
 */
package com.dalletor.base.racing.util;

import android.text.TextUtils;

public class Utils {
    /**
     * 将阿里云/亚马逊的地址替换为带traceId的简短标记，其他地址原样返回
     */
    public static String buildCloudTag(String url, String traceId) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Matching is by substring anywhere in the URL, and https found anywhere selects the https
        // tag; for an aliyuncs https address with traceId T the result is https*ali*T*.
        if (url.contains("aliyuncs")) {
            if (url.contains("https")) {
                url = "https*ali*" + traceId + "*";
            } else {
                url = "http*ali*" + traceId + "*";
            }
        } else if (url.contains("amazonaws")) {
            if (url.contains("https")) {
                url = "https*amazon*" + traceId + "*";
            } else {
                url = "http*amazon*" + traceId + "*";
            }
        }
        return url;
    }

    /**
     * 检测并设置 URL 的端口。
     * 如果 URL 中未包含端口，则根据协议（HTTP 或 HTTPS）设置默认端口。
     *
     * @param url 要检测和设置端口的 URL
     * @return 包含端口的 URL
     */
    public static String ensurePort(String url) {
        if (TextUtils.isEmpty(url)){
            return "";
        }
        // 检查 URL 中是否包含端口
        if (url.replaceFirst("^https?://", "").contains(":")) {
            return url;
        }
        // 检查协议并设置默认端口
        if (url.contains("https://")) {
            return url + ":443"; // HTTPS 的默认端口
        } else {
            return url + ":80"; // HTTP 的默认端口
        }
    }
}
