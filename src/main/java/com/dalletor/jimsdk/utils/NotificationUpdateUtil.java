/*
 * Builds an ongoing, low-importance notification with an indeterminate progress bar; tapping it
 * opens the activity for a fixed action inside the app's own package. The builder is kept in a
 * field, so after createForegroundNotification callers can fetch it with getBuilder and update the
 * notification, for example with real progress. The instance is created lazily, without locking.
 */
package com.dalletor.jimsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUpdateUtil {
    public String channelId;
    public String channelName;
    public String channelDescription;
    public static NotificationUpdateUtil instance;
    public NotificationCompat.Builder builder;


    public NotificationUpdateUtil() {
        // The channel id is a fixed prefix joined to this class's fully qualified name.
        channelId = "com.dalletor.imsdk.utils" + "." + NotificationUpdateUtil.class.getName();
        channelName = "AppUpdateService";
        channelDescription = "Keep Down alive";
    }

    public static NotificationUpdateUtil getInstance() {
        if (instance == null) {
            instance = new NotificationUpdateUtil();
        }
        return instance;
    }

    public Notification createForegroundNotification(Context context, int smallIcon) {
        // The builder starts on the "cim_push" channel and is moved to channelId below on Android
        // O and later.
        builder = new NotificationCompat.Builder(context,"cim_push");


        // Channels exist only from API 26. Creating one again with an existing id is allowed, so
        // repeated calls do not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // 将通知的channelId设置为我们刚才创建的渠道Id
            builder.setChannelId(channelId);
        }
        // An implicit intent matched by action, limited to this app's package.
        Intent launchIntent = new Intent();
        launchIntent.setAction("com.dalletor.im.MainActivity");
        launchIntent.setPackage(context.getPackageName());

        // Request code 0 with an immutable flag, which Android 12 and later require for
        // PendingIntents.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(launchPendingIntent);
        // 设置小图标
        builder.setSmallIcon(smallIcon);
        // An ongoing notification cannot be swiped away by the user.
        builder.setOngoing(true);
        // 创建进度通知
        // 参数：最大进度、当前进度、是否设置为不确定状态
        builder.setProgress(100, 0, true);
        return builder.build();
    }

    /**
     * Returns null until createForegroundNotification has run.
     */
    public NotificationCompat.Builder getBuilder() {
        return builder;
    }
}
