// Small working replacement for JPush's Android client, which no registry serves: only the
// members the game calls. Local notifications are really scheduled on the main looper and posted
// through NotificationManager at their broadcast time, built by the builder registered under
// their builder id (the default builder when none is). After stopPush nothing more is posted.
package cn.jpush.android.api;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    private static final String CHANNEL_ID = "jpush_local";
    private static Handler handler;
    private static final SparseArray<BasicPushNotificationBuilder> builders = new SparseArray<BasicPushNotificationBuilder>();
    private static BasicPushNotificationBuilder defaultBuilder;
    private static boolean stopped;

    public static void init(Context context) {
        stopped = false;
        handler = new Handler(Looper.getMainLooper());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush",
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        long delay = Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (stopped) {
                    return;
                }
                BasicPushNotificationBuilder builder = builders.get((int) notification.getBuilderId(), defaultBuilder);
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify((int) notification.getNotificationId(), builder.build(app, CHANNEL_ID,
                        notification.getTitle(), notification.getContent()));
            }
        }, delay);
    }

    public static void stopPush(Context context) {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    // The real client reports these to its statistics; nothing here keeps statistics.
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
