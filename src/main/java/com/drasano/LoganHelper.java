/*
 * Keeps an in-memory ring of the last 1000 log lines that Logger feeds through record, each
 * stamped with the time and the tag. The Uploader copies that ring under the helper's lock, writes
 * it to a file under a JSON header, and posts the same text through HttpEngine; a successful post
 * deletes the file. LogConfig holds the log server name, which publishRecently uses as the file
 * name when no name is given. The single instance is created lazily with double-checked locking.
 */
package com.drasano;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.dalletor.jimsdk.api.LogUploadApi;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.HttpListener;
import com.dalletor.jimsdk.http.SimpleHttpCallback;
import com.dalletor.jimsdk.http.core.HttpData;
import com.drasano.entity.LogFileHeaderEntity;
import com.drasano.parse.IIPResultParser;
import com.hjq.gson.factory.GsonFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the recent app log and its settings. The uploader writes the recent log, under a header
 * naming the device, app and user, to files/logan/<name>.log, the outbox of the log upload, and
 * sends it in the background to the server HttpEngine uses; the file stays when that fails.
 */
public class LoganHelper {
    /**
     * Cap of the ring: at 1000 lines record drops the oldest before adding, so the 1001st line
     * evicts the first.
     */
    private static final int MAX_LINES = 1000;
    /**
     * volatile so the double-checked read in getInstance never sees a half-built helper.
     */
    private static volatile LoganHelper instance;

    /**
     * Oldest line first; it is only read or changed while holding this helper's lock.
     */
    private final Deque<String> recent = new ArrayDeque<>();
    /** Used under this object's lock only. */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final LogConfig config = new LogConfig();
    private final Uploader uploader = new Uploader();
    /**
     * An IP lookup answer becomes its trimmed body, and a null body becomes an empty string. A
     * failure only logs a warning, which also lands in the recent log.
     */
    private final IIPResultParser ipResultParser = new IIPResultParser() {
        @Override
        public String parse(String url, String body) {
            return body == null ? "" : body.trim();
        }

        @Override
        public void onError(String url, Exception e) {
            Logger.warn("ip lookup failed, url= " + url + ", e= " + e.getMessage());
        }
    };
    private String userName;
    private String userUid;

    public static LoganHelper getInstance() {
        if (instance == null) {
            synchronized (LoganHelper.class) {
                if (instance == null) {
                    instance = new LoganHelper();
                }
            }
        }
        return instance;
    }

    public LogConfig getConfig() {
        return config;
    }

    public IIPResultParser getIpResultParser() {
        return ipResultParser;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public void setUserInfo(String userName, String userUid) {
        this.userName = userName;
        this.userUid = userUid;
    }

    /** Writes the recent log now, under the log server's name or, without one, "recent". */
    public void publishRecently(String logName) {
        // Example: null with server "s1" writes logan/s1.log, and an empty name with no server
        // writes logan/recent.log.
        uploader.upload(TextUtils.isEmpty(logName) ? (TextUtils.isEmpty(config.server) ? "recent" : config.server) : logName);
    }

    /**
     * Runs on every Logger call from any thread; the lock guards both the ring and the shared
     * SimpleDateFormat.
     */
    synchronized void record(String tag, String msg) {
        if (recent.size() == MAX_LINES) {
            recent.removeFirst();
        }
        recent.addLast(timeFormat.format(new Date()) + " " + tag + " " + msg);
    }

    public static class LogConfig {
        private boolean recordIp = true;
        private String server;

        public boolean isRecordIp() {
            return recordIp;
        }

        public void setServer(String server) {
            this.server = server;
        }
    }

    public class Uploader {
        public File upload(String logName) {
            LogFileHeaderEntity header = new LogFileHeaderEntity();
            header.setAppVersion(AppUtils.getAppVersionName());
            header.setUuid(userUid);
            header.setSessionKey(userName);
            List<String> lines;
            // The ring is copied under the lock, so logging can go on while the file is written
            // and posted.
            synchronized (LoganHelper.this) {
                header.setCreateTime(timeFormat.format(new Date()));
                lines = new ArrayList<>(recent);
            }
            File file = new File(Utils.getApp().getFilesDir(), "logan/" + logName + ".log");
            // Creates files/logan on first use. The result is ignored, and a failure shows up as
            // the IOException below.
            file.getParentFile().mkdirs();
            // The file and the post body share this text: one line of header JSON, then each
            // recorded line.
            StringBuilder text = new StringBuilder(GsonFactory.getSingletonGson().toJson(header)).append("\n");
            for (String line : lines) {
                text.append(line).append("\n");
            }
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(text.toString());
            } catch (IOException e) {
                // This goes straight to logcat, so the failure does not enter the recent log. null
                // tells the caller that nothing was written or sent.
                android.util.Log.w("LoganHelper", "log upload failed: " + e);
                return null;
            }
            try {
                HttpEngine.requestPostApp(new LogUploadApi().setLogName(logName).setContent(text.toString()),
                        new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                            @Override
                            public void onSucceed(HttpData<String> result) {
                                // Runs when the post answers, after upload has already returned
                                // the file.
                                file.delete();
                            }

                            @Override
                            public void onFail(Exception e) {
                                Logger.warn("log upload failed, name= " + logName + ", e= " + e);
                            }
                        });
            } catch (IllegalStateException e) {
                // HttpEngine has no configuration and no stored boot config to make one from
                Logger.warn("log upload failed, name= " + logName + ", no server known yet");
            }
            // The file is returned whether the post is still running or later fails.
            return file;
        }
    }
}
