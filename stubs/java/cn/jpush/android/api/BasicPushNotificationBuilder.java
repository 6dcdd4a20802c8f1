// Part of the small working replacement for JPush's Android client (see JPushInterface): the
// builder that turns a notification's title and content into a status-bar Notification.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }

    Notification build(Context context, String channelId, String title, String content) {
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(statusBarDrawable)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(notificationDefaults)
                .build();
        notification.flags |= notificationFlags;
        return notification;
    }
}
