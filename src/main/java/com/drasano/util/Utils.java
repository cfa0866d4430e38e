/*
 * Static helpers for app version lookup through the package manager, a blank-string test, SIM
 * operator queries and yesterday's date. The main helper is fetchFirstIp, which tries IP lookup
 * URLs through IpFetcherTask and returns the first non-empty result. fetchFirstIp reads its on/off
 * switch and its parser from the LoganHelper singleton.
 */
package com.drasano.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.drasano.LoganHelper;
import com.drasano.parse.IIPResultParser;
import com.drasano.task.IpFetcherTask;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Utils: this is util class
 */
public class Utils {
    // 获取本地APP版本号
    public static int getVersionCode(Context ctx) {
        // -1 means the package name was blank or the lookup threw NameNotFoundException.
        int versionCode = -1;
        String pkName = getPackageName(ctx);
        if (isBlank(pkName))
            return versionCode;

        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkName, 0);
            versionCode = pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Returns true for null, the empty string and strings of only whitespace, so "   " gives true
     * and " a " gives false.
     */
    public static boolean isBlank(String s) {
        if (s == null) return true;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public static String getSimOperator(Context context) {
        // getSimOperator gives the SIM operator's numeric MCC+MNC code.
        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return systemService.getSimOperator();
    }

    /**
     * Gives the operator's display name rather than the numeric code.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return systemService.getSimOperatorName();
    }

    public static Date getYesterday() {
        // Steps back one calendar day from now and keeps the time of day, in the default time
        // zone; Calendar handles month and year rollover.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        return yesterday;
    }

    public static String fetchFirstIp(List<String> urls) {
        // With IP recording switched off, no request is made and the result is empty.
        boolean recordIp = LoganHelper.getInstance().getConfig().isRecordIp();
        if (!recordIp) {
            return "";
        }
        // A null or empty list is reported to the parser with an empty url, and the caller gets an
        // empty string.
        if (null == urls || urls.isEmpty()) {
            IIPResultParser ipResultParser = LoganHelper.getInstance().getIpResultParser();
            if (null != ipResultParser) {
                ipResultParser.onError("", new Exception("未调用LoganHelper的recordIP方法，获取ip失败"));
            }
            return "";
        }
        // 获取 IP
        String resultIP = "";
        // The pool has one thread per URL, but each future is awaited before the next task is
        // submitted, so URLs run one after another in list order. For example, with [A, B, C], if
        // A yields empty and B yields an address, C is never fetched.
        ExecutorService executor = Executors.newFixedThreadPool(urls.size());
        IIPResultParser ipResultParser = LoganHelper.getInstance().getIpResultParser();

        try {
            // 依次提交任务并等待结果，取第一个非空结果
            for (String url : urls) {
                Future<String> future = executor.submit(new IpFetcherTask(url, ipResultParser));
                try {
                    resultIP = future.get();  // 获取结果
                    if (!resultIP.isEmpty()) {
                        break;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // A failed or interrupted wait is reported and the loop moves on to the next
                    // URL.
                    if (null != ipResultParser) {
                        ipResultParser.onError(url, new Exception(String.format("获取ip异常，当前使用地址：%s, 异常信息：%s", url, e.toString())));
                    }
                }
            }
        } finally {
            // Runs even if the loop throws, so the pool's threads are released on every path.
            executor.shutdown();
        }
        // If no URL yields a value, this is still empty, because a non-empty result always ends
        // the loop.
        return resultIP;
    }

    // 获取本地APP版本名
    public static String getVersionName(Context ctx) {
        // Returns empty for a null context, a blank package name or a failed lookup; otherwise the
        // package's versionName is returned as it is.
        String versionName = "";
        if (ctx == null) {
            return versionName;
        }
        String pkName = getPackageName(ctx);
        if (isBlank(pkName))
            return versionName;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkName, 0);
            versionName = pi == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
