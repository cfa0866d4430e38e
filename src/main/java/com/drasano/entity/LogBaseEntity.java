/*
 * Holds the fields shared by log records. Subclasses add their own fields. Each instance stamps
 * its time in the constructor, so a record's time is when it was built, not when its other fields
 * were set.
 */
package com.drasano.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志实体基类（共用的变量）
 */
public class LogBaseEntity {

    public String time;// 记录时间

    public String threadName;// 线程名字

    public String filePath;// 文件路径

    public String tag;// 标签

    public String extra;// 额外信息

    public String message;// 消息

    public LogBaseEntity() {
        // Uses the device's default time zone, and Locale.ENGLISH keeps the digits Latin whatever
        // the device language.
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }


    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
