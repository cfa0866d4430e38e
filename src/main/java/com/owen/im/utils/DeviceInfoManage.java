/*
 * Supplies a per-install device identifier and the small file helpers used to persist it.
 * getDeviceId returns ANDROID_ID up to Android 9. On later versions it reads deviceInfo.txt in the
 * app's external Documents folder, falls back to the "deviceInfo" preference, and finally uses a
 * UUID built by generateDeviceId, which saveDeviceId then persists. The read path runs exists,
 * readBytes and readString in turn, and exists may also test the path as a content URI on Android
 * 10 and later.
 */
package com.owen.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceInfoManage {

    /**
     * 如果需要而且文件夹<folder>不存在则创建文件夹<folder>及父文件夹
     *
     * @param folder 文件夹
     * @return 文件夹<folder>存在或创建成功则返回true,否则返回false
     */
    public static boolean mkdirsIfNeeded(final File folder) {
        if (null == folder) {
            return false;
        }
        // An existing path counts only if it is a directory; an existing regular file with that
        // name gives false and is left as it is.
        return folder.exists() ? folder.isDirectory() : folder.mkdirs();
    }

    /**
     * 如果需要而且文件<file>不存在则创建文件<file>及其父文件夹
     *
     * @param file 文件
     * @return 文件<file>存在或创建成功则返回true,否则返回false
     */
    public static boolean createFileIfNeeded(final File file) {
        if (null == file) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        // A file with no parent, such as new File("a.txt"), has a null parent here, so
        // mkdirsIfNeeded returns false and nothing is created.
        if (!mkdirsIfNeeded(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static String generateDeviceId(Context context) {
        // The Build fields are joined after the prefix and hashed into the upper half of the UUID,
        // with the hardware ID's hash as the lower half; each int hash is widened to long, so only
        // 32 bits of each half vary.
        StringBuilder devIDShort = new StringBuilder("35");
        devIDShort.append(Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI)
                .append(Build.DEVICE).append(Build.DISPLAY).append(Build.HOST)
                .append(Build.ID).append(Build.MANUFACTURER).append(Build.MODEL)
                .append(Build.PRODUCT).append(Build.TAGS).append(Build.TYPE)
                .append(Build.USER);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// Android 9 及以上使用 android_id
                String androidDeviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                return new UUID(devIDShort.toString().hashCode(), androidDeviceId.hashCode()).toString();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8 使用 getSerial()
                final String serial = Build.getSerial();
                return new UUID(devIDShort.toString().hashCode(), serial.hashCode()).toString();
            } else {// 更低版本使用 SERIAL
                return new UUID(devIDShort.toString().hashCode(), Build.SERIAL.hashCode()).toString();
            }
        } catch (Exception e) {
            // An exception in those lookups, such as getSerial being refused or a null ANDROID_ID,
            // falls back to a fixed lower half, so devices with identical Build fields then share
            // an ID.
            return new UUID(devIDShort.toString().hashCode(), -905839116).toString();
        }
    }

    public static String getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This one value is treated as no ID and yields the empty string, the same as a null
        // lookup.
        if ("9774d56d682e549c".equals(android_id)) {
            return "";
        }

        return android_id == null ? "" : android_id;
    }

    public static String getDeviceId(Context context) {
        // Android 9 and lower use ANDROID_ID directly and never touch the file or preferences.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return getAndroidId(context);
        } else {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "deviceInfo.txt");
            if (file.exists()) {
                try {
                    // Only exceptions that escape readString reach the fallback; read failures
                    // handled inside readBytes come back as null and are returned as is.
                    return readString(context, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    String deviceId = SPUtils.getInstance().getString("deviceInfo");
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = generateDeviceId(context);
                        saveDeviceId(context, deviceId);
                    }
                    return deviceId;
                }
            } else {
                // With no file, the preference value is reused if set; otherwise a new ID is
                // generated and persisted so later calls can find it.
                String deviceId = SPUtils.getInstance().getString("deviceInfo");
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = generateDeviceId(context);
                    saveDeviceId(context, deviceId);
                }
                return deviceId;
            }
        }
    }

    public static File toFile(final String filePath) {
        // Blank paths, including null, map to null so the exists chain can stop early.
        return isBlank(filePath) ? null : new File(filePath);
    }

    public static boolean exists(Context context, final File file) {
        if (null == file) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        // Falls through to existsPath with the absolute path, which rechecks the file and then
        // tries the path as a URI.
        return existsPath(context, file.getAbsolutePath());
    }

    public static boolean existsPath(Context context, final String path) {
        final File file = toFile(path);
        if (null == file) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        return existsUri(context, path);
    }

    public static boolean existsUri(Context context, final String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final AssetFileDescriptor afd;
            try {
                Uri uri = Uri.parse(path);
                // The path is parsed as a URI and opened read-only; a descriptor that opens counts
                // as existing and is closed at once. Below Android 10 the result is always false.
                afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                return false;
            }
            if (null == afd) {
                return false;
            }
            try {
                afd.close();
            } catch (IOException e) { // nothing
            }
            return true;
        }
        return false;
    }

    public static boolean isBlank(final String s) {
        if (null == s) {
            return true;
        }
        // Null, empty and whitespace-only strings are blank, so a string of spaces and tabs
        // returns true and " a " returns false.
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取文件<file>的全部字节数组,若文件不存在或发生IO错误则返回null
     *
     * @param file 文件
     * @return 读取文件<file>的全部字节数组, 不存在返回null
     */

    public static byte[] readBytes(Context context, final File file) {
        return readBytes(context, file, null);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(double progress);
    }

    /**
     * The 524288-byte chunk and buffer size is shared and mutable, so changing it affects every
     * later read.
     */
    public static int BUFFER_SIZE = 512 * 1024;

    public static byte[] readBytes(Context context, final File file, OnProgressUpdateListener onProgressUpdate) {
        // exists can succeed through the URI check while FileInputStream still cannot open the
        // path; that case returns null just below.
        if (!exists(context, file)) {
            return null;
        }
        InputStream is;
        try {
            is = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            //如果没有传设置监听，直接读取
            if (onProgressUpdate == null) {
                int nRead;
                while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, nRead);
                }
            } else {   //有监听的情况下监听读取进度
                int count;
                int sum = 0;
                // available() right after opening serves as the total size, and progress is sum /
                // max after each chunk, so a 1 MiB file reports 0, 0.5 and 1.0 when each read
                // fills the buffer. An empty file reports only 0, because the loop never runs.
                double max = is.available();   // 文件的总大小
                //一开始进度为0
                onProgressUpdate.onProgressUpdate(0);
                while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    os.write(buffer, 0, count);
                    sum += count;
                    onProgressUpdate.onProgressUpdate((double) sum / max);
                }
            }
            return os.toByteArray();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException during reading; both streams have been closed by then.
        return null;
    }

    /**
     * 读取文件<file>内容为字符串,若文件不存在或发生IO错误则返回null
     *
     * @param file 文件
     * @return 文件<file>内容, 不存在返回null
     */
    public static String readString(Context context, final File file) {
        return readString(context, file, null);
    }

    /**
     * @param file    文件
     * @param charset 字符集
     * @return 返回读取文件<file>内容为字符串,文件编码格式为<charset> (若文件不存在或发生IO错误则返回null)
     */
    public static String readString(Context context, final File file, final String charset) {
        final byte[] bytes = readBytes(context, file);
        if (null == bytes) {
            return null;
        }
        // No charset means the platform default; an unknown charset returns the empty string,
        // which differs from the null returned for a failed read.
        if (isBlank(charset)) {
            return new String(bytes);
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveDeviceId(Context context, String deviceId) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "deviceInfo.txt");
        try {
            // The boolean from writeString is not checked, so the preference copy is written only
            // when writeString throws, not when it returns false.
            writeString(file, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            SPUtils.getInstance().put("deviceInfo", deviceId);
        }
    }

    public static boolean writeString(final File file, final String s) {
        return writeString(file, s, false);
    }

    /**
     * @param file   文件
     * @param string 内容
     * @param append 是否追加
     * @return true:文件写入成功  false:文件写入失败
     */
    public static boolean writeString(final File file, final String string, final boolean append) {
        // A null file or null content returns false before anything is created.
        if (null == file || null == string) {
            return false;
        }
        if (!createFileIfNeeded(file)) {
            return false;
        }
        BufferedWriter bw = null;
        try {
            // writeString(file, s) passes false here, so saveDeviceId replaces any earlier
            // content.
            bw = new BufferedWriter(new FileWriter(file, append));
            bw.write(string);
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


}
