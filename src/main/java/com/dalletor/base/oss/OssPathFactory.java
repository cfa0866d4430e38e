package com.dalletor.base.oss;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Where an uploaded file goes in the bucket: a folder per kind of file and day. Uploads of config
 * type "0" get their whole object name here; the others add their own file name after it.
 */
public class OssPathFactory {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VOICE = 3;

    public static String createPath(String configType, int type) {
        String folder;
        switch (type) {
            case TYPE_IMAGE:
                folder = "image";
                break;
            case TYPE_VIDEO:
                folder = "video";
                break;
            case TYPE_VOICE:
                folder = "voice";
                break;
            default:
                folder = "file";
                break;
        }
        String path = "im/" + folder + "/" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + "/";
        return "0".equals(configType) ? path + UUID.randomUUID().toString().replace("-", "") : path;
    }
}
