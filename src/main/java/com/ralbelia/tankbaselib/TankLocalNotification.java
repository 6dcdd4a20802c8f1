/*
 * Builds the notification style and the local notification objects that
 * TankLocalNotificationController hands to JPush, using UnityPlayer.currentActivity as its
 * Activity. CreateLocalNotificationBuilder registers one builder both as the default and under id
 * 10. Every notification from CreateASimpleNotification names builder 10, so the builder is meant
 * to be registered first.
 */
package com.ralbelia.tankbaselib;

import android.app.Activity;
import android.app.Notification;
import android.content.res.Resources;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.unity3d.player.UnityPlayer;

class TankLocalNotification {
    private static final String TAG = "JPush";

    /**
     * Builder id that CreateLocalNotificationBuilder registers and CreateASimpleNotification sets
     * on each notification.
     */
    private static final int DefaultButNoVibrate = 10;


    private static TankLocalNotification _tankLocalNotification;

    public void CreateLocalNotificationBuilder() {
        try
        {
            BasicPushNotificationBuilder defaultNotificationBuilder = new BasicPushNotificationBuilder(GetCurActivity());

            Resources res = GetCurActivity().getResources();
            // The status bar icon is looked up by the resource name app_icon; getIdentifier
            // returns 0 when no such drawable exists.
            defaultNotificationBuilder.statusBarDrawable =  res.getIdentifier("app_icon", "drawable", GetCurActivity().getPackageName());


            defaultNotificationBuilder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
            // Only lights are requested as a default, so no sound or vibration default is set.
            defaultNotificationBuilder.notificationDefaults = Notification.DEFAULT_LIGHTS;

            JPushInterface.setDefaultPushNotificationBuilder(defaultNotificationBuilder);


            JPushInterface.setPushNotificationBuilder(DefaultButNoVibrate, defaultNotificationBuilder);
        }
        catch (Exception e) {
            Log.e(TAG, "notification builder " + DefaultButNoVibrate + " not registered", e);
        }

    }

    public JPushLocalNotification CreateASimpleNotification(String title, String context, long sendtime, int notificationID) {
        long curtime = System.currentTimeMillis();

        JPushLocalNotification localMessage = new JPushLocalNotification();
        try {
            localMessage.setTitle(title);
            localMessage.setContent(context);
            // sendtime is a delay in milliseconds from now, not an absolute time: 60000 schedules
            // the notification one minute after this call.
            localMessage.setBroadcastTime(curtime + sendtime);
            Log.e(TAG, String.valueOf(sendtime));
            localMessage.setBuilderId(DefaultButNoVibrate);
            localMessage.setNotificationId(notificationID);
        }
        catch (Exception e) {
            Log.e(TAG, e.getStackTrace().toString());
        }

        // The object is returned even when a setter threw, so it can be only partly filled, but it
        // is never null.
        return localMessage;
    }

    public static TankLocalNotification GetInstance() {
        if (_tankLocalNotification == null)
        { _tankLocalNotification = new TankLocalNotification(); }
        return _tankLocalNotification;
    }

    private Activity GetCurActivity()
    {
        return UnityPlayer.currentActivity;
    }

}
