/*
 * Posts status bar notifications on one channel per instance. The constructor keeps the activity
 * and channel ID, and on Android 8.0 and newer registers the channel with high importance. Both
 * send methods go through the same builder. The static method instead shows a DialogX pop
 * notification inside the app and needs no instance.
 */
package com.privirix.passenger.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.kongzue.dialogx.dialogs.PopNotification;
import com.privirix.passenger.R;

/**
 * 系统通知栏通知(按渠道发送)，以及应用内顶部消息通知
 */
public class NotificationCompatUtil {

    private final Activity activity;
    private final String channelId;
    private final NotificationManager manager;

    /**
     * 创建通知渠道(Android 8.0及以上)
     * @param activity 当前页面
     * @param channelId 渠道ID
     * @param channelName 渠道名称
     */
    public NotificationCompatUtil(Activity activity, String channelId, String channelName) {
        this.activity = activity;
        this.channelId = channelId;
        this.manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing ID updates only its name and description, so
            // constructing this class more than once reuses the channel.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * 发送通知
     * @param id 通知ID
     * @param title 标题
     * @param content 内容
     */
    public void sendNotification(int id, String title, String content) {
        // Calling again with the same id replaces the shown notification instead of adding a
        // second one.
        manager.notify(id, builder(title, content).build());
    }

    /**
     * 发送通知，点击后打开指定页面
     * @param id 通知ID
     * @param title 标题
     * @param content 内容
     * @param target 点击后打开的页面
     */
    public void sendNotificationSkip(int id, String title, String content, Class<?> target) {
        Intent intent = new Intent(activity, target);
        // SINGLE_TOP with CLEAR_TOP reuses an existing target instance and removes activities
        // above it rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, giving each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes a matching one. A mutability flag such as FLAG_IMMUTABLE
        // is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, builder(title, content).setContentIntent(pendingIntent).build());
    }

    /**
     * Common builder for both send methods, using the app logo. Priority only matters below
     * Android 8.0, where channels do not exist. Auto-cancel removes the notification when it is
     * tapped.
     */
    private NotificationCompat.Builder builder(String title, String content) {
        return new NotificationCompat.Builder(activity, channelId)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
    }

    /**
     * 应用内顶部消息通知(如新聊天消息)，需在主线程调用
     * @param avatar 发送者头像，可为null
     * @param title 标题
     * @param content 内容
     * @param duration 显示时长(毫秒)
     */
    public static void showTopNotification(Bitmap avatar, String title, String content, int duration) {
        PopNotification notification = PopNotification.build().setTitle(title).setMessage(content);
        // With no avatar, no icon is set on the notification.
        if (avatar != null) {
            notification.setIcon(avatar);
        }
        notification.autoDismiss(duration).show();
    }
}
